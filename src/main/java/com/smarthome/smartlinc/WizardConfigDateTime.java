/*
 * Edits the date and time, a city, and the daylight-saving start and end for the SmartLinc whose
 * id arrives in the sliid extra. onCreate fills year, month, day, hour and minute from the phone's
 * clock as defaults. It then wires the date, time and daylight fields to click listeners and
 * starts FetchDateTimeTask. The fields are package-visible so that the tasks and listener classes,
 * each built with this activity, can reach them. The save menu item runs SaveDateTimeTask. onPause
 * dismisses the pickers and the dialog and cancels any fetch or save that is still running.
 */
package com.smarthome.smartlinc;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Calendar;
import java.util.Date;

public class WizardConfigDateTime extends ChildActivity
{
	EditText dateDisplay;
	EditText timeDisplay;
	Spinner cityList;
	CheckBox daylightEnabled;
	EditText daylightStart;
	EditText daylightEnd;
	CityLocation location;
	SmartLinc smartLinc = null;

	/**
	 * These hold the date and time being edited. month is 1-based, from 1 to 12, and hour runs
	 * from 0 to 23.
	 */
	int year;
	int month;
	int day;
	int hour;
	int minute;

	DatePickerDialog datePicker;
	TimePickerDialog timePicker;
	int pickerMode = 0;

	SunCalculator sunCalculator = new SunCalculator();

	int cityIndex = 0;

	String smartLincId = "";

	private FetchDateTimeTask fetchTask = null;
	private SaveDateTimeTask saveTask = null;

	AlertDialog dialog = null;

	DatePickerDialog.OnDateSetListener dateSetListener 
		= new DateSetListener(this);
	TimePickerDialog.OnTimeSetListener timeSetListener
		= new TimeSetListener(this);

	/**
	 * finishAfter is passed to the OK button's listener together with the activity. The dialog
	 * ignores the back key, so OK is the only way to close it.
	 */
	static void showError(WizardConfigDateTime activity, ErrorCode error, boolean finishAfter)
	{
		String message = UiHelper.getErrorString(activity, error);
		activity.dialog = new AlertDialog.Builder(activity).create();
		activity.dialog.setCancelable(false);
		activity.dialog.setMessage(message);
		activity.dialog.setButton("OK", new FinishOnDismissListener(activity, finishAfter));
		activity.dialog.show();
	}

	static void updateDisplay(WizardConfigDateTime activity)
	{
		// The Date constructor counts years from 1900 and months from 0, hence year - 1900 and
		// month - 1. The "EE" pattern gives the short weekday name shown before the zero-padded
		// month/day/year.
		String date = String.format("%s - %02d/%02d/%d",
				DateFormat.format("EE", new Date(activity.year - 1900, activity.month - 1, activity.day)).toString(),
				Integer.valueOf(activity.month), Integer.valueOf(activity.day), Integer.valueOf(activity.year));
		activity.dateDisplay.setText(date);
		// Both parts are zero-padded to two digits, so hour 9 and minute 5 show as 09:05.
		activity.timeDisplay.setText(String.format("%02d:%02d", Integer.valueOf(activity.hour), Integer.valueOf(activity.minute)));
	}

    @Override
    public final boolean onCreateOptionsMenu(android.support.v4.view.Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(android.support.v4.view.MenuItem menuItem)
    {
        switch (menuItem.getItemId())
        {
        	case android.R.id.home:
        		finish();
        		break;
        	case R.id.menuItemSave:
        		saveTask = new SaveDateTimeTask(this);
        		// The array holds a single null element; the task gets the activity through its
        		// constructor.
        		saveTask.execute(new String[1]);
        		break;
        }
        return true;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.setupScreen(savedInstanceState, R.layout.wizard_config_datetime);

		Intent intent = getIntent();
		// The sliid extra is the key for the lookup in the application-wide manager.
		smartLincId = intent.getStringExtra("sliid");
		smartLinc = SmartLincApplication.getManager().getSmartLinc(smartLincId);

		// Use current date/time by default.
		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based; month is kept 1-based like the picked and fetched dates.
		month = c.get(Calendar.MONTH) + 1;
		day = c.get(Calendar.DAY_OF_MONTH);
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);
		
		dateDisplay = (EditText)findViewById(R.id.dateDisplay);
		dateDisplay.setOnClickListener(new DatePickerClickListener(this));

		timeDisplay = (EditText)findViewById(R.id.timeDisplay);
		timeDisplay.setOnClickListener(new TimePickerClickListener(this));

		cityList = (Spinner)findViewById(R.id.cityList);
		daylightEnabled = (CheckBox)findViewById(R.id.daylightEnabled);

		daylightStart = (EditText)findViewById(R.id.daylightStart);
		daylightStart.setOnClickListener(new StartDateClickListener(this));
		
		daylightEnd = (EditText)findViewById(R.id.daylightEnd);
		daylightEnd.setOnClickListener(new EndDateClickListener(this));

		fetchTask = new FetchDateTimeTask(this);
		fetchTask.execute(new Void[1]);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (datePicker != null && datePicker.isShowing())
			datePicker.dismiss();
		if (timePicker != null && timePicker.isShowing())
			timePicker.dismiss();
		// Only a task in the RUNNING state is cancelled, and cancel(true) may interrupt its
		// background thread. A cancelled AsyncTask skips onPostExecute. A PENDING or FINISHED task
		// is left alone.
		if (fetchTask != null)
		{
			AsyncTask.Status status = fetchTask.getStatus();
			if (status == AsyncTask.Status.RUNNING)
			{
				fetchTask.cancel(true);
			}
		}
		if (saveTask != null)
		{
			AsyncTask.Status status = saveTask.getStatus();
			if (status == AsyncTask.Status.RUNNING)
			{
				saveTask.cancel(true);
			}
		}
		if (dialog != null)
		{
			if (dialog.isShowing())
				dialog.dismiss();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
}

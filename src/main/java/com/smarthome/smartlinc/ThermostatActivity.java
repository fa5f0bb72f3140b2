/*
 * Shows one thermostat of a hub and lets the user change its mode, fan and set points. onCreate
 * looks up the hub from the "sliid" extra and the thermostat from "iid" through the shared
 * manager, and hides the humidity views if the thermostat has none. onResume copies the
 * thermostat's values into fields, then either fills the rows or, when the mode is stale, starts a
 * ThermostatRefreshTask. Row taps go to ThermostatRowClickListener and dialog choices to
 * ThermostatChoiceListener, with selector recording the field being edited. onPause cancels the
 * task and dismisses both dialogs.
 */
package com.smarthome.smartlinc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.Menu;
import android.support.v4.view.MenuItem;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.flurry.android.FlurryAgent;
import com.smarthome.core.FanMode;
import com.smarthome.core.ThermostatMode;
import com.smarthome.core.ThermostatState;

public class ThermostatActivity extends FragmentActivity {
	SmartLinc smartLinc = null;
	ThermostatState thermostat;
	SmartLincManager appManager;
	/**
	 * At most one refresh runs at a time; refreshThermostat replaces this only when it is null or
	 * finished.
	 */
	private ThermostatRefreshTask refreshTask = null;

	ImageView thermoModeRefresh;
	ImageView coolPointRefresh;
	ImageView heatPointRefresh;
	ImageView fanModeRefresh;
	
	ProgressBar temperatureProgress;
	ProgressBar humidProgress;
	ProgressBar thermoModeProgress;
	ProgressBar fanModeProgress;
	ProgressBar coolPointProgress;
	ProgressBar heatPointProgress;
	
	/**
	 * Overwritten from the thermostat in onResume when its device id has six characters; until
	 * then the set points stay at -1.
	 */
	ThermostatMode mode = ThermostatMode.Auto;
	FanMode fanMode = FanMode.Auto;
	int coolSetPoint = -1;
	int heatSetPoint = -1;
	/**
	 * Set before a choice dialog is built and left set after it closes, even for an unknown field
	 * where no dialog appears.
	 */
	ThermostatField selector = ThermostatField.Unknown;
	AlertDialog choiceDialog = null;
	private AlertDialog messageDialog = null;

	/**
	 * Stays false when no thermostat was found; humidProgress is assigned only when this is true,
	 * so each use of it checks this flag first.
	 */
	boolean hasHumidity = false;

	void showChoiceDialog(ThermostatField field) {
		String[] choices = null;
		selector = field;
		int selected = -1;
		String title;
		switch (field) {
		case Mode:
			title = getString(R.string.mode);
			choices = getResources().getStringArray(R.array.thermostatModes);
			// Modes map to list positions Off 0, Heat 1, Cool 2, Auto 3; any other mode leaves -1,
			// which shows the list with nothing checked.
			switch (thermostat.getMode()) {
			case Off:
				selected = 0;
				break;
			case Heat:
				selected = 1;
				break;
			case Cool:
				selected = 2;
				break;
			case Auto:
				selected = 3;
				break;
			default:
				break;
			}
			break;
		case Fan:
			title = getString(R.string.fan);
			choices = getResources().getStringArray(R.array.fanModes);
			// Auto maps to 0 and On to 1; any other fan mode leaves -1.
			if (thermostat.getFanMode() == FanMode.Auto) {
				selected = 0;
				break;
			}
			if (thermostat.getFanMode() == FanMode.On) {
				selected = 1;
			}
			break;
		case CoolSetPoint:
			title = getString(R.string.coolSetPoint);
			choices = getResources().getStringArray(R.array.coolSetPoints);
			// the set point lists start at this temperature
			selected = thermostat.getCoolSetPoint() - 37;
			break;
		case HeatSetPoint:
			title = getString(R.string.heatSetPoint);
			choices = getResources().getStringArray(R.array.heatSetPoints);
			// Same offset scheme as the cool list but with its own start: a heat point of 68
			// selects index 33, while a cool point of 75 selects index 38.
			selected = thermostat.getHeatSetPoint() - 35;
			break;
		default:
			title = null;
			break;
		}

		// Only the four known fields produce a dialog; it is kept in choiceDialog so onPause can
		// dismiss it.
		if (title != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(title);
			builder.setSingleChoiceItems(choices, selected, choiceClickListener);
			choiceDialog = builder.create();
			choiceDialog.show();
		}
	}

	private void showMessage(String message) {
		// Each call replaces the stored dialog, so onPause can dismiss only the latest one.
		messageDialog = new AlertDialog.Builder(this).create();
		messageDialog.setMessage(message);
		messageDialog.setButton("OK", new ThermostatDismissListener(this));
		messageDialog.show();
	}

	void refreshThermostat(boolean refreshClick) {
		if (smartLinc.hasThermostats()) {
			// A new task is made only if none exists or the last one has finished; a call while
			// one is pending or running does nothing. refreshClick is true for the menu refresh
			// and false for the automatic refresh in onResume.
			if ((refreshTask == null) || (refreshTask.getStatus() == AsyncTask.Status.FINISHED)) {
				refreshTask = new ThermostatRefreshTask(this, refreshClick);
				
				refreshTask.execute("");
			}
		} else {
			showMessage(getString(R.string.errThermoID));
		}
	}
	
	@Override
	public final boolean onCreateOptionsMenu(Menu menu){
	    getMenuInflater().inflate(R.menu.thermostat_menu, menu);

	    return true;
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    	case android.R.id.home:
	    		finish();
	    		break;
	    	case R.id.thermoRefresh:
				// Same six-character device id check as in onResume; anything else shows the
				// thermostat id error.
				if (thermostat != null && thermostat.getDeviceId().length() == 6) {
					FlurryAgent.logEvent("Thermostat - refresh");
					
					refreshThermostat(true);
				} else {
					showMessage(getString(R.string.errThermoID));
				}
	    		break;
	    }

	    return true;
	}

	/**
	 * One listener serves all four editable rows.
	 */
	private View.OnClickListener rowClickListener = new ThermostatRowClickListener(
			this);

	DialogInterface.OnClickListener choiceClickListener = new ThermostatChoiceListener(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.screen_thermostat);

		Intent parent = getIntent();
		setTitle(parent.getStringExtra("parent"));

		appManager = SmartLincApplication.getManager();
		String linkId = parent.getStringExtra("sliid");
		smartLinc = appManager.getSmartLinc(linkId);
		
		String thermostatId = parent.getStringExtra("iid");
		if (thermostatId != null) {
			thermostat = smartLinc.findThermostat(thermostatId);
		}

		if (thermostat != null) {
			hasHumidity = thermostat.hasHumidity();	
		}
		
		((LinearLayout)findViewById(R.id.thermoModeRow)).setOnClickListener(rowClickListener);
		((LinearLayout)findViewById(R.id.fanModeRow)).setOnClickListener(rowClickListener);
		((LinearLayout)findViewById(R.id.heatPointRow)).setOnClickListener(rowClickListener);
		((LinearLayout)findViewById(R.id.coolPointRow)).setOnClickListener(rowClickListener);
		
		thermoModeRefresh = (ImageView)findViewById(R.id.thermoModeRefresh);
		fanModeRefresh = (ImageView)findViewById(R.id.fanModeRefresh);
		coolPointRefresh = (ImageView)findViewById(R.id.coolPointRefresh);
		heatPointRefresh = (ImageView)findViewById(R.id.heatPointRefresh);
		
		temperatureProgress   = (ProgressBar)findViewById(R.id.temperatureProgress);
		thermoModeProgress = (ProgressBar)findViewById(R.id.thermoModeProgress);
		fanModeProgress = (ProgressBar)findViewById(R.id.fanModeProgress);
		coolPointProgress  = (ProgressBar)findViewById(R.id.coolPointProgress);
		heatPointProgress  = (ProgressBar)findViewById(R.id.heatPointProgress);
		
		if (hasHumidity) {
			humidProgress = (ProgressBar)findViewById(R.id.humidProgress);
		} else {
			// Without humidity, the humidity row and its divider are removed from the layout.
			findViewById(R.id.humidLayout).setVisibility(View.GONE);
			findViewById(R.id.humidDivider).setVisibility(View.GONE);
		}
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		if (refreshTask != null) {
			Log.d("ThermostatActivity", "Canceling background task...");
			
			// The task is cancelled with interruption but not cleared, so the next
			// refreshThermostat call decides by its status.
			refreshTask.cancel(true);
		}
		
		if (messageDialog != null && messageDialog.isShowing())
			messageDialog.dismiss();

		if (choiceDialog != null && choiceDialog.isShowing())
			choiceDialog.dismiss();
	}
	
	@Override
	protected void onResume(){
		Log.d("ThermostatActivity", "onResume");
		super.onResume();
	
		if (thermostat != null && thermostat.getDeviceId().length() == 6) {
			mode = thermostat.getMode();
			fanMode = thermostat.getFanMode();
			coolSetPoint = thermostat.getCoolSetPoint();
			heatSetPoint = thermostat.getHeatSetPoint();
			
			// A stale mode leaves the display to the refresh task and does not touch the progress
			// bars here. Otherwise the cached values are shown, and each row's progress bar gives
			// way to its refresh icon.
			if (thermostat.isModeStale())
				refreshThermostat(false);
			else {
				((TextView)findViewById(R.id.temperature)).setText(thermostat.getTemperatureText());
				temperatureProgress.setVisibility(View.GONE);

				if (hasHumidity) {
					((TextView)findViewById(R.id.humidity)).setText(thermostat.getHumidityText());
					humidProgress.setVisibility(View.GONE);
				}
				
				((TextView)findViewById(R.id.thermoMode)).setText(thermostat.getMode().getLabel());
				thermoModeRefresh.setVisibility(View.VISIBLE);
				thermoModeProgress.setVisibility(View.GONE);
				
				((TextView)findViewById(R.id.fanMode)).setText(thermostat.getFanMode().toString());
				fanModeRefresh.setVisibility(View.VISIBLE);
				fanModeProgress.setVisibility(View.GONE);

				((TextView)findViewById(R.id.coolPoint)).setText(thermostat.getCoolSetPointText());
				heatPointRefresh.setVisibility(View.VISIBLE);
				heatPointProgress.setVisibility(View.GONE);

				((TextView)findViewById(R.id.heatPoint)).setText(thermostat.getHeatSetPointText());
				coolPointRefresh.setVisibility(View.VISIBLE);
				coolPointProgress.setVisibility(View.GONE);
			}
		} else {		
			showMessage(getString(R.string.errThermoID));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Paired with onEndSession in onStop.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.logEvent("SmartLinc - Thermostat Detail View");
	}

	@Override
	protected void onStop() {
		super.onStop();

		FlurryAgent.onEndSession(this);
	}
}

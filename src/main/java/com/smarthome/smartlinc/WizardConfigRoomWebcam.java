/*
 * Edits a room's webcam URL together with its user and password. All three fields filter out
 * spaces and are prefilled from the url, user and pass extras. Done compares the entered values
 * with those extras. Unchanged input returns -1. A URL of 63 characters or fewer, when not in save
 * mode, returns directly with the URL as its own short form. Anything else is passed to
 * TinyUrlTask. returnResult packs url, urlshort, user and pass into the launching intent and
 * finishes with result 1.
 */
package com.smarthome.smartlinc;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.widget.EditText;

public class WizardConfigRoomWebcam extends ChildActivity
{
	private EditText webcamUrl;
	EditText urlUser;
	EditText urlPass;
	/**
	 * Sent back as urlshort; the direct done path sets it to the full URL itself.
	 */
	String urlShort = "";
	
	private TinyUrlTask tinyUrlTask = null;

	AlertDialog dialog = null;
	/**
	 * Read from the save extra. When it is true, every changed URL goes through TinyUrlTask
	 * regardless of its length.
	 */
	boolean save = false;
	int roomIndex = 0;
	String smartLincId = "";

	static void showError(WizardConfigRoomWebcam activity, ErrorCode error)
	{
		String message = UiHelper.getErrorString(activity, error);
		activity.dialog = new AlertDialog.Builder(activity).create();
		activity.dialog.setCancelable(false);
		activity.dialog.setMessage(message);
		activity.dialog.setButton("OK", new WebcamDismissListener(activity));
		activity.dialog.show();
	}

	final void returnResult()
	{
		Intent intent = getIntent();
		String url = webcamUrl.getText().toString();
		if (url.length() > 0)
		{
			if (!url.startsWith("http://") && !url.startsWith("https://"))
			{
				url = "http://" + url;
			}
		}
		intent.putExtra("url", url);
		intent.putExtra("urlshort", urlShort);
		String user = urlUser.getText().toString();
		intent.putExtra("user", user);
		String pass = urlPass.getText().toString();
		intent.putExtra("pass", pass);
		setResult(1, intent);
		finish();
	}

	@Override
	public final boolean onCreateOptionsMenu(android.support.v4.view.Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.done, menu);
        android.support.v4.view.MenuItem menuItem = menu.findItem(R.id.menuItemDone);
        if (menuItem != null)
        	menuItem.setVisible(true);
		return true;
	}

	@Override
	public final boolean onOptionsItemSelected(android.support.v4.view.MenuItem menuItem)
	{
		switch (menuItem.getItemId())
		{
		case android.R.id.home:
			setResult(-1);
			finish();
			break;
		case R.id.menuItemDone:
			String url = webcamUrl.getText().toString();
			// This applies the same prefix rule as returnResult, before the comparison, so the
			// comparison checks the form that would be returned.
			if (url.length() > 0 && !url.startsWith("http://") && !url.startsWith("https://"))
			{
				url = "http://" + url;
			}
			
			Intent intent = getIntent();
			String oldUrl = intent.getStringExtra("url");
			String oldUrlUser = intent.getStringExtra("user");
			String oldUrlPass = intent.getStringExtra("pass");
			// All three values must match for the no-change path; a change in any one of them,
			// such as only the password, continues to the steps below.
			if (oldUrl.equals(url)
					&& oldUrlUser.equals(urlUser.getText().toString())
					&& oldUrlPass.equals(urlPass.getText().toString()))
			{
				// URL and credentials have not changed.
				setResult(-1);
				finish();
				break;
			}
			// The cut-off is 63 characters: a 63-character URL returns as it is, while a
			// 64-character one goes through the task.
			if (!save && url.length() <= 63)
			{
				urlShort = url;
				returnResult();
				break;
			}
			tinyUrlTask = new TinyUrlTask(this);
			// The task receives the full URL, with the prefix applied, as its only parameter.
			tinyUrlTask.execute(new String[]{url});
			break;
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.setupScreen(savedInstanceState, R.layout.wizard_config_room_camera);

		Intent intent = getIntent();
		InputFilter[] noSpaceFilter = UiHelper.createNoSpaceFilters();
		webcamUrl = (EditText) findViewById(R.id.wz_url);
		webcamUrl.setFilters(noSpaceFilter);
		webcamUrl.setText(intent.getStringExtra("url"));
		urlUser = (EditText) findViewById(R.id.wz_urlUser);
		urlUser.setFilters(noSpaceFilter);
		urlUser.setText(intent.getStringExtra("user"));
		urlPass = (EditText) findViewById(R.id.wz_urlPass);
		urlPass.setFilters(noSpaceFilter);
		urlPass.setText(intent.getStringExtra("pass"));

		save = intent.getBooleanExtra("save", false);
		roomIndex = intent.getIntExtra("roomindex", 0);
		smartLincId = intent.getStringExtra("sliid");
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (dialog != null)
		{
			if (dialog.isShowing())
				dialog.dismiss();
		}
		// Only a task in the RUNNING state is cancelled, so its onPostExecute does not run against
		// a paused screen.
		if (tinyUrlTask != null)
		{
			AsyncTask.Status status = tinyUrlTask.getStatus();
			if (status == AsyncTask.Status.RUNNING)
			{
				tinyUrlTask.cancel(true);
			}
		}
	}

}

package com.smarthome.smartlinc;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.Button;
import android.widget.TextView;

/**
 * Waits up to four minutes for a device to link to the given group, then returns the device ID to
 * the caller.
 */
public class WizardConfigSceneLink extends ChildActivity
{
	// Time the linking countdown started
	private long startTime = -1;
	
	// Group being linked
	int group = 1;
	boolean freshStart = true;
	String deviceId = "";
	
	// Our installation
	SmartLinc installation;
	
	// Asynch task that polls the controller
	LinkWaitTask pollTask = null;
	
	// Countdown text
	TextView countdownText;
	
	// Countdown timer
	CountDownTimer countdown;
	
	// Error dialog
	AlertDialog errorDialog = null;
	
	/**
	 * Volatile because it is changed on the UI thread and read by the background poll.
	 */
	volatile boolean active = false;
	
	// Shows the message for an error in a dialog
	final void showError(ErrorCode error)
	{
		String msg = UiHelper.getErrorString(this, error);
		this.errorDialog = new AlertDialog.Builder(this).create();
		this.errorDialog.setCancelable(false);
		this.errorDialog.setMessage(msg);
		this.errorDialog.setButton("OK", new LinkDismissListener(this));
		this.errorDialog.show();
	}
	
	final void startCountdown()
	{
		// The start time is kept across restarts, so the four-minute window carries on instead of
		// starting again. For example, a restart 90 seconds in leaves 150,000 ms.
		if (this.startTime < 0)
			this.startTime = System.currentTimeMillis();
		long fourMins = 4 * 60 * 1000;
		long diff = System.currentTimeMillis() - this.startTime;
		long remainingPeriod = fourMins - diff;
		this.countdown = new LinkCountdownTimer(this, remainingPeriod).start();
	}

	final void cancelCountdown()
	{
		if (this.countdown != null)
			this.countdown.cancel();
	}

	// Gets the result from the linking activity
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);

		// Stash the deviceId if provided
		if (intent != null && resultCode == 2)
		{
			this.deviceId = intent.getStringExtra("did");
			
			// Pass back
			Intent returnIntent = getIntent();
			returnIntent.putExtra("did", deviceId);
			setResult(resultCode, returnIntent);
		}

		// Force close
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.setupScreen(savedInstanceState, R.layout.wizard_config_scene_link);
		
		// Restore state if needed
		if (savedInstanceState != null)
		{
			// A restored instance is not a fresh start, and it keeps the original countdown start
			// time.
			this.freshStart = false;
			this.startTime = savedInstanceState.getLong("time", -1);
		}
		
		// Gets the installation
		Intent intent = getIntent();
		this.group = intent.getIntExtra("group", 1);
		String sliid = intent.getStringExtra("sliid");
		this.installation = SmartLincApplication.getManager().getSmartLinc(sliid);

		// Get UI resources
		this.countdownText = (TextView)this.findViewById(R.id.countdown);
		
		// Hook event handlers
		Button multiLinkButton = (Button)this.findViewById(R.id.multiLink);
		multiLinkButton.setOnClickListener(new MultiLinkClickListener(this));
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		this.active = false;
		this.cancelCountdown();
		if (this.errorDialog != null && this.errorDialog.isShowing())
			this.errorDialog.dismiss();
		if (this.pollTask != null && this.pollTask.getStatus() == AsyncTask.Status.RUNNING)
			this.pollTask.cancel(true);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Launch the asynch task to poll for changes
		pollTask = new LinkWaitTask(this);
		pollTask.execute(new Void[1]);
	}

	@Override
	protected void onSaveInstanceState(Bundle icicle)
	{
		icicle.putLong("time", this.startTime);
		
		super.onSaveInstanceState(icicle);
	}
}

/*
 * Drives a multi-unlink step. Each onResume starts a fresh MultiUnlinkPollTask, and onPause or the
 * Done/Home menu item stops it by clearing running and cancelling the task. startCountdown keeps a
 * four-minute timer anchored to startTime, which is saved with count and matched in the instance
 * state, so a recreated screen keeps the same deadline instead of restarting it.
 */
package com.smarthome.smartlinc;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.TextView;

public class WizardConfigSceneMultiUnlink extends ChildActivity {
	
	private CountDownTimer countDownTimer = null;
	/**
	 * -1 means the countdown has not started; startCountdown sets it once and later calls keep it.
	 */
	private long startTime = -1;
	
	volatile int count = 0;
	String statusId = "";
	TextView countdownText;
	TextView counterText;
	volatile boolean running = true;
	boolean firstRun = true;
	
	private boolean matched = false;
	SmartLinc smartLinc;
	int group = 1;
	Intent intent;
	String deviceId = "";
	AlertDialog dialog = null;

	MultiUnlinkPollTask pollTask = null;
	
	static void showErrorDialog(WizardConfigSceneMultiUnlink activity, SmartLincException error)
	{
		String message = UiHelper.getErrorDetail(activity, error);
		activity.dialog = new AlertDialog.Builder(activity).create();
		activity.dialog.setCancelable(false);
		activity.dialog.setMessage(message);
		// The dialog is not cancelable, so its OK button with MultiUnlinkDismissListener is the
		// only way to close it.
		activity.dialog.setButton("OK", new MultiUnlinkDismissListener(activity));
		activity.dialog.show();
	}
	
	@Override
	public final boolean onCreateOptionsMenu(android.support.v4.view.Menu menu)
	{
		getMenuInflater().inflate(R.menu.done, menu);
		return true;  
	}  

	@Override
	public final boolean onOptionsItemSelected(android.support.v4.view.MenuItem item)
	{
		switch (item.getItemId()) 
		{
		case R.id.menuItemDone:
		case android.R.id.home:
			{
				running = false;
				// running is cleared either way, but only a RUNNING task is cancelled.
				if (pollTask != null && pollTask.getStatus() == AsyncTask.Status.RUNNING) { pollTask.cancel(true); }
				finish();
			}
			break;
		}
		
		// Returns true for every item, including ones not handled above.
		return true;
	}
	
	final void startCountdown()
	{
		if (startTime < 0)
		{
			startTime = System.currentTimeMillis();
		}
		long current = System.currentTimeMillis();
		long delta = current - startTime;
		// Remaining time is 240000 ms minus the time since startTime; a screen recreated 90 s
		// after the first start gets 240000 - 90000 = 150000 ms.
		long remaining = 240000L - delta; // 4 min
		countDownTimer = new MultiUnlinkCountdownTimer(this, remaining).start();
	}
	
	final void cancelCountdown()
	{
		if (countDownTimer != null)
		{
			countDownTimer.cancel();
		}
	}

    @Override
	protected void onCreate(Bundle savedInstanceState) 
    {
    	super.setupScreen(savedInstanceState, R.layout.wizard_config_scene_multilink);
    	
    	if (savedInstanceState != null)
		{
    		// A restored screen is not a first run; a missing time key falls back to -1, so the
    		// countdown then starts fresh.
    		firstRun = false;
    		startTime = savedInstanceState.getLong("time", -1);
    		count = savedInstanceState.getInt("count");
    		matched = savedInstanceState.getBoolean("matched");
		}
    	
        intent = getIntent();
        group = intent.getIntExtra("group", 1);
        statusId = intent.getStringExtra("statusid");
        String sliid = intent.getStringExtra("sliid");
        
        SmartLincManager manager = SmartLincApplication.getManager();
        smartLinc = manager.getSmartLinc(sliid);
        
        countdownText = (TextView)findViewById(R.id.countdown);
        counterText = (TextView)findViewById(R.id.counter);
    }
    
	@Override
	protected void onPause()
	{
		super.onPause();
		running = false;
		cancelCountdown();

		if (dialog != null && dialog.isShowing()) { dialog.dismiss(); }
		if (pollTask != null && pollTask.getStatus() == AsyncTask.Status.RUNNING) { pollTask.cancel(true); }
	}
    
    @Override
    protected void onResume() 
    {
    	super.onResume();
    	pollTask = new MultiUnlinkPollTask(this);
		// execute receives an array holding one null element.
		pollTask.execute(new Void[1]);
    }

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) 
	{
		savedInstanceState.putLong("time", startTime);
		savedInstanceState.putInt("count", count);
		savedInstanceState.putBoolean("matched", matched);
		super.onSaveInstanceState(savedInstanceState);
	}
	
}

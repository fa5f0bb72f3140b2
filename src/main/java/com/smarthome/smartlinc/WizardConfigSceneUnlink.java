/*
 * Unlink step of scene setup. onResume starts an UnlinkPollTask that onPause cancels, and a
 * four-minute countdown measured from startTime survives recreation through the saved time value.
 * Any child result finishes this screen; only resultCode -2 with data passes the child's device id
 * and matched flag back as this screen's result.
 */
package com.smarthome.smartlinc;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.Button;
import android.widget.TextView;

public class WizardConfigSceneUnlink extends ChildActivity {
	
	CountDownTimer countDownTimer;
	/**
	 * -1 means the countdown has not started; once set it is kept and saved.
	 */
	private long startTime = -1;
	TextView countdownText;
	
	int group = 1;
	boolean firstRun = true;
	String deviceId = "";
	String statusId = "";
	SmartLinc smartLinc = null;
	
	static void showErrorDialog(WizardConfigSceneUnlink activity, SmartLincException error)
	{
		String message = UiHelper.getErrorDetail(activity, error);
		activity.dialog = new AlertDialog.Builder(activity).create();
		activity.dialog.setCancelable(false);
		activity.dialog.setMessage(message);
		activity.dialog.setButton("OK", new UnlinkDismissListener(activity));
		activity.dialog.show();
	}
	
	final void startCountdown()
	{
		if (startTime < 0)
		{
			startTime = System.currentTimeMillis();
		}
		long current = System.currentTimeMillis();
		long delta = current - startTime;
		// A screen recreated 60 s after the first start gets 240000 - 60000 = 180000 ms.
		long remaining = 240000L - delta; // 4 min
		countDownTimer = new UnlinkCountdownTimer(this, remaining).start();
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
    	super.setupScreen(savedInstanceState, R.layout.wizard_config_scene_unlink);
    	
    	if (savedInstanceState != null)
		{
    		firstRun = false;
    		// Only the start time is restored; group, statusId and smartLinc are read again from
    		// the intent and the manager on every create.
    		startTime = savedInstanceState.getLong("time", -1);
		}
    	
        Intent intent = getIntent();
        group = intent.getIntExtra("group", 1);
        statusId = intent.getStringExtra("statusid");
        String sliid = intent.getStringExtra("sliid");
        
        SmartLincManager manager = SmartLincApplication.getManager();
        smartLinc = manager.getSmartLinc(sliid);

        countdownText = (TextView)findViewById(R.id.countdown);

    	Button multiUnlink = (Button)findViewById(R.id.multiUnlink);
	    multiUnlink.setOnClickListener(new MultiUnlinkClickListener(this));
	}
	
	AlertDialog dialog = null;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any other result code, or a null data intent, sets no result here but the screen still
		// finishes.
		if (data != null && resultCode == -2)
		{
			deviceId = data.getStringExtra("did");
	    	Intent intent = getIntent();
	    	// The values go onto this screen's own intent, which is then returned as its result.
	    	intent.putExtra("did", deviceId);
	    	intent.putExtra("matched", data.getBooleanExtra("matched", false));
	    	setResult(resultCode, intent);
		}

    	finish();
	}
	
    UnlinkPollTask pollTask = null;
    
	@Override
	protected void onPause()
	{
		super.onPause();

		cancelCountdown();
		
		if (dialog != null && dialog.isShowing()) { dialog.dismiss(); }
		// Only a RUNNING task is cancelled; a task still PENDING is left alone.
		if (pollTask != null && pollTask.getStatus() == AsyncTask.Status.RUNNING) { pollTask.cancel(true); }
	}
    
    @Override
    protected void onResume() 
    {
    	super.onResume();
    	pollTask = new UnlinkPollTask(this);
		pollTask.execute(new Void[1]);
    }
    
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) 
	{
		savedInstanceState.putLong("time", startTime);
		super.onSaveInstanceState(savedInstanceState);
	}
}

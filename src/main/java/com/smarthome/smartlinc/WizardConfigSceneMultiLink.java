package com.smarthome.smartlinc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Collects every device that links to the group during the four-minute window. The user then picks
 * one whose status the scene should check.
 */
public class WizardConfigSceneMultiLink extends ChildActivity
{
	// Activity state
	volatile boolean active = true;
	boolean freshStart = true;
	private long startTime = -1;
	private int count = 0;
	
	// Group being linked
	int group = 1;
	String deviceId = "";

	// List of linked device IDs
	ArrayList linkedIds = null;
	
	// Our installation
	SmartLinc installation;
	
	// Asynch task that polls the controller
	MultiLinkWaitTask pollTask = null;

	// Countdown timer
	CountDownTimer countdown;
	
	// Countdown text
	TextView countdownText;
	
	// Counter text
	TextView counterText;
	
	// Error dialog
	AlertDialog errorDialog = null;
	
	// Status selection dialog
	AlertDialog choiceDialog = null;

	// Shows the message for an error in a dialog
	final void showError(ErrorCode error)
	{
		String msg = UiHelper.getErrorString(this, error);
		this.errorDialog = new AlertDialog.Builder(this).create();
		this.errorDialog.setCancelable(false);
		this.errorDialog.setMessage(msg);
		this.errorDialog.setButton("OK", new MultiLinkDismissListener(this));
		this.errorDialog.show();
	}

	final void startCountdown()
	{
		// The start time is kept in saved state, so a restart continues the same four-minute
		// window.
		if (this.startTime < 0)
			this.startTime = System.currentTimeMillis();
		long fourMins = 4 * 60 * 1000;
		long diff = System.currentTimeMillis() - this.startTime;
		long remainingPeriod = fourMins - diff;
		this.countdown = new MultiLinkCountdownTimer(this, remainingPeriod).start();
	}
	
	final void cancelCountdown()
	{
		if (this.countdown != null)
			this.countdown.cancel();
	}
	
	// Listener for the status device choice
	private DialogInterface.OnClickListener choiceListener = new DeviceSelectListener(this);
	
	// Action bar callbacks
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
		case android.R.id.home:
		case R.id.menuItemDone:
			// Force dispose of task immediately
			this.active = false;
			if (this.pollTask != null && this.pollTask.getStatus() == AsyncTask.Status.RUNNING)
				this.pollTask.cancel(true);
			
			// Logic to either provide result or a choice dialog
			if (this.linkedIds.size() > 1)
			{
				String[] choices = new String[this.linkedIds.size()];
				for (int i = 0; i < this.linkedIds.size(); i++)
				{
					String id = (String)this.linkedIds.get(i);
					if (id.length() >= 6)
					{
						// Shows the ID with dots, e.g. "1A2B3C" becomes "1A.2B.3C".
						choices[i] = "INSTEON ID: " + (new StringBuffer(id)).insert(2, '.').insert(5, '.').toString();
					}
				}
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Linked Devices - Select Status");
				builder.setSingleChoiceItems(choices, 0, this.choiceListener);
				this.choiceDialog = builder.create();
				this.choiceDialog.setCancelable(false);
				this.choiceDialog.show();
			}
			else if (this.linkedIds.size() == 1)
			{
				Intent intent = getIntent();
				intent.putExtra("did", (String)this.linkedIds.get(0));
				setResult(2, intent);
			}
			
			if (this.linkedIds.size() <= 1)
			{
				finish();
			}
			break;
		}

		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.setupScreen(savedInstanceState, R.layout.wizard_config_scene_multilink);
		
		// Restore state if needed
		if (savedInstanceState != null)
		{
			this.freshStart = false;
			this.startTime = savedInstanceState.getLong("time", -1);
			
			this.count = savedInstanceState.getInt("count", 0);
			// The count and the IDs found so far are restored so a restart does not lose devices
			// that have already linked.
			this.linkedIds = savedInstanceState.getStringArrayList("ids");
		}
		
		// If we don't have a list, create it
		if (this.linkedIds == null)
			this.linkedIds = new ArrayList();
		
		// Gets the installation
		Intent intent = getIntent();
		this.group = intent.getIntExtra("group", 1);
		String sliid = intent.getStringExtra("sliid");
		this.installation = SmartLincApplication.getManager().getSmartLinc(sliid);

		// Get UI resources
		this.countdownText = (TextView)this.findViewById(R.id.countdown);
		this.counterText = (TextView)this.findViewById(R.id.counter);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		this.active = false;
		this.cancelCountdown();
		if (this.errorDialog != null && this.errorDialog.isShowing())
			this.errorDialog.dismiss();
		if (this.choiceDialog != null && this.choiceDialog.isShowing())
			this.choiceDialog.dismiss();
		if (this.pollTask != null && this.pollTask.getStatus() == AsyncTask.Status.RUNNING)
			this.pollTask.cancel(true);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Launch the asynch task to poll for changes
		pollTask = new MultiLinkWaitTask(this);
		pollTask.execute(new Void[1]);
	}

	@Override
	protected void onSaveInstanceState(Bundle icicle)
	{
		// Record the start time, count and list of IDs
		icicle.putLong("time", this.startTime);
		icicle.putInt("count", this.count);
		icicle.putStringArrayList("ids", this.linkedIds);

		super.onSaveInstanceState(icicle);
	}
}

/*
 * Shows a SmartLinc from the connectInfo extra, with add and close buttons wired to their
 * listeners. When the extra has no display name, IndexPageTask runs to fill nameView. A returning
 * child's wizard result is forwarded, and codes 1 or 2 close this screen.
 */
package com.smarthome.smartlinc;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

public class WizardShowSmartLinc extends ChildActivity
{
	IndexPageTask nameTask = null;
	RegisterTask registerTask = null;
	ConnectionInfo info = null;
	TextView nameView;
	String hubUsername = "";
	String authToken = null;
	android.app.AlertDialog dialog = null;
	
	/**
	 * exitOnDismiss is passed to ExitDialogClickListener, which decides what happens after
	 * OK.
	 */
	static void showErrorDialog(WizardShowSmartLinc activity, String message, boolean exitOnDismiss)
	{
		// No setCancelable call, so the dialog keeps the default and the back key can close it
		// without ExitDialogClickListener running.
		activity.dialog = new AlertDialog.Builder(activity).create();
		activity.dialog.setTitle("Error");
		activity.dialog.setMessage(message);
		activity.dialog.setButton(activity.getString(android.R.string.ok), new ExitDialogClickListener(activity, exitOnDismiss));
		activity.dialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		int wizardResult = ((SmartLincApplication)this.getApplication()).getWizardResult();
		this.setResult(wizardResult);
		
		// Only codes 1 and 2 close this screen; any other value leaves it open.
		if (wizardResult == 1 || wizardResult == 2)
		{
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.setupScreen(savedInstanceState, R.layout.wizard_show_smartlinc);
		
		Intent intent = this.getIntent();
		info = (ConnectionInfo)intent.getParcelableExtra("connectInfo");
				
		Button addButton = (Button)findViewById(R.id.addButton);
		addButton.setOnClickListener(new AddSmartLincClickListener(this));
		
		Button closeButton = (Button)findViewById(R.id.cancelButton);
		closeButton.setOnClickListener(new CloseClickListener(this));
		
		TextView deviceID =  (TextView)findViewById(R.id.deviceID);
		deviceID.setText(info.insteonId);
			
		TextView deviceIP = (TextView)findViewById(R.id.deviceIP);
		// The host is shown as given, then a colon and the port.
		deviceIP.setText(info.host + ":" + info.port);
		
		nameView = (TextView)findViewById(R.id.deviceName);
		// info.displayName must be non-null. If it is non-empty, it is shown in the name view;
		// otherwise IndexPageTask is run.
		if (info.displayName.length() > 0)
		{
			nameView.setText(info.displayName);
		}
		else
		{
			nameTask = new IndexPageTask(this);
			// execute receives a one-element array whose only entry is null.
			nameTask.execute(new String[1]);
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Only registerTask is cancelled on pause, and only while RUNNING. nameTask is not cancelled.
		if (registerTask != null && registerTask.getStatus() == AsyncTask.Status.RUNNING) { registerTask.cancel(true); }
	}
}

/*
 * Sign-in screen for an existing SmartLinc; it implements ConnectionInfoCallback, so results
 * arrive in onConnectionInfo. None or Unauthorized moves on to WizardImportSmartLinc with the
 * connection info; any other code shows an error and sets the requested orientation to
 * unspecified. onPause dismisses the dialog and cancels an unfinished task, and onStart and onStop
 * open and close a Flurry analytics session.
 */
package com.smarthome.smartlinc;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class WizardExistingLogin extends ChildActivity implements ConnectionInfoCallback
{
	ConnectionInfoTask connectTask = null;
	private android.app.AlertDialog dialog = null;
	/**
	 * One listener serves both connect buttons.
	 */
	private View.OnClickListener clickListener = new ExistingLoginConnectListener(this);
	
	static void showErrorAlert(WizardExistingLogin activity, String title, String message)
	{
		// Static entry point that shows the not-cancelable error dialog on the given activity.
		activity.showError(title, message);
	}
	
	private void showError(final String title, final String message)
	{
		dialog = new AlertDialog.Builder(this).create();
		dialog.setCancelable(false);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setButton(this.getString(android.R.string.ok), new DismissClickListener(this));
		dialog.show();
	}
	
	@Override
	public final void onConnectionInfo(final ConnectionInfo info)
	{
		// Unauthorized takes the same path as success and still reaches the import step, with
		// regAcct false.
		if (info.connectResult == ErrorCode.None || info.connectResult == ErrorCode.Unauthorized)
		{
			Intent importIntent = new Intent(WizardExistingLogin.this, WizardImportSmartLinc.class);
			importIntent.putExtra("connectInfo", info);
			importIntent.putExtra("regAcct", false);
			this.startActivityForResult(importIntent, 0);
		}
		else // Error
		{
			String message = UiHelper.getErrorString(this, info.connectResult);
			showError(this.getString(R.string.error), message);
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		int wizardResult = ((SmartLincApplication)this.getApplication()).getWizardResult();
		this.setResult(wizardResult);
		
		// Codes 1, 2 and 3 close this screen; any other value leaves it open.
		if (wizardResult == 1 || wizardResult == 2 || wizardResult == 3)
		{
			finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.setupScreen(savedInstanceState, R.layout.wizard_existing_login);
		
		final Button quickConnectButton = (Button)findViewById(R.id.quickConnectButton);
		quickConnectButton.setOnClickListener(clickListener);
		
		final Button manualConnectButton = (Button)findViewById(R.id.manualConnectButton);
		manualConnectButton.setOnClickListener(clickListener);
		
		final EditText usernameText = (EditText)findViewById(R.id.slusername);
		// Username and password each get their own no-space filter array.
		final InputFilter[] usernameFilters = UiHelper.createNoSpaceFilters();
		usernameText.setFilters(usernameFilters);
		
		final EditText passwordText = (EditText)findViewById(R.id.slpassword);
		final InputFilter[] passwordFilters = UiHelper.createNoSpaceFilters();
		passwordText.setFilters(passwordFilters);
	}
	
	@Override
	protected void onPause() 
	{
    	super.onPause();
    	
    	if (dialog != null && dialog.isShowing()) { dialog.dismiss(); }
    	// Any status but FINISHED is cancelled, so a PENDING task is stopped too; the orientation
    	// is reset only in that case.
    	if (connectTask != null && connectTask.getStatus() != AsyncTask.Status.FINISHED)
    	{
    		connectTask.cancel(true);
	    	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    	}
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume(); 
    }
	
	@Override
	protected void onStart() 
	{
		super.onStart();
	  	// The session opened here is ended in onStop, so each start is paired with an end.
	  	com.flurry.android.FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	  	com.flurry.android.FlurryAgent.logEvent("Settings - Automatic Setup");
	}
		
	@Override
	protected void onStop() 
	{
		super.onStop();
		com.flurry.android.FlurryAgent.onEndSession(this);
	}
}

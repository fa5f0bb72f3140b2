package com.smarthome.smartlinc;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.util.Log;

/**
 * Prompts the user to power cycle, then polls the status server until it lists host:port and
 * stores that port in connectionInfo.
 */
final class PowerCycleWaitTask extends AsyncTask {

	final WizardConfigPortForward portForward;
	
	PowerCycleWaitTask(final WizardConfigPortForward portForward) {
		super();
		this.portForward = portForward;
	}
	
	private SmartLincException pollDeviceAfterPowerCycle(final Integer... params) {

		final int port = params[0];
		boolean retry = true;
		int attempts = 0;
		SmartLincException ex = null;
		final String fqdn = portForward.connectInfo.host + ":" + port;
		final WebClient client = new WebClient();
	    
	    // Contact the server again every 5 seconds until it reports the new address (port), for at
	    // most 60 attempts (some 5 to 10 minutes), so the dialog's button is enabled in the end.
	    do {
			// Errors are kept and retried, and ex is cleared on a match.
			try {
				// Sleep 5 seconds between each attempt.
				try {
					// An interrupted sleep is ignored, and the poll goes ahead at once.
					Thread.sleep(5000);
				}
				catch (InterruptedException ex2) {
				}
				
				// Poll the server for our new IP address
				final String stringResponse = client.getHtml("http://status-server.example/getinfo.asp", 5000);
				
				if (stringResponse.contains(fqdn)) {
					// The server reports the SmartLinc at the new port.
					portForward.connectInfo.port = port;
					portForward.connectInfo.remotePort = port;
					ex = null;
					retry = false;
				}
			} 
			catch (SmartLincException apiEx) {
				ex = apiEx;
				
				// Log the reason for the failure for now.
				Log.d("getinfo - Exception", ex.toString());
			}
		}
		while (retry && ++attempts < 60);

		return ex;
	}
	
	@Override
	protected final Object doInBackground(final Object... params) {
		// Poll the server until it reports the new port.
		return pollDeviceAfterPowerCycle((Integer[]) params);
	}
	
	@Override
	protected final void onPostExecute(final Object result) {
		
		if (portForward.dialog != null &&  portForward.dialog.isShowing()) {
			if (portForward.positiveButton != null) {
				// Enable the button so the user can close the dialog.
				portForward.positiveButton.setEnabled(true);
			}
			else {
				// Close the dialog.
				portForward.dialog.dismiss();
				
		   		WizardConfigPortForward.startImport(portForward, true);
			}
		}
	}
	
	@Override
	protected final void onPreExecute() {
		
		UiHelper.setOrientationFromConfig(portForward);
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(portForward);
		
		builder.setCancelable(false);
		
		builder.setTitle(R.string.app_name);
		builder.setMessage(R.string.cyclePower);
		builder.setPositiveButton(R.string.continueStr, new PowerCycleDialogListener(this));
		portForward.dialog = builder.create();

		// Show the alert.
		portForward.dialog.show();
		
		// getButton returns the button only after show(). While it is disabled, the user cannot
		// leave the non-cancelable dialog until polling ends.
		portForward.positiveButton = portForward.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
	    if (portForward.positiveButton != null) {
	    	// Disable the button until polling has finished.
	    	portForward.positiveButton.setEnabled(false);
	    }
	}
}

package com.smarthome.smartlinc;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.TextView;

import java.net.URLEncoder;

/**
 * Saves the house name in the background, then closes the wizard or opens the home screen for the
 * selected SmartLinc.
 */
final class HouseSaveTask extends AsyncTask {
	
	final WizardConfigHouse house;
	private ProgressDialog progressDialog;
	
	HouseSaveTask(final WizardConfigHouse wizardConfigHouse) {
		house = wizardConfigHouse;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	// This method must not do any UI stuff.
	protected final Object doInBackground(final Object... params) {
		
		// Stays null on success. Otherwise it holds the caught SmartLincException, which onPostExecute
		// casts back from the Object result.
		SmartLincException ex = null;
		try {
			// Make sure the SmartLinc we selected is the active one.
			final SmartLincManager smartLincManager = SmartLincApplication.getManager();
			SmartLinc smartLinc = smartLincManager.getSmartLinc(house.connectInfo.insteonId);
			// After a fresh start the hub is not cached yet: load it and connect as FetchDateTimeTask does.
			if (smartLinc == null) {
				smartLinc = smartLincManager.createSmartLinc(house.connectInfo.insteonId);
				smartLinc.activate();
				smartLinc.setConnected(false);
			}
			if (!smartLinc.isConnected() && smartLincManager.connectSmartLinc(smartLinc.getInsteonId()) == ErrorCode.None) {
				smartLinc.setConnected(true);
			}
			smartLinc.setName(house.smartLincName.getText().toString());
			smartLincManager.saveSmartLinc(smartLinc.getInsteonId(), false);
			
			// Save name to web server.
			final String cmd = String.format("1?MY=%s=1", URLEncoder.encode(smartLinc.getName()).replaceAll("\\+", "%20"));
			// The name is URL-encoded with spaces as %20, so "My House" becomes 1?MY=My%20House=1.
			SmartLincManager.sendWebCommand(smartLinc, cmd, "");
		}
		catch (SmartLincException e) {
			ex = e;
		}
		
		return ex;
	}
	
	// This method is run on the UI thread.
	@Override @SuppressWarnings("unchecked")
	// This method must not do network stuff.
	protected final void onPostExecute(final Object result) {
		
		final SmartLincException ex = (SmartLincException) result;
		
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		
		// An exception whose error type is None counts as success and lets the wizard move on.
		if (ex != null && ex.getErrorType() != ErrorCode.None) {
			WizardConfigHouse.showError(house, ex.getErrorType());
		}
		else if (house.newConfig) {
			final Intent intent = new Intent(house, HomeActivity.class);
			intent.putExtra("iid", house.connectInfo.insteonId);
			house.startActivity(intent);
			house.finish();
		}
		else {
			house.finish();
		}
	}
	
	// This method is run on the UI thread.
	@Override
	protected final void onPreExecute() {
		progressDialog = new ProgressDialog(house);
		progressDialog.show();
		// The message view is looked up only after show(). If it is null, the default text size
		// stays.
		final TextView txtMsg = (TextView) progressDialog.findViewById(android.R.id.message);
		if (txtMsg != null) {
			txtMsg.setTextSize(18);
		}
		progressDialog.setMessage("Saving data");
	}
}

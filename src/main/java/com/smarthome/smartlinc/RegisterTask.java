/*
 * Registers the wizard's account username, password and insteonId through WebClient on a
 * background thread, then classifies the reply by its text as AccountTaken, None, or Unknown when
 * neither marker appears. On the UI thread, success moves the wizard on with the connection info
 * and regAcct set to false, and failure shows an error dialog.
 */
package com.smarthome.smartlinc;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.TextView;

final class RegisterTask extends AsyncTask {
	final WizardShowSmartLinc wizard;

	private ProgressDialog progressDialog = null;

	protected final Object doInBackground(Object... args) {
		ErrorCode result = ErrorCode.Unknown;

		WebClient clients = new WebClient();
		String response = clients.registerUser(this.wizard.info.accountUsername, this.wizard.info.accountPassword, this.wizard.info.insteonId);
		// The taken-username phrase is checked first, so a reply that contains both markers counts
		// as AccountTaken.
		if (response.contains("Please choose a different username")) {
			result = ErrorCode.AccountTaken;

		} else if (response.contains("var HA = new Array")) {
			result = ErrorCode.None;
		}

		return result;
	}

	protected final void onPostExecute(Object obj) {
		ErrorCode result = (ErrorCode) obj;
		Intent intent;
		if ((this.progressDialog != null) && (this.progressDialog.isShowing())) {
			this.progressDialog.dismiss();
		}
		if (result == ErrorCode.None) {
			// Port 80 routes to WizardConfigPortForward; any other port, such as 8080, goes
			// straight to WizardImportSmartLinc.
			if (this.wizard.info.port == 80) {
				intent = new Intent(this.wizard, WizardConfigPortForward.class);
			} else {
				intent = new Intent(this.wizard, WizardImportSmartLinc.class);
			}
			intent.putExtra("connectInfo", this.wizard.info);
			intent.putExtra("regAcct", false);
			this.wizard.startActivityForResult(intent, 0);
		} else {
			// Only AccountTaken changes the application's wizard result; every failure then shows
			// the same dialog text.
			if (result == ErrorCode.AccountTaken) {
				((SmartLincApplication) this.wizard.getApplication()).setWizardResult(3);
			}
			WizardShowSmartLinc.showErrorDialog(this.wizard, String.format(
					this.wizard.getString(R.string.errAccountTaken),
					this.wizard.info.accountUsername), true);
		}
	}

	protected final void onPreExecute() {
		this.progressDialog = new ProgressDialog(this.wizard);
		this.progressDialog.show();
		TextView progressText = (TextView) this.progressDialog.findViewById(android.R.id.message);
		if (progressText != null) {
			progressText.setTextSize(18);
		}
		this.progressDialog.setMessage(this.wizard
				.getString(R.string.registering));
	}

	RegisterTask(WizardShowSmartLinc wizard) {
		this.wizard = wizard;
	}
}

/*
 * Loads the hub's index.htm on a background thread using the wizard's host, port and auth token,
 * parses it with SceneParser into a throwaway SmartLinc, and records in wizard.info whether any
 * rooms were found. Back on the UI thread it dismisses its progress dialog. It then either shows
 * wizard.info.displayName, reopens a login prompt on Unauthorized (whose callback starts a fresh
 * IndexPageTask), or shows an error dialog for any other error.
 */
package com.smarthome.smartlinc;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

final class IndexPageTask extends AsyncTask {
	final WizardShowSmartLinc wizard;

	private ProgressDialog progressDialog = null;

	/**
	 * Returns null on success and the caught SmartLincException otherwise; onPostExecute treats null the
	 * same as ErrorCode.None.
	 */
	private SmartLincException fetchIndex() {
		SmartLincException exception = null;
		try {
			// wizard.authToken carries the encoded credentials set by IndexPageLoginCallback; the 30000 ms
			// limit bounds the wait for the page.
			String data = SmartLincManager.getPage(this.wizard.info.host, this.wizard.info.port, this.wizard.authToken, "index.htm", 30000);
			SceneParser parser = new SceneParser();
			// This SmartLinc only collects the parsed items; it is a local value and is dropped
			// once the rooms are counted.
			SmartLinc smartLinc = new SmartLinc(this.wizard.info);
			parser.parseItems(smartLinc, data);
			
			// hasRooms is true only when the page yields at least one room.
			this.wizard.info.hasRooms = smartLinc.getRooms().size() > 0;
		}
		catch (SmartLincException e) {
			exception = e;
			Log.e("getting index.hml - Exception", exception.toString());
		}
		return exception;
	}

	protected final Object doInBackground(Object... args) {
		return fetchIndex();
	}

	protected final void onPostExecute(Object obj) {
		SmartLincException exception = (SmartLincException) obj;
		if ((this.progressDialog != null) && (this.progressDialog.isShowing())) {
			this.progressDialog.dismiss();
		}
		if ((exception != null) && (exception.getErrorType() != ErrorCode.None)) {
			if (exception.getErrorType() == ErrorCode.Unauthorized) {
				// Re-prompting here lets the user correct their credentials. A successful login
				// stores a new authToken and runs this lookup again.
				LoginDialog loginDialog = new LoginDialog(this.wizard,
						R.string.loginMessage, false, "", "", new IndexPageLoginCallback(this.wizard));
				loginDialog.show();
			} else {
				WizardShowSmartLinc.showErrorDialog(this.wizard,
						new UiHelper().getErrorDetail(this.wizard, exception), false);
			}
		} else {
			this.wizard.nameView.setText(this.wizard.info.displayName);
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
				.getString(R.string.connectTitle) + "...");
	}

	IndexPageTask(WizardShowSmartLinc wizard) {
		this.wizard = wizard;
	}
}

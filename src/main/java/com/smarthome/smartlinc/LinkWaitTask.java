/*
 * Runs single-linking off the UI thread. On a fresh start it first sends the hub two commands,
 * then polls Linkstatus.xml about once a second until a 6-digit hex ID shows up or an ID-less
 * reply repeats five times. onPostExecute reads the shared link.deviceId: on success it returns
 * the ID as "did" with result 1 and shows a success dialog that LinkSuccessTimer closes; otherwise
 * it shows an error. The task and the activity share the active, deviceId, errorDialog and
 * countdown fields.
 */
package com.smarthome.smartlinc;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class LinkWaitTask extends AsyncTask<Object, Object, Void> {
	final WizardConfigSceneLink link;
	private SmartLincException error = null;

	LinkWaitTask(WizardConfigSceneLink link) {
		this.link = link;
	}

	private Void pollLinkStatus() {
		// The loop checks active each pass, so clearing this shared flag from outside stops
		// polling.
		this.link.active = true;
		try {
			if (this.link.freshStart) {
				SmartLincManager.sendWebCommand(this.link.installation,
						"0?08=I=0", "");
				// Example: group 35 gives the command "0?0935=I=0".
				String command = "0?09" + this.link.group + "=I=0";
				SmartLincManager.sendWebCommand(this.link.installation,
						command, "");
			}

			// Progress value 1 makes onProgressUpdate start the countdown on the UI thread.
			publishProgress(Integer.valueOf(1));

			String httpResponse = "";
			String lastHttpResponse = "";
			int unchangedCount = 0;
			do {
				if (this.link.active) {
					httpResponse = SmartLincManager.getPage(
							this.link.installation.address,
							this.link.installation.port,
							this.link.installation.getConnectionInfo()
									.token, "Linkstatus.xml", 30000);

					// A null reply changes nothing, and the loop polls again after the sleep.
					if (httpResponse != null) {
						Log.i("Linkstatus.xml", httpResponse);
						// The first 6-digit hex run is taken as the device ID, and an empty string
						// means none was found.
						Matcher m = Pattern.compile("[0-9A-Fa-f]{6}", Pattern.CASE_INSENSITIVE)
								.matcher(httpResponse);
						this.link.deviceId = (m.find() ? m.group() : "");
						if (this.link.deviceId.length() == 6) {
							this.link.active = false;
						} else if (httpResponse
								.equalsIgnoreCase(lastHttpResponse)) {
							unchangedCount++;
							// Five identical ID-less replies count as a hub that never entered
							// linking mode; the task ends with a Timeout error.
							if (unchangedCount >= 5) {
								this.error = new SmartLincException(
										"Unabled to put SmartLinc in linking mode.",
										ErrorCode.Timeout);
								return null;
							}
						} else {
							lastHttpResponse = httpResponse;
							unchangedCount = 0;
						}
					}
				}
				if (this.link.active)
					try {
						Thread.sleep(1000L);
					} catch (InterruptedException ignored) {
					}
			} while (this.link.active && unchangedCount < 5);
		} catch (SmartLincException x) {
			Log.e("linking", x.toString());
			this.error = x;
		}
		return null;
	}

	protected Void doInBackground(Object... params) {
		return pollLinkStatus();
	}

	protected void onPostExecute(Void result) {
		this.link.cancelCountdown();
		// deviceId stays null if every reply was null, and it is empty when a reply had no ID;
		// only length 6 counts as success.
		if ((this.link.deviceId != null) && (this.link.deviceId.length() == 6)) {
			Intent intent = this.link.getIntent();
			intent.putExtra("did", this.link.deviceId);
			this.link.setResult(1, intent);
			this.link.errorDialog = new AlertDialog.Builder(
					this.link).create();
			this.link.errorDialog.setCancelable(false);
			this.link.errorDialog.setTitle(this.link
					.getString(R.string.congrats));
			this.link.errorDialog.setMessage(this.link
					.getString(R.string.congratsMsgLink));
			this.link.errorDialog.setButton("OK",
					new LinkSuccessDismissListener(this));
			this.link.countdown = new LinkSuccessTimer(this);
			this.link.countdown.start();
			this.link.errorDialog.show();
		} else {
			// An ending with no ID and no recorded exception is reported as ErrorCode.Unknown.
			if (this.error == null)
				this.error = new SmartLincException("", ErrorCode.Unknown);
			this.link.showError(this.error.getErrorType());
		}
	}

	protected void onProgressUpdate(Object... values) {
		if (((Integer) values[0]).intValue() == 1)
			this.link.startCountdown();
	}
}

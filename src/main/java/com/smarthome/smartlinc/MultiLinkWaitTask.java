/*
 * Runs multi-linking off the UI thread. On a fresh start it sends the hub linking commands, then
 * polls Linkstatus.xml about once a second and adds each new 6-digit hex ID to link.linkedIds.
 * Unlike the single-link task, finding an ID does not end the loop; only clearing link.active or
 * five identical ID-less replies do. onPostExecute then returns the last linked ID as "did" with
 * result 1 and a success dialog that closes itself, or shows an error when nothing was linked.
 */
package com.smarthome.smartlinc;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class MultiLinkWaitTask extends AsyncTask<Object, Object, Void> {
	final WizardConfigSceneMultiLink link;
	private SmartLincException error = null;

	MultiLinkWaitTask(WizardConfigSceneMultiLink link) {
		this.link = link;
	}

	/**
	 * Like the single-link poll, this sets link.active at the start, since onPause clears it and
	 * onResume starts a new poll.
	 */
	private Void pollLinkStatus() {
		this.link.active = true;
		try {
			if (this.link.freshStart) {
				SmartLincManager.sendWebCommand(this.link.installation,
						"0?08=I=0", "");
				// Example: group 35 gives "0?0935=I=0".
				String command = "0?09" + this.link.group + "=I=0";
				SmartLincManager.sendWebCommand(this.link.installation,
						command, "");
				SmartLincManager.sendWebCommand(this.link.installation,
						command, "");
			}
			// Value 1 makes onProgressUpdate start the screen's countdown once the setup commands
			// have been sent.
			publishProgress(Integer.valueOf(1));

			String httpResponse = "";
			String lastHttpResponse = "";
			int unchangedCount = 0;
			do {
				httpResponse = SmartLincManager.getPage(
						this.link.installation.address,
						this.link.installation.port,
						this.link.installation.getConnectionInfo().token,
						"Linkstatus.xml", 30000);
				if (httpResponse != null) {
					Log.i("Linkstatus.xml", httpResponse);
					Matcher m = Pattern.compile("[0-9A-Fa-f]{6}", Pattern.CASE_INSENSITIVE).matcher(
							httpResponse);
					this.link.deviceId = (m.find() ? m.group() : "");
					if (this.link.deviceId.length() == 6) {
						// The contains check keeps linkedIds free of duplicates when the hub
						// reports the same device on later polls.
						if (!this.link.linkedIds.contains(this.link.deviceId))
							this.link.linkedIds.add(this.link.deviceId);
					} else if (httpResponse.equalsIgnoreCase(lastHttpResponse)) {
						unchangedCount++;
						// This Timeout can end the task after devices have already linked;
						// onPostExecute still reports success whenever linkedIds is not empty.
						if (unchangedCount >= 5) {
							this.error = new SmartLincException(
									"Unabled to put SmartLinc in linking mode.",
									ErrorCode.Timeout);
							return null;
						}
					} else {
						lastHttpResponse = httpResponse;
						// The counter resets only on a changed ID-less reply; a reply with an ID
						// leaves both the counter and lastHttpResponse as they are.
						unchangedCount = 0;
					}
				}

				// In a do-while, continue jumps to the condition, so a cleared active flag skips
				// the sleep and ends the loop.
				if (!this.link.active)
					continue;
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException ignored) {
				}
			} while (this.link.active);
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
		// Success is judged from linkedIds, so devices linked before a final poll with no ID
		// still count; the last one linked goes back in "did".
		if (!this.link.linkedIds.isEmpty()) {
			this.link.deviceId = (String) this.link.linkedIds.get(this.link.linkedIds.size() - 1);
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
					new MultiLinkSuccessDismissListener(this));

			// From here on, countdown holds the success timer, and any timer already in the field
			// is cancelled before it is replaced.
			if (this.link.countdown != null) {
				this.link.countdown.cancel();
			}
			this.link.countdown = new MultiLinkSuccessTimer(this);
			this.link.countdown.start();
			this.link.errorDialog.show();
		} else {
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

/*
 * Drives the single-link screen's countdown, updating the text each second. When time runs out it
 * cancels a running poll task and shows a timeout dialog that cannot be cancelled; its OK button
 * closes the screen.
 */
package com.smarthome.smartlinc;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.util.Log;

final class LinkCountdownTimer extends CountDownTimer {
	final WizardConfigSceneLink link;

	LinkCountdownTimer(WizardConfigSceneLink link, long millisInFuture) {
		super(millisInFuture, 1000L);
		this.link = link;
	}

	public final void onFinish() {
		Log.d("linkTimer", "onFinish");
		this.link.countdownText.setText("0:00");
		// A cancelled AsyncTask skips onPostExecute, so no success or error dialog from the poll
		// follows this timeout dialog.
		if ((this.link.pollTask != null)
				&& (this.link.pollTask.getStatus() == AsyncTask.Status.RUNNING)) {
			this.link.pollTask.cancel(true);
		}
		this.link.errorDialog = new AlertDialog.Builder(this.link)
				.create();
		this.link.errorDialog.setCancelable(false);
		this.link.errorDialog.setTitle(this.link.getString(R.string.timedout));
		this.link.errorDialog.setMessage(this.link
				.getString(R.string.timedoutMsgLink));
		this.link.errorDialog.setButton("OK",
				new LinkTimeoutListener(this));

		this.link.errorDialog.show();
	}

	public final void onTick(long millisUntilFinished) {
		// Example: 125000 ms left is 125 s, shown as 2:05.
		long time = millisUntilFinished / 1000L;
		this.link.countdownText.setText(String.format("%d:%02d", new Object[] {
				Long.valueOf(time / 60L), Long.valueOf(time % 60L) }));
	}
}

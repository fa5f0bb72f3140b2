/*
 * Drives the multi-unlink screen's countdown each second and shows unlink.count beside it. When
 * time runs out it cancels a running poll task and shows a timeout dialog that cannot be
 * cancelled; its OK button closes the screen.
 */
package com.smarthome.smartlinc;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.util.Log;

final class MultiUnlinkCountdownTimer extends CountDownTimer {
	final WizardConfigSceneMultiUnlink unlink;

	MultiUnlinkCountdownTimer(WizardConfigSceneMultiUnlink unlink, long millisInFuture) {
		super(millisInFuture, 1000L);
		this.unlink = unlink;
	}

	public final void onFinish() {
		Log.d("linkTimer", "onFinish");
		this.unlink.countdownText.setText("0:00");
		if ((this.unlink.pollTask != null)
				&& (this.unlink.pollTask.getStatus() == AsyncTask.Status.RUNNING)) {
			// A cancelled AsyncTask skips onPostExecute, so none of the task's own result handling
			// runs after the timeout dialog appears.
			this.unlink.pollTask.cancel(true);
		}
		this.unlink.dialog = new AlertDialog.Builder(
				this.unlink).create();
		this.unlink.dialog.setCancelable(false);
		this.unlink.dialog.setTitle(this.unlink.getString(R.string.timedout));
		this.unlink.dialog.setMessage(this.unlink
				.getString(R.string.timedoutMsgUnlink));
		this.unlink.dialog.setButton("OK",
				new MultiUnlinkTimeoutListener(this));

		this.unlink.dialog.show();
	}

	public final void onTick(long millisUntilFinished) {
		// Example: 125000 ms left is 125 s, shown as 2:05.
		long time = millisUntilFinished / 1000L;
		this.unlink.countdownText.setText(String.format(
				"%d:%02d", new Object[] { Long.valueOf(time / 60L), Long.valueOf(time % 60L) }));
		this.unlink.counterText.setText("" + this.unlink.count);
	}
}

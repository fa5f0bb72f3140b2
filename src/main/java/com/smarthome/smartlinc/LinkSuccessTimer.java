/*
 * Closes the link-success dialog and the screen two seconds after the timer starts, unless the
 * user has already dismissed the dialog.
 */
package com.smarthome.smartlinc;

import android.os.CountDownTimer;

final class LinkSuccessTimer extends CountDownTimer {
	final LinkWaitTask task;

	LinkSuccessTimer(LinkWaitTask task) {
		super(2000L, 1000L);
		this.task = task;
	}

	public final void onFinish() {
		// If OK was pressed first, the dialog is no longer showing, so finish is not called a
		// second time.
		if ((this.task.link.errorDialog != null)
				&& (this.task.link.errorDialog.isShowing())) {
			this.task.link.errorDialog.dismiss();
			this.task.link.finish();
		}
	}

	public final void onTick(long millisUntilFinished) {
	}
}

/*
 * OK handler for the timeout dialog built by MultiUnlinkCountdownTimer: it dismisses the dialog
 * and finishes the timer's multi-unlink screen.
 */
package com.smarthome.smartlinc;

import android.content.DialogInterface;

final class MultiUnlinkTimeoutListener implements DialogInterface.OnClickListener {
	final MultiUnlinkCountdownTimer timer;

	MultiUnlinkTimeoutListener(MultiUnlinkCountdownTimer timer) {
		this.timer = timer;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		this.timer.unlink.finish();
	}
}

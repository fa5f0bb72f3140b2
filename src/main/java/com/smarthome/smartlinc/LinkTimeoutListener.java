/*
 * OK handler for the timeout dialog built by LinkCountdownTimer: it dismisses the dialog and
 * finishes the timer's single-link screen.
 */
package com.smarthome.smartlinc;

import android.content.DialogInterface;

final class LinkTimeoutListener implements DialogInterface.OnClickListener {
	final LinkCountdownTimer timer;

	LinkTimeoutListener(LinkCountdownTimer timer) {
		this.timer = timer;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		this.timer.link.finish();
	}
}

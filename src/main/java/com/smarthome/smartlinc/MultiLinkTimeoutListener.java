/*
 * OK handler for the timeout dialog built by MultiLinkCountdownTimer: it dismisses the dialog and
 * finishes the timer's multi-link screen.
 */
package com.smarthome.smartlinc;

import android.content.DialogInterface;

final class MultiLinkTimeoutListener implements DialogInterface.OnClickListener {
	final MultiLinkCountdownTimer timer;

	MultiLinkTimeoutListener(MultiLinkCountdownTimer timer) {
		this.timer = timer;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		this.timer.link.finish();
	}
}

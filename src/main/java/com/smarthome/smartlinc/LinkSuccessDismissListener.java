/*
 * OK handler for the link-success dialog: it dismisses the dialog and finishes the single-link
 * screen reached through the wait task.
 */
package com.smarthome.smartlinc;

import android.content.DialogInterface;

final class LinkSuccessDismissListener implements DialogInterface.OnClickListener {
	final LinkWaitTask task;

	LinkSuccessDismissListener(LinkWaitTask task) {
		this.task = task;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		this.task.link.finish();
	}
}

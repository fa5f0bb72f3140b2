/*
 * OK handler for the multi-link success dialog: it dismisses the dialog and finishes the screen
 * reached through the wait task.
 */
package com.smarthome.smartlinc;

import android.content.DialogInterface;

final class MultiLinkSuccessDismissListener implements DialogInterface.OnClickListener {
	final MultiLinkWaitTask task;

	MultiLinkSuccessDismissListener(MultiLinkWaitTask task) {
		this.task = task;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		this.task.link.finish();
	}
}

/*
 * Dialog button handler whose only action is to dismiss the dialog that was clicked.
 */
package com.smarthome.smartlinc;

import android.content.DialogInterface;

final class HomeErrorDismissListener implements DialogInterface.OnClickListener {
	final HomeActivity activity;

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	HomeErrorDismissListener(HomeActivity activity) {
		this.activity = activity;
	}
}

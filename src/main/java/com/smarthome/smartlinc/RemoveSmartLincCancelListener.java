/*
 * Dialog button handler that only closes the dialog and takes no other action.
 */
package com.smarthome.smartlinc;

import android.content.DialogInterface;

final class RemoveSmartLincCancelListener implements DialogInterface.OnClickListener
{
	final SmartLincInfoActivity activity;
	
	RemoveSmartLincCancelListener(SmartLincInfoActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}

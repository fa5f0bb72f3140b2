/*
 * Dialog button handler for the multi-unlink screen: any button closes the dialog and then
 * finishes that activity, ending the unlink screen.
 */
package com.smarthome.smartlinc;

import android.content.DialogInterface;

final class MultiUnlinkDismissListener implements DialogInterface.OnClickListener {
	final WizardConfigSceneMultiUnlink unlink;

	MultiUnlinkDismissListener(WizardConfigSceneMultiUnlink unlink) {
		this.unlink = unlink;
	}

	/**
	 * Closes the dialog and finishes the unlink activity.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		this.unlink.finish();
	}
}

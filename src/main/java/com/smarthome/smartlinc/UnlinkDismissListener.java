package com.smarthome.smartlinc;

import android.content.DialogInterface;

final class UnlinkDismissListener implements DialogInterface.OnClickListener {
	final WizardConfigSceneMultiUnlink unlink;

	UnlinkDismissListener(WizardConfigSceneMultiUnlink unlink) {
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

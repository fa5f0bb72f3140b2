/*
 * OK handler for a dialog on the single-link screen: it dismisses the dialog and then finishes
 * that activity.
 */
package com.smarthome.smartlinc;

import android.content.DialogInterface;

final class LinkDismissListener implements DialogInterface.OnClickListener {
	final WizardConfigSceneLink link;

	LinkDismissListener(WizardConfigSceneLink link) {
		this.link = link;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		this.link.finish();
	}
}

/*
 * OK handler for a dialog on the multi-link screen: it dismisses the dialog and then finishes that
 * activity.
 */
package com.smarthome.smartlinc;

import android.content.DialogInterface;

final class MultiLinkDismissListener implements DialogInterface.OnClickListener {
	final WizardConfigSceneMultiLink link;

	MultiLinkDismissListener(WizardConfigSceneMultiLink link) {
		this.link = link;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		this.link.finish();
	}
}

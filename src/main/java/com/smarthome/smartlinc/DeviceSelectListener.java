/*
 * Handles a tap on one row of the multi-link device list. It closes the choice dialog if it is
 * open, returns the ID at that row's index in linkedIds as "did" with result code 2, and finishes
 * the screen.
 */
package com.smarthome.smartlinc;

import android.content.DialogInterface;
import android.content.Intent;

final class DeviceSelectListener implements DialogInterface.OnClickListener {
	final WizardConfigSceneMultiLink link;

	DeviceSelectListener(WizardConfigSceneMultiLink link) {
		this.link = link;
	}

	public final void onClick(DialogInterface dialog, int which) {
		if ((this.link.choiceDialog != null)
				&& (this.link.choiceDialog.isShowing())) {
			this.link.choiceDialog.dismiss();
		}
		String deviceId = (String)this.link.linkedIds.get(which);
		Intent intent = this.link.getIntent();
		intent.putExtra("did", deviceId);
		this.link.setResult(2, intent);
		this.link.finish();
	}
}

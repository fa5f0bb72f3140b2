package com.smarthome.smartlinc;

import android.content.DialogInterface;

/**
 * Dismisses the alert dialog regardless which button was pressed.
 */
final class RoomConfigDismissListener implements DialogInterface.OnClickListener {
	
	final WizardConfigRoom room;
	
	RoomConfigDismissListener(final WizardConfigRoom wizardConfigRoom) {
		room = wizardConfigRoom;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int id) {
		// Only the dialog passed in is needed, so the click works for any dialog this listener is
		// attached to.
		dialog.dismiss();
	}
}

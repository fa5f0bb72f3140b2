package com.smarthome.smartlinc;

import android.content.DialogInterface;

/**
 * Dialog listener that dismisses the dialog
 */
final class RoomsCancelListener implements DialogInterface.OnClickListener {

	/**
	 * Constructs a new listener for the WizardConfigRooms screen
	 */
	RoomsCancelListener(WizardConfigRooms rooms) {
		this.rooms = rooms;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
	
	final WizardConfigRooms rooms;

}

package com.smarthome.smartlinc;

import android.content.DialogInterface;

/**
 * Dialog listener for error screen
 */
final class WebcamDismissListener implements DialogInterface.OnClickListener {

	/**
	 * Constructs a new listener for the webcam config screen
	 */
	WebcamDismissListener(WizardConfigRoomWebcam webcam) {
		this.webcam = webcam;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
	
	final WizardConfigRoomWebcam webcam;

}

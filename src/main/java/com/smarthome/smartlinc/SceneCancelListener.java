package com.smarthome.smartlinc;

import android.content.DialogInterface;

/**
 * Dialog click listener to dismiss dialog
 */
final class SceneCancelListener implements DialogInterface.OnClickListener {

	/**
	 * Constructs a new listener for the config scene screen
	 */
	SceneCancelListener(WizardConfigScene editor) {
		this.editor = editor;
	}

	/*
	 * (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	final WizardConfigScene editor;

}

package com.smarthome.smartlinc;

import android.content.DialogInterface;

/**
 * Dialog click listener to dismiss dialog
 */
final class SceneDismissListener implements DialogInterface.OnClickListener {

	/**
	 * Constructs a new listener for the config scene screen
	 */
	SceneDismissListener(WizardConfigScene editor) {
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

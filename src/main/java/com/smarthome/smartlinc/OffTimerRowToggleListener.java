package com.smarthome.smartlinc;

import android.view.View;

/**
 * Toggles the off timer row visibility, closing the on timer row
 */
final class OffTimerRowToggleListener implements android.view.View.OnClickListener {

	/**
	 * Constructs a new listener for the config scene screen
	 */
	OffTimerRowToggleListener(WizardConfigScene editor) {
		this.editor = editor;
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public final void onClick(View v) {
		if (editor.offTimerRow.isShown()) {
			editor.offTimerRow.setVisibility(View.GONE);
		} else {
			editor.offTimerRow.setVisibility(View.VISIBLE);
			if (editor.onTimerRow.isShown()) {
				editor.onTimerRow.setVisibility(View.GONE);
			}
		}
	}

	final WizardConfigScene editor;

}

package com.smarthome.smartlinc;

import android.view.View;

/**
 * Toggles the on timer row visibility, closing the off timer row
 */
final class OnTimerRowToggleListener implements android.view.View.OnClickListener {

	/**
	 * Constructs a new listener for the config scene screen
	 */
	OnTimerRowToggleListener(WizardConfigScene editor) {
		this.editor = editor;
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public final void onClick(View v) {
		if (editor.onTimerRow.isShown()) {
			editor.onTimerRow.setVisibility(View.GONE);
		} else {
			editor.onTimerRow.setVisibility(View.VISIBLE);
			if (editor.offTimerRow.isShown()) {
				editor.offTimerRow.setVisibility(View.GONE);
			}
		}
	}

	final WizardConfigScene editor;

}

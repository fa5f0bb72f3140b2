package com.smarthome.smartlinc;

import android.view.View;

/**
 * Toggles the off timer row visibility, closing the on timer row
 */
final class OffTimerRowToggleListener implements android.view.View.OnClickListener {

	/**
	 * Constructs a new listener for the config scene screen
	 */
	OffTimerRowToggleListener(WizardConfigScene scene) {
		this.scene = scene;
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public final void onClick(View v) {
		if (scene.offTimerRow.isShown()) {
			scene.offTimerRow.setVisibility(View.GONE);
		} else {
			scene.offTimerRow.setVisibility(View.VISIBLE);
			if (scene.onTimerRow.isShown()) {
				scene.onTimerRow.setVisibility(View.GONE);
			}
		}
	}

	final WizardConfigScene scene;

}

package com.smarthome.smartlinc;

import android.view.View;

/**
 * Toggles the on timer row visibility, closing the off timer row
 */
final class OnTimerRowToggleListener implements android.view.View.OnClickListener {

	/**
	 * Constructs a new listener for the config scene screen
	 */
	OnTimerRowToggleListener(WizardConfigScene scene) {
		this.scene = scene;
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public final void onClick(View v) {
		if (scene.onTimerRow.isShown()) {
			scene.onTimerRow.setVisibility(View.GONE);
		} else {
			scene.onTimerRow.setVisibility(View.VISIBLE);
			if (scene.offTimerRow.isShown()) {
				scene.offTimerRow.setVisibility(View.GONE);
			}
		}
	}

	final WizardConfigScene scene;

}

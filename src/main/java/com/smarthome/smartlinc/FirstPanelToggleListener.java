package com.smarthome.smartlinc;

import android.view.View;

/**
 * Toggles timer selection panel 1 visibility
 */
final class FirstPanelToggleListener implements android.view.View.OnClickListener {

	/**
	 * Constructs a new listener for the config scene screen
	 */
	FirstPanelToggleListener(WizardConfigScene scene) {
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

package com.smarthome.smartlinc;

import android.view.View;

/**
 * Toggles timer selection panel 2 visibility
 */
final class SecondPanelToggleListener implements android.view.View.OnClickListener {

	/**
	 * Constructs a new listener for the config scene screen
	 */
	SecondPanelToggleListener(WizardConfigScene scene) {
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

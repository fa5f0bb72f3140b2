package com.smarthome.smartlinc;

import android.view.View;

/**
 * Clicking enable checkbox
 */
final class SceneEnableClickListener implements android.view.View.OnClickListener {

	/**
	 * Constructs a new listener for the config scene screen
	 */
	SceneEnableClickListener(WizardConfigScene scene) {
		this.scene = scene;
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public final void onClick(View v) {
		scene.statusIid.setEnabled(scene.statusCheck.isChecked());
		scene.updateDirtyState();
	}

	final WizardConfigScene scene;

}

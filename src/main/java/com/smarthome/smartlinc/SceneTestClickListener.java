package com.smarthome.smartlinc;

import android.view.View;

import com.smarthome.core.Command;

/**
 * Clicking scene test buttons
 */
final class SceneTestClickListener implements android.view.View.OnClickListener {

	/**
	 * Constructs a new listener for the config scene screen
	 */
	 SceneTestClickListener(WizardConfigScene scene) {
		this.scene = scene;
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public final void onClick(View v) {
		Command ctag = (Command) v.getTag();
		if (ctag != null && scene.installation != null &&
				scene.scene != null) {
			(new Thread(new SceneTestRunnable(this, ctag))).start();
		}
	}

	final WizardConfigScene scene;

}

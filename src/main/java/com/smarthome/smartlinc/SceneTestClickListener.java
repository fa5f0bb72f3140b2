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
	 SceneTestClickListener(WizardConfigScene editor) {
		this.editor = editor;
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public final void onClick(View v) {
		Command ctag = (Command) v.getTag();
		if (ctag != null && editor.installation != null &&
				editor.scene != null) {
			(new Thread(new SceneTestRunnable(this, ctag))).start();
		}
	}

	final WizardConfigScene editor;

}

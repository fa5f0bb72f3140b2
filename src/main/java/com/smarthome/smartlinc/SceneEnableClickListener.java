package com.smarthome.smartlinc;

import android.view.View;

/**
 * Clicking enable checkbox
 */
final class SceneEnableClickListener implements android.view.View.OnClickListener {

	/**
	 * Constructs a new listener for the config scene screen
	 */
	SceneEnableClickListener(WizardConfigScene editor) {
		this.editor = editor;
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public final void onClick(View v) {
		editor.statusIid.setEnabled(editor.statusCheck.isChecked());
		editor.updateDirtyState();
	}

	final WizardConfigScene editor;

}

/*
 * Opens the scene unlink screen for the current scene, passing the SmartLinc id, a group number
 * and the scene's status address.
 */
package com.smarthome.smartlinc;

import android.content.Intent;
import android.view.View;

/**
 * Unlink scene click
 */
final class SceneUnlinkClickListener implements android.view.View.OnClickListener {

	/**
	 * Constructs a new listener for the config scene screen
	 */
	SceneUnlinkClickListener(WizardConfigScene editor) {
		this.editor = editor;
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public final void onClick(View v) {
		Intent sceneIntent = new Intent(editor, WizardConfigSceneUnlink.class);

		// Each room spans sixteen groups: scene type 3 in room 2 gives group 3 + 2 * 16 = 35.
		int groupNumber = (editor.scene.getType() + (editor.roomIndex * 16));

		sceneIntent.putExtra("sliid", editor.installation.getInsteonId());
		sceneIntent.putExtra("group", groupNumber);
		sceneIntent.putExtra("statusid", editor.scene.getAddress());

		editor.startActivityForResult(sceneIntent, 0);
	}

	final WizardConfigScene editor;

}

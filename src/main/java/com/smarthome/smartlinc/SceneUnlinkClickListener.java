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
	SceneUnlinkClickListener(WizardConfigScene scene) {
		this.scene = scene;
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public final void onClick(View v) {
		Intent sceneIntent = new Intent(scene, WizardConfigSceneUnlink.class);

		// Each page spans 16 groups. For example, offset 3 on page 2 gives group 35.
		int groupNumber = (scene.scene.getType() + (scene.roomIndex * 16));

		sceneIntent.putExtra("sliid", scene.installation.getInsteonId());
		sceneIntent.putExtra("group", groupNumber);
		sceneIntent.putExtra("statusid", scene.scene.getAddress());

		scene.startActivityForResult(sceneIntent, 0);
	}

	final WizardConfigScene scene;

}

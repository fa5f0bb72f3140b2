package com.smarthome.smartlinc;

import android.content.Intent;
import android.view.View;

final class LaunchLinkClickListener implements View.OnClickListener {
	final WizardConfigScene scene;

	LaunchLinkClickListener(WizardConfigScene scene) {
		this.scene = scene;
	}

	/**
	 * Opens the link screen for this scene with request code 0.
	 */
	public final void onClick(View v) {
		Intent intent = new Intent(this.scene, WizardConfigSceneLink.class);
		// Group number example: room index 2 and scene id 3 give 16*2+3 = 35.
		int group = 16 * this.scene.roomIndex + this.scene.scene.getType();
		intent.putExtra("sliid", this.scene.installation.getInsteonId());
		intent.putExtra("group", group);
		this.scene.startActivityForResult(intent, 0);
	}
}

/*
 * Opens the single-link screen and waits for its result, passing the hub's ID as "sliid" and a
 * group number built from the room and the scene.
 */
package com.smarthome.smartlinc;

import android.content.Intent;
import android.view.View;

final class LaunchLinkClickListener implements View.OnClickListener {
	final WizardConfigScene editor;

	LaunchLinkClickListener(WizardConfigScene editor) {
		this.editor = editor;
	}

	public final void onClick(View v) {
		Intent intent = new Intent(this.editor, WizardConfigSceneLink.class);
		// Example: roomIndex 2 and scene type 3 give group 16*2+3 = 35, the same formula
		// SaveDataTask uses.
		int group = 16 * this.editor.roomIndex + this.editor.scene.getType();
		intent.putExtra("sliid", this.editor.installation.getInsteonId());
		intent.putExtra("group", group);
		this.editor.startActivityForResult(intent, 0);
	}
}

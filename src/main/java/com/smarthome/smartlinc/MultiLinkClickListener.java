/*
 * Opens the multi-link screen and waits for its result, passing the hub's ID as "sliid" and this
 * screen's group unchanged, so the devices linked there join the same group.
 */
package com.smarthome.smartlinc;

import android.content.Intent;
import android.view.View;

final class MultiLinkClickListener implements View.OnClickListener {
	final WizardConfigSceneLink link;

	MultiLinkClickListener(WizardConfigSceneLink link) {
		this.link = link;
	}

	public final void onClick(View v) {
		Intent intent = new Intent(this.link,
				WizardConfigSceneMultiLink.class);
		intent.putExtra("sliid", this.link.installation.getInsteonId());
		intent.putExtra("group", this.link.group);
		this.link.startActivityForResult(intent, 0);
	}
}

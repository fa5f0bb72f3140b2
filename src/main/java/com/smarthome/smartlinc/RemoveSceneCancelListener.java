/*
 * Only dismisses the dialog it is attached to, leaving the room and its scenes unchanged.
 */
package com.smarthome.smartlinc;

import android.content.DialogInterface;

final class RemoveSceneCancelListener  implements android.content.DialogInterface.OnClickListener {
	final RoomActivity roomActivity;

	RemoveSceneCancelListener(RoomActivity activity) {
		roomActivity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
};

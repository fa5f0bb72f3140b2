package com.smarthome.smartlinc;

import android.content.DialogInterface;

/**
 * Only closes the dialog; roomActivity is not used.
 */
final class RoomMessageDismissListener  implements android.content.DialogInterface.OnClickListener {
	final RoomActivity roomActivity;

	RoomMessageDismissListener(RoomActivity activity) {
		roomActivity = activity;
	}

	public void onClick(DialogInterface dialog, int which)  {
		dialog.dismiss();
	}
};

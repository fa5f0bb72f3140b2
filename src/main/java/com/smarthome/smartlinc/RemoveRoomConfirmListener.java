package com.smarthome.smartlinc;

import android.content.DialogInterface;

final class RemoveRoomConfirmListener implements DialogInterface.OnClickListener {
	final HomeActivity activity;
	private final int roomIndex;

	/**
	 * Removes the confirmed room with a new task, since an AsyncTask instance runs only once.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		this.activity.removeRoomTask = new RemoveRoomTask(this.activity);
		this.activity.removeRoomTask.execute(new Integer[] { Integer.valueOf(this.roomIndex) });
	}

	RemoveRoomConfirmListener(HomeActivity activity, int roomIndex) {
		this.activity = activity;
		this.roomIndex = roomIndex;
	}
}

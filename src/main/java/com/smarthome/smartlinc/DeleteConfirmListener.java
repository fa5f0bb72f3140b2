package com.smarthome.smartlinc;

import android.content.DialogInterface;

/**
 * Confirmation listener for room deletion
 */
final class DeleteConfirmListener implements DialogInterface.OnClickListener {

	/**
	 * Constructs a new listener for the WizardConfigRooms screen
	 */
	DeleteConfirmListener(WizardConfigRooms rooms, int roomIndex) {
		this.rooms = rooms;
		this.roomIndex = roomIndex;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	public final void onClick(DialogInterface dialog, int which) {
		// The task is kept on rooms. roomIndex is passed on as the adapter position that the task
		// deletes.
		dialog.dismiss();
		rooms.deleteTask = new DeleteRoomTask(rooms);
		rooms.deleteTask.execute(new Integer[]{Integer.valueOf(roomIndex)});
	}

	final WizardConfigRooms rooms;
	private final int roomIndex;

}

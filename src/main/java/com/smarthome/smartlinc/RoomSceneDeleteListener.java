package com.smarthome.smartlinc;

import android.content.DialogInterface;

final class RoomSceneDeleteListener implements android.content.DialogInterface.OnClickListener
{
	final RoomActivity roomActivity;
	
	private final int sceneId;

	RoomSceneDeleteListener(RoomActivity activity, int sceneId)
	{
		roomActivity = activity;
		this.sceneId = sceneId;
	}

	/**
	 * Closes the confirmation, then starts a RemoveSceneTask with sceneId as its only parameter,
	 * replacing roomActivity.saveSceneTask.
	 */
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		
        roomActivity.saveSceneTask = new RemoveSceneTask(roomActivity);
        roomActivity.saveSceneTask.execute(new Integer[]{sceneId});
	}
};

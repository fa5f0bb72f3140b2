/*
 * Deletes a room off the UI thread: onPreExecute shows a progress dialog and fixes the screen
 * orientation, deleteRoom blanks the room's name, uploads the room names, removes the room from
 * the SmartLinc and saves it, and onPostExecute restores the orientation and either shows the
 * error or refreshes the list.
 */
package com.smarthome.smartlinc;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

/**
 * Removes a room from the local data store and SmartLinc
 */
final class DeleteRoomTask extends AsyncTask {

	DeleteRoomTask(WizardConfigRooms rooms) {
		super();
		this.rooms = rooms;
	}

	protected final Object doInBackground(Object... params) {
		return deleteRoom((Integer[]) params);
	}

	protected final void onPostExecute(Object inResult) {
		final SmartLincException error = (SmartLincException) inResult;

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		
		// Undoes the orientation lock set in onPreExecute.
		rooms.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); 

		if (error != null && error.getErrorType() != ErrorCode.None) {
			WizardConfigRooms.showError(rooms, error.getErrorType());
		} else {
			// deleteRoom already took the room out of smartLinc's list, which the adapter shows.
			rooms.adapter.notifyDataSetChanged();
		}
	}

	protected final void onPreExecute() {
		progressDialog = new ProgressDialog(rooms);
		progressDialog.show();
		TextView messageText = (TextView) progressDialog.findViewById(android.R.id.message);
		if (messageText != null) {
			messageText.setTextSize(18.0f);
		}
		progressDialog.setMessage("Saving data");
		
		UiHelper.setOrientationFromConfig(rooms);
	}

	/**
	 * Performs the actual delete of the room
	 * @return SmartLincException if error
	 */
	private SmartLincException deleteRoom(Integer ... params) {
		SmartLincException inError = null;
		
		try {
			// params[0] is used as a position in the adapter, not as a room type.
			position = params[0];
			SmartLincManager smartManager = SmartLincApplication.getManager();
			Room rm = (Room) rooms.adapter.getItem(position);
			if (rm != null) {
				// If the upload throws, the catch skips removeRoom and the save, which leaves the
				// room in the list with its name already blanked.
				rm.setName("");
				SmartLincManager.uploadRoomNames(rooms.smartLinc);
				rooms.smartLinc.removeRoom(rm.getType());
				smartManager.saveSmartLinc(rooms.smartLinc.getInsteonId(), true);
			}
		} catch (SmartLincException ex) {
			inError = ex;
			Log.e("Home.SaveRoom", inError.toString());
		}

		return inError;
	}

	private int position;
	private ProgressDialog progressDialog;
	final WizardConfigRooms rooms;

}

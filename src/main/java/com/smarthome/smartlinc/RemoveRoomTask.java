/*
 * Removes one room, given by id, off the UI thread. onPreExecute shows a progress dialog and fixes
 * the screen orientation, and removeRoom works on activity.currentHome, noting whether the room
 * held the thermostat. onPostExecute releases the orientation, then either shows the error or
 * updates the temperature item and deletes the list row at activity.selectedIndex.
 */
package com.smarthome.smartlinc;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

/**
 * Clears a room's name on the hub, then drops the room locally. Returns null, or the SmartLincException
 * on failure.
 */
final class RemoveRoomTask extends AsyncTask<Integer, Integer, SmartLincException> {
		private ProgressDialog progressDialog;
		private boolean thermostatRoomRemoved = false;
		final HomeActivity activity;
		
		RemoveRoomTask(HomeActivity activity) {
			this.activity = activity;
		}
		
		@Override
		protected SmartLincException doInBackground(Integer... ids) {
			return removeRoom(ids);
		}
		
		@Override
		protected void onPostExecute(SmartLincException result) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// SCREEN_ORIENTATION_UNSPECIFIED releases the orientation set in onPreExecute.
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			
			// A null result, or an exception whose type is None, counts as success.
			if (result != null && result.getErrorType() != ErrorCode.None) {
				HomeActivity.showErrorDialog(activity, result.getErrorType());
			} else {
				if (thermostatRoomRemoved && activity.temperatureItem != null) {
					activity.temperatureItem.setTitle(" ");
					activity.invalidateOptionsMenu();
				}
				
				// The row is removed by selectedIndex, not by room id, so selectedIndex must still
				// point at that room's row; this also runs when no room matched the id.
				activity.adapter.removeAt(activity.selectedIndex);
				activity.adapter.notifyDataSetChanged();
			}
		}
		
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(activity);
			progressDialog.show();
			TextView tv = (TextView) progressDialog.findViewById(android.R.id.message);
			if (tv != null) {
				tv.setTextSize(18.0f);
			}
			progressDialog.setMessage("Saving data");
			
			UiHelper.setOrientationFromConfig(activity);
		}
		
		private SmartLincException removeRoom(Integer... ids) {
			SmartLincException error = null;
			
			try {
				Room room = activity.currentHome.findRoom(ids[0]);
				if (room != null) {
					// Set on the worker thread and read in onPostExecute to reset the temperature
					// item.
					thermostatRoomRemoved = room.isThermostatRoom();
					room.setName("");
					// If the upload throws, the room keeps its blank name locally but is neither
					// removed nor saved, and its row stays in the list.
					SmartLincManager.uploadRoomNames(activity.currentHome);
					activity.currentHome.removeRoom(room.getType());
					activity.homeRepository.saveSmartLinc(activity.currentHome.getInsteonId(), true);
				}
			} catch (SmartLincException e) {
				error = e;
				Log.e("Home.SaveRoom", error.toString());
			}
			
			return error;
		}
	}

package com.smarthome.smartlinc;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.TextView;

import com.smarthome.core.ThermostatState;

/**
 * Saves room name, webcam and thermostat info to local data store and SmartLinc
 */
final class SaveRoomTask extends AsyncTask {

	private ProgressDialog progressDialog;

	SaveRoomTask(WizardConfigRoom room) {
		super();
		this.room = room;
	}

	/**
	 * Applies the edited name, webcam and thermostat values to the stored room and uploads only
	 * the parts that changed. Returns the caught SmartLincException, or null on success.
	 */
	private SmartLincException saveRoom() {
		SmartLincException inError = null;
		
		try {
			SmartLincManager smartManager = SmartLincApplication.getManager();
			SmartLinc sl = smartManager.getSmartLinc(room.smartLincId);

			boolean uploadNames = false;
			boolean webcamUpdated = false;
			boolean thermoNewlySet = false;
			boolean thermoNeedsSetup = false;

			/* see if room already exists */
			Room rm = sl.findRoom(room.roomIndex);
			// A room that is not yet known is created with the edited name, so the room names have
			// to be uploaded.
			if (rm == null) {
				rm = new Room(room.roomConfig[0], room.roomIndex, -1);
				sl.addRoom(rm);
				uploadNames = true;
			} else {
				if (!rm.getName().equals(room.roomConfig[0])) {
					rm.setName(room.roomConfig[0]);
					uploadNames = true;
				}
			}

			// When no Tiny URL exists, the raw camera address is used in its place.
			if (room.urlShort.length() == 0) room.urlShort = room.roomConfig[1];
        		
			if (!rm.getUrl().equals(room.roomConfig[1]) || 
					!rm.getShortUrl().equals(room.urlShort) ||
					!rm.getUrlUser().equals(room.urlUser) ||
					!rm.getUrlPassword().equals(room.urlPass)) {
				rm.setInfo(room.roomConfig[1], room.urlShort, room.urlUser, room.urlPass);
				webcamUpdated = true;
			}

			Room thermostat = null;
			ThermostatState currentController = null;
			ThermostatState newController = null;

			/* room type 15 is the thermostat room */
			if (rm.getType() == 15) {
				currentController = rm.getController();
				if (currentController != null) {
					newController = currentController;
					if (!newController.getDeviceId().equals(room.roomConfig[2])) {
						thermoNewlySet = true;
					}
				}
			} else {
				if (room.roomConfig[2].length() > 0) {
					/* see if thermostat room already exists */
					thermostat = sl.findRoom(15);
					if (thermostat == null) {
						thermostat = new Room("Thermostat", 15, -1);
						sl.addRoom(thermostat);
						uploadNames = true;
					}
					// A thermostat room whose controller device id is not six characters long is
					// treated as not yet set up.
					if (thermostat.getControllerDeviceId().length() != 6) {
						thermoNeedsSetup = true;
					}
				}
			}

			if (room.roomConfig[2].length() > 0) {
				int thermostatStatus = rm.getControllerFlags();
				// Bit 0 of the status holds humidity. The 0xfffe mask clears bit 0 and also
				// every bit above 15.
				if (room.humidity) {
					thermostatStatus |= 0x01;
				} else {
					thermostatStatus &= 0xfffe;
				}

				// Reuses a thermostat already registered under this id, and creates one otherwise.
				newController = sl.findThermostat(room.roomConfig[2]);
				if (newController == null) {
					newController = new ThermostatState();
				}
				newController.setDeviceId(room.roomConfig[2]);
				newController.setFlags(thermostatStatus);
				rm.setController(newController);
				if (thermoNeedsSetup && thermostat != null) {
					thermostat.setController(newController);
					thermoNewlySet = true;
				}
				sl.addThermostat(newController);
			} else {
				// An emptied id removes the room's thermostat from the SmartLinc and disconnects
				// it.
				if (rm.hasController()) {
					currentController = rm.getController();
					sl.removeThermostat(currentController.getDeviceId());
					rm.clearController();
				}
			}

			// Any upload that throws jumps to the catch, so wakeTemperatureQuery runs only after every
			// requested upload has succeeded.
			smartManager.saveSmartLinc(sl.getInsteonId(), true);
			
			if (uploadNames) {
				SmartLincManager.uploadRoomNames(sl);
			}

			if (webcamUpdated) {
				SmartLincManager.setRoomUrl(sl, rm.getType());
			}

			if (thermoNewlySet) {
				SmartLincManager.setThermostatId(sl);
			}

			smartManager.wakeTemperatureQuery();
		} catch (SmartLincException ex) {
			inError = ex;
		}

		return inError;
	}

	protected final Object doInBackground(Object... params) {
		return saveRoom();
	}

	protected final void onPostExecute(Object inResult) {
		SmartLincException error = (SmartLincException) inResult;

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		// An exception whose type is ErrorCode.None counts as success.
		if (error != null && error.getErrorType() != ErrorCode.None) {
			WizardConfigRoom.showError(room, error.getErrorType());
		} else {
			room.setResult(1);
			room.finish();
		}
	}

	/**
	 * The dialog is shown before the lookup because its message view exists only once the dialog
	 * has been shown.
	 */
	protected final void onPreExecute() {
		progressDialog = new ProgressDialog(room);
		progressDialog.show();
		TextView messageText = (TextView) progressDialog.findViewById(android.R.id.message);
		if (messageText != null) {
			messageText.setTextSize(18.0f);
		}
		progressDialog.setMessage("Saving data");
	}

	private final WizardConfigRoom room;
}

/*
 * Maps the first three rows of the room list to the name, webcam and thermostat editor screens,
 * passing each its current values and starting it for a result.
 */
package com.smarthome.smartlinc;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class RoomItemClickListener implements AdapterView.OnItemClickListener {
	
	final WizardConfigRoom room;
	
	RoomItemClickListener(final WizardConfigRoom wizardConfigRoom) {
		room = wizardConfigRoom;
	}
	
	@Override
	public final void onItemClick(final AdapterView a, final View v, final int position, final long id) {
		
		// Positions 0, 1 and 2 start their editor with request codes 1, 2 and 3; any other
		// position is ignored.
		switch (position) {
		
		case 0: // Name.
		{
			final Intent intent = new Intent(room, WizardConfigRoomName.class);
			intent.putExtra("name", room.roomConfig[0]);
			room.startActivityForResult(intent, 1);
			break;
		}
		
		case 1: // Webcam.
		{
			final Intent intent = new Intent(room, WizardConfigRoomWebcam.class);
			// Besides the URL from roomConfig[1], the webcam editor gets the room's stored user
			// and password.
			intent.putExtra("url", room.roomConfig[1]);
			intent.putExtra("user", room.urlUser);
			intent.putExtra("pass", room.urlPass);
			room.startActivityForResult(intent, 2);
			break;
		}
		
		case 2: // Thermostat.
		{
			final Intent intent = new Intent(room, WizardConfigRoomThermostat.class);
			// The thermostat editor gets roomConfig[2] under the key iid plus the room's humidity
			// value.
			intent.putExtra("iid", room.roomConfig[2]);
			intent.putExtra("humid", room.humidity);
			room.startActivityForResult(intent, 3);
			break;
		}
		
		default: break;
		}
	}
}

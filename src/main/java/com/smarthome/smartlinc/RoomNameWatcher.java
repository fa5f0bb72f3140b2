package com.smarthome.smartlinc;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Controls enabling of Done menu item in room name subscreen
 */
final class RoomNameWatcher implements TextWatcher {

	RoomNameWatcher(WizardConfigRoomName roomName) {
		this.roomName = roomName;
	}

	/*
	 * (non-Javadoc)
	 * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
	 */
	public final void afterTextChanged(Editable s) {
		if (roomName.menu != null) {
			android.support.v4.view.MenuItem item = roomName.menu.findItem(R.id.menuItemDone);
			if (item != null) {
				item.setVisible(roomName.roomName.getText().toString().length() > 0);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
	 */
	public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

	/*
	 * (non-Javadoc)
	 * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
	 */
	public void onTextChanged(CharSequence s, int start, int before, int count) { }
	
	final WizardConfigRoomName roomName;

}

/*
 * Handles taps on the room list: a tap while a delete button is showing hides it and clears the
 * selection; otherwise a fling shows that row's delete button, and a plain tap opens the room
 * editor.
 */
package com.smarthome.smartlinc;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Item click listener for room list
 */
final class RoomsItemClickListener implements AdapterView.OnItemClickListener {

	/**
	 * Constructs a new listener for the WizardConfigRooms screen
	 */
	RoomsItemClickListener(WizardConfigRooms rooms) {
		this.rooms = rooms;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	public final void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		if (rooms.actionButton != null) {
			rooms.actionButton.setVisibility(View.GONE);
			rooms.actionButton = null;
			rooms.selectedPosition = -1;
		} else {
			RoomRowHolder holder = (RoomRowHolder) view.getTag();
			if (holder != null && rooms.flingDetector.isFlinged()) {
				holder.deleteButton.setVisibility(View.VISIBLE);
				// RoomDeleteClickListener reads actionButton and selectedPosition when the delete
				// button is tapped.
				rooms.actionButton = holder.deleteButton;
				rooms.selectedPosition = pos;
			} else {
				/* get room to edit */
				Room room = (Room) rooms.adapter.getItem(pos);
				if (room != null) {
					Intent intent = new Intent(rooms, WizardConfigRoom.class);
					// The editor gets the room's type as roomindex, not its list position, along
					// with the SmartLinc's Insteon id.
					intent.putExtra("roomindex", room.getType());
					intent.putExtra("sliid", rooms.smartLinc.getInsteonId());
					rooms.startActivityForResult(intent, 0);
				}
			}
		}
	}

	final WizardConfigRooms rooms;

}

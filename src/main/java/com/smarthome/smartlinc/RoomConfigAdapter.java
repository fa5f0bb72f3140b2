package com.smarthome.smartlinc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * ArrayAdapter to show the configuration rows of a room
 */
final class RoomConfigAdapter extends ArrayAdapter {
	
	/**
	 * Creates a new ArrayAdapter for displaying the room configuration rows
	 * @param context App context
	 * @param list List to display
	 */
	public RoomConfigAdapter(WizardConfigRoom room, Context context, String[] list) {
		// The row count comes from list, but getView indexes room.roomConfig by position, so
		// roomConfig needs at least as many entries as list.
		super(context, R.layout.row_room_config, list);
		this.room = room;
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		// Inflates only when no recycled row is passed in; a recycled row is reused as it is.
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.row_room_config, null);
		}

		TextView label = (TextView) rowView.findViewById(R.id.roomConfigLabel);
		TextView value = (TextView) rowView.findViewById(R.id.roomConfigValue);

		// A row with a value shows the edit icon and an empty row shows the add icon.
		label.setCompoundDrawablesWithIntrinsicBounds(
				room.roomConfig[position].length() > 0 ? R.drawable.edit_button : R.drawable.add_button, 
				0, 0, 0);

		switch(position) {
		
			case 0:
				/* name */
				label.setText(room.getString(R.string.lblName));
				if (room.roomConfig[0].length() > 0) {
					value.setText(room.roomConfig[0]);
				} else {
					value.setText(room.getString(R.string.add));
				}
				break;
				
			case 1:
				/* camera */
				label.setText(room.getString(R.string.lblCamera));
				if (room.roomConfig[1].length() > 0) {
					value.setText(room.roomConfig[1]);
				} else {
					value.setText(room.getString(R.string.add));
				}
				break;

			case 2:
				/* thermostat */
				label.setText(room.getString(R.string.lblThermoId));
				if (room.roomConfig[2].length() > 0) {
					// A six-character thermostat id is shown in dotted pairs. For example,
					// "1A2B3C" becomes "1A.2B.3C"; the second insert is at 5 because the first dot
					// has already shifted the text. Ids of any other length are shown unchanged.
					if (room.roomConfig[2].length() == 6) {
						StringBuffer formatted = new StringBuffer(room.roomConfig[2]);
						formatted.insert(2, '.');
						formatted.insert(5, '.');
						value.setText(formatted.toString());
					} else {
						value.setText(room.roomConfig[2]);
					}
				} else {
					value.setText(room.getString(R.string.add));
				}
				break;
		}

		return rowView;
	}

	private LayoutInflater inflater;
	final WizardConfigRoom room;
}

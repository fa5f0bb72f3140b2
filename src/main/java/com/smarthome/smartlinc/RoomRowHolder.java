/*
 * Holds a room row's label and delete button, kept as the row view's tag to skip repeated lookups.
 */
package com.smarthome.smartlinc;

import android.widget.Button;
import android.widget.TextView;

/**
 * Row data for customized list
 */
final class RoomRowHolder {
	public TextView label = null;
	public Button deleteButton = null;

	public RoomRowHolder(final TextView label, final Button deleteButton) {
		this.label = label;
		this.deleteButton = deleteButton;
	}
}

/*
 * Routes taps on the info list to the owning activity. Only arrow rows count: their stored value
 * is parsed as an integer id, and ids 1 to 5 each call one reimport or edit method. Taps on info
 * rows, separator rows and unknown ids do nothing.
 */
package com.smarthome.smartlinc;

import android.view.View;
import android.widget.AdapterView;

final class InfoItemClickListener implements AdapterView.OnItemClickListener
{
	final SmartLincInfoActivity activity;
	
	InfoItemClickListener(SmartLincInfoActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long rowId)
	{
		// Only arrow rows carry an action id as their value
		if (activity.adapter.getItemViewType(position) == 2)
		{
			// Throws NumberFormatException if an arrow row was added with a value that is not a
			// number.
			final int id = Integer.parseInt(activity.adapter.getPair(position).getValue());
			switch (id)
			{	
				case 1:
					activity.reimportSmartLinc();
					break;
				case 2:
					activity.editDateTime();
					break;
				case 3:
					activity.editHouseName();
					break;
				case 4:
					activity.editRooms();
					break;
				case 5:
					activity.editScenes();
					break;
				default:
					break;
			}
		}
	}	
}

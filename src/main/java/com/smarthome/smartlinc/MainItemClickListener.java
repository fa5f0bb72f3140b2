/*
 * Opens the home for a tapped row: reads column 1 of the row's Cursor as the home id and passes it
 * to MainActivity.launchHome; a null row does nothing.
 */
package com.smarthome.smartlinc;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

final class MainItemClickListener implements android.widget.AdapterView.OnItemClickListener
{
	final MainActivity activity;

	MainItemClickListener(MainActivity activity) {
		this.activity = activity;
	}

	public void onItemClick(AdapterView parent, View view, final int position, long id)
	{
        Cursor item = (Cursor)(parent.getItemAtPosition(position));
        
        if(item != null)
        {
	    	final String homeId = item.getString(1);
	    	
	    	MainActivity.launchHome(activity, homeId);
		}
	}
}

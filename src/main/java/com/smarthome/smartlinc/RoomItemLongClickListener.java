/*
 * Handles long presses in the room list. Row 0 opens the room's webcam URL in a browser. Every
 * other row maps to adapter index position - 1 and opens the scene wizard to edit that scene.
 * Presses on the arrow row, the add row or a row with no scene return false, so they are not
 * consumed.
 */
package com.smarthome.smartlinc;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

final class RoomItemLongClickListener implements android.widget.AdapterView.OnItemLongClickListener
{
	final RoomActivity roomActivity;

	RoomItemLongClickListener(RoomActivity activity) {
		roomActivity = activity;
	}

	public boolean onItemLongClick(AdapterView parent, View view, final int position, long id)
	{
		boolean consumed = true;

		Room room = roomActivity.smartLinc.findRoom(roomActivity.roomIndex);

		if(position == 0)
		{
			String url = room.getUrl();

			// An empty URL opens nothing, but the press is still consumed because consumed starts
			// true.
			if(url.length() > 0)
			{
				Intent browserIntent = new Intent(Intent.ACTION_VIEW);

				browserIntent.setData(Uri.parse(url));
				roomActivity.startActivity(browserIntent);
			}
		}
		else
		{
	        // Note: if position is 0, it marks the room webcam.
			int index = position - 1;
	        
			// The indexes are compared after the shift; with addItemIndex 3, position 4 is the add
			// row and returns false.
			if((index != roomActivity.arrowItemIndex) && (index != roomActivity.addItemIndex))
			{
				Scene scene = roomActivity.adapter.getScene(index);
				
				if(scene != null)
				{
			    	Intent intent = new Intent(roomActivity, WizardConfigScene.class);
			    	intent.putExtra("scene", scene);
			    	intent.putExtra("roomindex", room.getType());
			    	intent.putExtra("sliid", roomActivity.smartLinc.getInsteonId());
			    	roomActivity.startActivityForResult(intent, 1);
				}
				else
				{
					consumed = false;
				}
			}
			else
			{
				consumed = false;
			}
		}
		
		return consumed;
	}
}

/*
 * Routes taps on group rows of the room's expandable scene list. Every tap first hides any delete
 * button an earlier fling left showing. The add row opens the scene wizard when a scene type is
 * free, a flinged row reveals its own delete button, and the arrow row opens the thermostat
 * screen. Other taps return false, so the list handles them itself.
 */
package com.smarthome.smartlinc;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

final class RoomGroupClickListener implements android.widget.ExpandableListView.OnGroupClickListener
{
	final RoomActivity roomActivity;

	RoomGroupClickListener(RoomActivity activity) {
		roomActivity = activity;
	}

	public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id)
	{
		boolean consumed = false;
		
        // Clearing the reference as well as hiding the button keeps at most one delete button
        // visible.
        if(roomActivity.deleteButton != null)
        {
        	roomActivity.deleteButton.setVisibility(View.GONE);
        	roomActivity.deleteButton = null;
        }

		if(groupPosition == roomActivity.addItemIndex)
		{
			// -1 means all 16 scene types are used; any other result is at least 1.
			int type = roomActivity.room.nextFreeSceneId();
			
			if(type >= 0)
			{
		    	Intent intent = new Intent(roomActivity, WizardConfigScene.class);
		    	intent.putExtra("roomindex", roomActivity.room.getType());
		    	intent.putExtra("sliid", roomActivity.smartLinc.getInsteonId());
		    	roomActivity.startActivityForResult(intent, 1);
			}
			else
			{
				String errorString = String.format(roomActivity.getString(R.string.errNoSceneAvail),
												   roomActivity.room.getName());

				RoomActivity.showMessageDialog(roomActivity, errorString);
			}
			
			consumed = true;
		}
		else if(roomActivity.flingDetector.isFlinged())
		{
        	// groupIndex records which row's delete button is showing; a normal tap resets it to
        	// -1.
        	roomActivity.groupIndex = groupPosition;
            
            Button deleteButton = (Button)view.findViewById(R.id.deleteScene);

            if(deleteButton != null)
            {
            	deleteButton.setVisibility(View.VISIBLE);
            	roomActivity.deleteButton = deleteButton;
            }

            consumed = true;
		}
		else
		{
            // The arrow row reads the controller's device id without a null check, so the room is
            // expected to have a controller when that row exists.
            roomActivity.groupIndex = -1;
            
			if(groupPosition == roomActivity.arrowItemIndex)
			{
		    	Intent intent = new Intent(roomActivity, ThermostatActivity.class);
		    	intent.putExtra("parent", roomActivity.room.getName());
		    	intent.putExtra("iid", roomActivity.room.getController().getDeviceId());
		    	intent.putExtra("roomindex", roomActivity.room.getType());
		    	intent.putExtra("sliid", roomActivity.smartLinc.getInsteonId());
		    	roomActivity.startActivity(intent);

				consumed = true;
			}
		}
		
		return consumed;
	}
}

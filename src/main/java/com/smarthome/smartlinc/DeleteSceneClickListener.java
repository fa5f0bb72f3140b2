/*
 * Handles the delete button on a scene row by hiding the activity's delete button, taking the
 * scene at the activity's selected groupIndex, and opening RoomActivity's remove-scene dialog for
 * it.
 */
package com.smarthome.smartlinc;

import android.util.Log;
import android.view.View;

final class DeleteSceneClickListener implements View.OnClickListener
{
    final SceneListAdapter adapter;
    
    DeleteSceneClickListener(SceneListAdapter adapter)
    {
        this.adapter = adapter;
    }
    
    public final void onClick(View v)
    {
    	Log.i("btnDelete", "onClick");
        if (adapter.activity.deleteButton != null)
            adapter.activity.deleteButton.setVisibility(View.GONE);
        
        // A scene must be selected
        if (adapter.activity.groupIndex >= 0)
        {
        	// Get scene
        	Scene scene = (Scene)(adapter.scenes.get(adapter.activity.groupIndex));
        	if(scene != null)
        	{
        		// Get scene name and address
        		String sceneName = scene.getName();
        		// The scene's type is what the dialog receives as the address.
        		int address = scene.getType();
        		
        		// Delete scene
        		RoomActivity.showRemoveSceneDialog(adapter.activity, sceneName, address);
        	}
        }
    }
}

package com.smarthome.smartlinc;

import android.view.View;

import com.smarthome.core.Command;

import java.util.Iterator;

/**
 * Sends On and Off commands for the scene whose type matches the button's tag.
 */
final class SceneControlClickListener implements View.OnClickListener
{
    final SceneListAdapter adapter;
    
    SceneControlClickListener(SceneListAdapter adapter)
    {
        this.adapter = adapter;
    }

    public final void onClick(View v)
    {
    	Object tag = v.getTag();
        if(tag != null)
        {
        	SceneCommandTask sceneCommand = null;
        	// Get tag for view which contains type for scene to send command to
        	Iterator iterator = this.adapter.scenes.iterator();
        	Scene scene = null;
        	// The tag was set from the scene type and is parsed back from its string form. The
        	// first scene with that type is used.
        	int tagType = Integer.parseInt(tag.toString());
        	while(iterator.hasNext())
        	{
        		// Find the scene that matches sceneType from tag
        		Scene currentScene = (Scene) iterator.next();
        		if(currentScene.getType() == tagType)
        		{
        			scene = currentScene;
        			break;
        		}
        	}
        	
        	// Determines whether to refresh the scene status after the command is sent
        	boolean updateStatus = false;
        	// Status is refreshed only for scenes flagged for status checks whose address has
        	// exactly 6 characters.
        	if(scene.isCheckStatus() && scene.getAddress().length() == 6)
        	{
        		updateStatus = true;
        	}
	        
	        int id = v.getId();
	        // Any other view id leaves sceneCommand null, so no command is sent.
	        switch(id)
	        {
	        case R.id.controlOn:
	        	sceneCommand = new SceneCommandTask(this.adapter, Command.TurnOn, this.adapter.activity.roomIndex, scene, updateStatus);
	        	
	        	// Play sound
	            if (adapter.activity.tapSound != null)
	                adapter.activity.tapSound.start();
	            
	            break;
	        case R.id.controlOff:
	        	sceneCommand = new SceneCommandTask(this.adapter, Command.TurnOff, this.adapter.activity.roomIndex, scene, updateStatus);
	        	
	        	// Play sound
	            if (adapter.activity.tapSound != null)
	                adapter.activity.tapSound.start();
	        	break;
	        }
	        
	        // Send the scene command
    		if(sceneCommand != null)
    		{
    				sceneCommand.execute();
    		}
        }
    }
}

package com.smarthome.smartlinc;

import android.view.MotionEvent;
import android.view.View;

import com.smarthome.core.Command;

import java.util.Iterator;

/**
 * Handles the Bright and Dim buttons. Press starts a command without a refresh; release sends
 * another that may refresh status.
 */
final class SceneControlTouchListener implements View.OnTouchListener
{
    final SceneListAdapter adapter;
    
    SceneControlTouchListener(SceneListAdapter adapter)
    {
        this.adapter = adapter;
    }

    public final boolean onTouch(View v, MotionEvent e)
    {
    	Object tag = v.getTag();
        if(tag != null)
        {
        	SceneCommandTask sceneCommand = null;
        	// Get tag for view which contains type for scene to send command to
        	Iterator iterator = this.adapter.scenes.iterator();
        	Scene scene = null;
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
	        
	        int id = v.getId();
	        // Only DOWN and UP send commands; moves and cancels send nothing.
	        switch(e.getAction()) {
	        // Mouse/Touch down starts command
	    	case MotionEvent.ACTION_DOWN:
	    		// Brighten on touch down
	    		if(id == R.id.controlBright)
	    		{
	    			// Play sound
		            if (adapter.activity.tapSound != null)
		                adapter.activity.tapSound.start();
		            
    				// No status refresh on press; a refresh can only follow release.
    				sceneCommand = new SceneCommandTask(this.adapter, Command.StartBright, this.adapter.activity.roomIndex, scene, false);
    			}
	    		else if(id == R.id.controlDim)
	    		{
	    			// Play sound
		            if (adapter.activity.tapSound != null)
		                adapter.activity.tapSound.start();
		            
	    			sceneCommand = new SceneCommandTask(this.adapter, Command.StartDim, this.adapter.activity.roomIndex, scene, false);
	    		}
	    		break;
	    	
	    	// Mouse/Touch up
	    	case MotionEvent.ACTION_UP:
	    		// Determines whether to refresh the scene status after the command is sent
	    		boolean updateStatus = false;
	    		if(scene.isCheckStatus() && scene.getAddress().length() == 6)
	    			updateStatus = true;
    			// Release sends the button's own command again, as the scene editor's test buttons do.
    			sceneCommand = new SceneCommandTask(this.adapter, id == R.id.controlBright ? Command.StartBright : Command.StartDim, this.adapter.activity.roomIndex, scene, updateStatus);
	    		break;
	        }
	        
	        // Send the scene command
    		if(sceneCommand != null)
    		{
    			sceneCommand.execute();
    		}
        }
        
        // The event is passed back to the view, so the button still shows its pressed state and
        // runs its own click handling.
        return v.onTouchEvent(e);
    }
}

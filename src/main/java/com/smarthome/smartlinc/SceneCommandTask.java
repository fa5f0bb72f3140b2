/*
 * Sends one scene command off the UI thread and can refresh that scene's status afterwards. With
 * refreshScene set, onPreExecute marks the scene as updating and redraws the list. doInBackground
 * sends the command through the activity's manager, logs an analytics event and waits a second.
 * With refreshScene set, onPostExecute then clears the scene's timestamp and starts a
 * SceneStatusTask.
 */
package com.smarthome.smartlinc;

import android.os.AsyncTask;
import android.util.Log;

import com.smarthome.core.Command;

import java.util.HashMap;
import java.util.Map;

final class SceneCommandTask extends AsyncTask<Void, Void, Boolean>
{
	final SceneListAdapter adapter;
	
    private Command command;
    private int roomId;
    private Scene scene;
	// Flag for determining if the scene status should be refreshed
    private boolean refreshScene = false;
    
    public SceneCommandTask(SceneListAdapter adapter, Command command, int roomId, Scene scene, boolean refreshScene)
    {
    	this.adapter = adapter;
    	this.command = command;
    	this.roomId = roomId;
    	this.scene = scene;
    	this.refreshScene = refreshScene;
    }
    
    private Boolean sendCommand()
    {
        boolean ok = false;
        
        try
        {
        	// If sendSceneCommand throws, ok stays false and the analytics event below is skipped;
        	// the exception is only logged.
        	ok = this.adapter.activity.manager.sendSceneCommand(this.adapter.activity.smartLinc.getInsteonId(), command, roomId, scene);           
            
            // Create Flurry analytics data
            Map analytics = new HashMap();
            analytics.put("command", command.getLabel());
            analytics.put("scene_name", this.scene.getName());
            com.flurry.android.FlurryAgent.logEvent("SmartLinc - Scene Controlled", analytics);
            
        }
        catch (SmartLincException e)
        {
            Log.e("ScenesActivity", e.toString());
        }
        
    	// Wait a second before returning
        try
        {
    		// The pause runs after failures too, and an interrupt just ends it early.
    		Thread.sleep(1000);
    	}
        catch (InterruptedException e)
        {
    	}
        
        return ok;
    }
    
	protected Boolean doInBackground(Void[] args)
	{
		return this.sendCommand();
	}
	
	/**
	 * The refresh runs whether or not the send succeeded, because the ok result is not read.
	 */
	protected final void onPostExecute(Boolean ok)
	{
		if (this.refreshScene)
		{
			this.scene.timestamp = 0L;

			// isJPEG is false when there is no connection.
			boolean isJPEG = adapter.activity.connection != null && adapter.activity.connection.getStreamType() == StreamType.Jpeg;
			new SceneStatusTask(adapter.activity, this.scene, false, isJPEG).execute();
		}
	}
	
	protected final void onPreExecute()
	{
		if (this.refreshScene)
		{
			this.scene.status = "--";
			this.scene.updating = true;
			adapter.activity.adapter.notifyDataSetInvalidated();
		}
	}
}

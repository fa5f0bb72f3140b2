/*
 * Background task that queries the on-level of scenes through roomActivity.manager and stores each
 * reply as the scene's status. onPreExecute, on the UI thread, chooses the scenes by setting their
 * enabled flag and resetting their status to "--". doInBackground queries only enabled scenes,
 * clears the flag, and publishes each reply so the adapter redraws. onPostExecute then starts the
 * video stream or reloads an HTML webcam. It covers either one targetScene or every scene in the
 * room.
 */
package com.smarthome.smartlinc;

import android.os.AsyncTask;

import com.flurry.android.FlurryAgent;
import com.smarthome.core.Command;
import com.smarthome.core.Message;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class SceneStatusTask extends AsyncTask
{
	final RoomActivity roomActivity;

	/**
	 * manual skips the three-minute age check and decides what onPostExecute reloads.
	 */
	private boolean manual = false;
	private boolean startWebcamTask = false;
	private Scene targetScene;
	
	public SceneStatusTask(RoomActivity activity, Scene targetScene, boolean manual, boolean startWebcamTask)
	{
		super();
		
		roomActivity = activity;
		this.targetScene = targetScene;
		this.manual = manual;
		this.startWebcamTask = startWebcamTask;
	}

	/**
	 * Logs an analytics event, then sends GetOnLevel to the scene's address through the SmartLinc
	 * with the activity's INSTEON id. Callers read acknowledged and response from the returned
	 * Message right after.
	 */
	private final Message querySceneStatus(Scene scene)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("query", "Status");
		params.put("scene_name", scene.getName());
		
		FlurryAgent.logEvent("SmartLinc - Scene Query", params);
		
		Message sceneMessage = new Message(Command.GetOnLevel, scene.getAddress(), "");

		roomActivity.manager.applyCommand(roomActivity.smartLinc.getInsteonId(), sceneMessage, true);
		
		return sceneMessage;
	}

	@Override
	protected Object doInBackground(Object... params)
	{
		if(this.targetScene != null)
		{
			if(this.targetScene.enabled)
			{
				Message stateMsg = querySceneStatus(this.targetScene);
				
				this.targetScene.enabled = false; 
				this.targetScene.updating = false;
				
				// Without an acknowledgement, status stays "--" and the timestamp is unchanged,
				// so the next automatic run retries.
				if(stateMsg.acknowledged)
				{
					this.targetScene.status = stateMsg.response;
					this.targetScene.timestamp = System.currentTimeMillis();
				}

				// publishProgress runs onProgressUpdate on the UI thread, which invalidates the
				// adapter, so each reply shows as it arrives rather than at the end.
				this.publishProgress(new Message[]{ stateMsg });
			}
		}
		else
		{
			for(Iterator it = roomActivity.room.scenes.iterator(); it.hasNext();)
			{
				Scene scene = (Scene)it.next();
				
				if(scene.enabled)
				{
					Message stateMsg = querySceneStatus(scene);
					
					scene.enabled = false; 
					
					if(stateMsg.acknowledged)
					{
						scene.status = stateMsg.response;
						scene.timestamp = System.currentTimeMillis();
					}

					this.publishProgress(new Message[]{ stateMsg });
				}
			}
		}

		return null;
	}

	protected void onProgressUpdate(Object... messages)
	{
		roomActivity.adapter.notifyDataSetInvalidated();
	}
	
	@Override
	protected void onPostExecute(Object result)
	{
		// startWebcamTask wins over manual; a manual refresh reloads the webcam page only when the
		// connection is an HTML stream.
		if(this.startWebcamTask)
		{
			roomActivity.startVideoStreamTask();
		}
		else if(this.manual)
		{
			if((roomActivity.connection != null) && (roomActivity.connection.getStreamType() == StreamType.Html))
			{
				roomActivity.webcamHtml.loadUrl(roomActivity.webcamUrl);
			}
		}
	}
	
	@Override
	protected void onPreExecute()
	{
		// One timestamp is taken, so every scene is aged against the same instant.
		long now = System.currentTimeMillis();

		if(this.targetScene == null)
		{
		    int count = 0;
		    
			for(Iterator it = roomActivity.room.scenes.iterator(); it.hasNext();)
			{
				Scene scene = (Scene)it.next();
				// Every flag is cleared first, so only scenes chosen in this pass are queried.
				scene.enabled = false;
		    	
				if(scene.isCheckStatus())
		    	{
		    		count++;

		    		// Scene status is refreshed at most every three minutes unless requested manually.
		    		if(this.manual || ((scene.timestamp + 180000L) < now))
			    	{
			    		scene.status = "--";
			    		scene.enabled = true;
					}
				}
		    }

		    // count is the number of scenes that allow status checks, including ones too recent to
		    // query.
		    Map<String, String> params = new HashMap<String, String>();
		    params.put("mode", this.manual ? "Manual" : "Automatic");
		    params.put("count", "" + count);
			
			FlurryAgent.logEvent("SmartLinc - Scene Query", params);
	    }
		else
		{
			this.targetScene.enabled = false;
			
    		// Example: with now = 500000 and timestamp = 400000, 400000 + 180000 = 580000 is not
    		// below now, so the scene is left alone unless manual.
    		if(this.manual || ((this.targetScene.timestamp + 180000L) < now))
    		{
    	    	if(this.targetScene.isCheckStatus())
		    	{
		    		this.targetScene.status = "--";
		    		this.targetScene.enabled = true;
    	    	}
    		}
		}
	    
		// Redrawing here shows the "--" placeholders before any query runs.
		roomActivity.adapter.notifyDataSetInvalidated();
	}
}

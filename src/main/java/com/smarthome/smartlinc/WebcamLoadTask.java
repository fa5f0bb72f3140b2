/*
 * Resolves the room's webcam URL and credentials into a video source in the background, storing it
 * in roomActivity.connection. onPostExecute then acts on the UI thread: it asks for credentials,
 * shows the error view, loads an HTML page or starts the video stream task. doInBackground returns
 * the caught SmartLincException or null, and onPostExecute branches on it.
 */
package com.smarthome.smartlinc;

import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;

final class WebcamLoadTask extends AsyncTask
{
	final RoomActivity roomActivity;

	WebcamLoadTask(RoomActivity activity)
	{
		super();
		
		roomActivity = activity;
	}

	@Override
	protected void onPreExecute()
	{
	}

	private SmartLincException loadWebcam()
	{
		SmartLincException result = null;

		try
		{
			roomActivity.connection = VideoSourceLoader.getSource(roomActivity.webcamUrl, roomActivity.webcamUser, roomActivity.webcamPassword);
		}
		catch(SmartLincException ex)
		{
			result = ex;
		}
		
		return result;
	}
	
	@Override
	protected Object doInBackground(Object... params)
	{
		return loadWebcam();
	}

	@Override
	protected void onPostExecute(Object result)
	{
		SmartLincException sle = (SmartLincException)result;
		
		// An exception with ErrorCode.None counts as success.
		if((sle != null) && (sle.getErrorType() != ErrorCode.None))
		{
			if(sle.getErrorType() == ErrorCode.Unauthorized)
			{
				// The prompt prefills the current webcam user, offers no save option and has no
				// expected password, so any entry goes to LoginResultListener.
				Dialog dlg = new LoginDialog(roomActivity, R.string.loginMessageWebcam, false, roomActivity.webcamUser, null, new LoginResultListener(roomActivity));
				dlg.show();
			}
			else
			{
				roomActivity.webcamImage.setVisibility(View.GONE);
				roomActivity.webcamProgress.setVisibility(View.GONE);
				roomActivity.webcamErrorMsg.setVisibility(View.VISIBLE);	        					
			}
		}
		else
		{
			// With no connection set, nothing more is shown.
			if(roomActivity.connection != null)
			{
				if(roomActivity.connection.getStreamType() == StreamType.Html)
				{
					roomActivity.webcamHtml.setWebViewClient(new RoomWebViewClient(roomActivity));
        	    	roomActivity.webcamHtml.loadUrl(roomActivity.webcamUrl);
				}
				else
				{
					roomActivity.startVideoStreamTask();
				}
			}
		}
	}
}

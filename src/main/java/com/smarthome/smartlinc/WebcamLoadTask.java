package com.smarthome.smartlinc;

import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;

/**
 * Resolves the webcam source in the background, then shows it, asks for a login, or shows the
 * error view.
 */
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

	/**
	 * Returns the thrown exception, or null on success.
	 */
	private SmartLincException loadWebcam()
	{
		SmartLincException result = null;

		try
		{
			roomActivity.videoSource = VideoSourceLoader.getSource(roomActivity.webcamUrl, roomActivity.webcamUser, roomActivity.webcamPassword);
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
		
		// An exception with ConnectResult.None counts as success.
		if((sle != null) && (sle.getErrorType() != ConnectResult.None))
		{
			if(sle.getErrorType() == ConnectResult.Unauthorized)
			{
				// The login gets no expected password, so any entry is accepted, and it offers no
				// save option.
				Dialog dlg = new LoginDialog(roomActivity, R.string.loginMessageWebcam, false, roomActivity.webcamUser, null, new LoginResultListener(roomActivity));
				dlg.show();
			}
			else
			{
				roomActivity.webcamView.setVisibility(View.GONE);
				roomActivity.progressView.setVisibility(View.GONE);
				roomActivity.errorView.setVisibility(View.VISIBLE);	        					
			}
		}
		else
		{
			if(roomActivity.videoSource != null)
			{
				if(roomActivity.videoSource.getAccount() == StreamType.Html)
				{
					roomActivity.webView.setWebViewClient(new RoomWebViewClient(roomActivity));
        	    	roomActivity.webView.loadUrl(roomActivity.webcamUrl);
				}
				else
				{
				    // An unfinished stream task is cancelled before its replacement starts, so
				    // only one runs.
				    if((roomActivity.videoStreamTask != null) && (roomActivity.videoStreamTask.getStatus() != AsyncTask.Status.FINISHED)) {
				    	roomActivity.videoStreamTask.cancel(true);
				    }
				    
					roomActivity.videoStreamTask = new VideoStreamTask(roomActivity);
					// The only parameter passed is a single null string.
					roomActivity.videoStreamTask.execute(new String[1]);
				}
			}
		}
	}
}

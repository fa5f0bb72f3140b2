package com.smarthome.smartlinc;

import android.os.AsyncTask;
import android.view.View;

/**
 * A tap on the webcam header reloads it: the source is looked up again when none was found,
 * a page is reloaded, and a new frame task starts unless one is still running.
 */
final class WebcamClickListener implements View.OnClickListener
{
	final RoomActivity roomActivity;

	WebcamClickListener(RoomActivity activity) {
		roomActivity = activity;
	}

	public void onClick(View v)
	{
		if (roomActivity.connection == null)
		{
			// A lookup still under way is left to finish.
			if (roomActivity.webcamLoadTask == null || roomActivity.webcamLoadTask.getStatus() == AsyncTask.Status.FINISHED)
			{
				roomActivity.webcamLoadTask = new WebcamLoadTask(roomActivity);
				roomActivity.webcamLoadTask.execute(new String[1]);
			}
		}
		else if (roomActivity.connection.getAccount() == StreamType.Html)
		{
			roomActivity.webcamHtml.loadUrl(roomActivity.webcamUrl);
		}
		else if (roomActivity.videoStreamTask == null || roomActivity.videoStreamTask.getStatus() == AsyncTask.Status.FINISHED)
		{
			roomActivity.videoStreamTask = new VideoStreamTask(roomActivity, (byte) 0);
			roomActivity.videoStreamTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[1]);
		}
	}
}

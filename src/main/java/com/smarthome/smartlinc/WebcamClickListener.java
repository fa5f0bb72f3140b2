package com.smarthome.smartlinc;

import android.view.View;

/**
 * A tap on the webcam header reloads it as the refresh menu does: the source is looked up again
 * when none was found, a page is reloaded, and otherwise a new frame task replaces the running one.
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
			roomActivity.webcamLoadTask = new WebcamLoadTask(roomActivity);
			roomActivity.webcamLoadTask.execute(new String[1]);
		}
		else if (roomActivity.connection.getStreamType() == StreamType.Html)
		{
			roomActivity.webcamHtml.loadUrl(roomActivity.webcamUrl);
		}
		else
		{
			roomActivity.startVideoStreamTask();
		}
	}
}

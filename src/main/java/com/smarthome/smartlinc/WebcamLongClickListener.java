/*
 * On a long press of the webcam image, opens the webcam setup wizard in save mode with the room's
 * URL and credentials, using request code 1. With no URL it opens nothing but still consumes the
 * press.
 */
package com.smarthome.smartlinc;

import android.content.Intent;
import android.util.Log;
import android.view.View;

final class WebcamLongClickListener implements android.view.View.OnLongClickListener
{
	final RoomActivity roomActivity;

	WebcamLongClickListener(RoomActivity activity) {
		roomActivity = activity;
	}

    public boolean onLongClick(View v)
    {
		Log.d("webcamImage", "onLongClick");

		String camUrl = roomActivity.room.getUrl();

		if(camUrl.length() > 0)
		{
			Intent intent = new Intent(roomActivity, WizardConfigRoomWebcam.class);

			intent.putExtra("url", camUrl);
			intent.putExtra("user", roomActivity.room.getUrlUser());
			intent.putExtra("pass", roomActivity.room.getUrlPassword());
	    	intent.putExtra("save", true);
	    	intent.putExtra("roomindex", roomActivity.room.getType());
	    	intent.putExtra("sliid", roomActivity.smartLinc.getInsteonId());

	    	roomActivity.startActivityForResult(intent, 1);
		}
		
		return true;
    }
}

package com.smarthome.smartlinc;

import android.graphics.Bitmap;

/**
	 * This interface is to be implemented by a Bitmap receiver.
	 * 
	 */
public interface BitmapListener {
		
	/**
	 * Receive a bitmap from the frame reader.
	 * @param frame bitmap that was read
	 */
	public void onFrame(Bitmap frame);
}

package com.smarthome.smartlinc;

import android.util.Log;

import com.smarthome.core.Command;

/**
 * Sends the start dim command for the scene
 */
final class DimRunnable implements Runnable {

	/**
	 * Constructs a new runnable for the config scene screen
	 */
	DimRunnable(DimTouchListener listener) {
		this.listener = listener;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public final void run() {
		try {
			SmartLincManager smartManager = SmartLincApplication.getManager();
			smartManager.sendSceneCommand(listener.editor.installation.getInsteonId(),
					Command.StartDim, 
					listener.editor.roomIndex, listener.editor.scene);
		} catch (SmartLincException ex) {
			Log.e("testScene - start/stop Dim", ex.toString());
		}
	}

	final DimTouchListener listener;

}

package com.smarthome.smartlinc;

import android.util.Log;

import com.smarthome.core.Command;

/**
 * Sends the start bright command for the scene
 */
final class BrightRunnable implements Runnable {

	/**
	 * Constructs a new runnable for the config scene screen
	 */
	BrightRunnable(BrightTouchListener listener) {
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
					Command.StartBright, 
					listener.editor.roomIndex, listener.editor.scene);
		} catch (SmartLincException ex) {
			Log.e("testScene - start Bright/Dim", ex.toString());
		}
	}

	final BrightTouchListener listener;

}

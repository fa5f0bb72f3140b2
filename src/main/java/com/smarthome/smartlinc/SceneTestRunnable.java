package com.smarthome.smartlinc;

import android.util.Log;

import com.smarthome.core.Command;

/**
 * Sends the tagged test command for the scene
 */
final class SceneTestRunnable implements Runnable {

	/**
	 * Constructs a new runnable for the config scene screen
	 */
	SceneTestRunnable(SceneTestClickListener listener, Command tag) {
		this.listener = listener;
		this.tag = tag;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public final void run() {
		try {
			SmartLincManager smartManager = SmartLincApplication.getManager();
			smartManager.sendSceneCommand(listener.editor.installation.getInsteonId(), tag, listener.editor.roomIndex, listener.editor.scene);
		} catch (SmartLincException ex) {
			Log.e("testScene - On/Off", ex.toString());
		}
	}

	final SceneTestClickListener listener;
	private final Command tag;

}

package com.smarthome.smartlinc;

import android.util.Log;

/**
 * Exit scene linking mode runnable
 */
final class ExitLinkingModeRunnable implements Runnable {

	/**
	 * Constructs a new runnable for the config scene screen
	 */
	ExitLinkingModeRunnable(WizardConfigScene editor) {
		this.editor = editor;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public final void run() {
		try {
			SmartLincManager.sendWebCommand(editor.installation, "0?0801=I=0", "");
		} catch (SmartLincException ex) {
			Log.e("configScene - exit linking mode", ex.toString());
		}
	}

	final WizardConfigScene editor;

}

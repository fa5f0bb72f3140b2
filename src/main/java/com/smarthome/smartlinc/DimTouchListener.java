package com.smarthome.smartlinc;

import android.view.MotionEvent;
import android.view.View;

/**
 * Start Dim ON
 */
final class DimTouchListener implements View.OnTouchListener {

	/**
	 * Constructs a new listener for the config scene screen
	 */
	DimTouchListener(WizardConfigScene editor) {
		this.editor = editor;
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
	 */
	public final boolean onTouch(View v, MotionEvent event) {
		boolean handled = false;

		if (editor.installation != null &&
				editor.scene != null) {
			switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_UP:
				(new Thread(new DimRunnable(this))).start();
				handled = true;
				break;
			default:
				break;
			}
		}
		
		return handled;
	}
	
	final WizardConfigScene editor;

}

package com.smarthome.smartlinc;

import android.view.View;
import android.widget.Button;

/**
 * Click listener for enabling/disabling timer option
 */
 final class SceneToggleClickListener implements android.view.View.OnClickListener {

	 /**
	  * Constructs a new listener for the config scene screen
	  */
	 SceneToggleClickListener(WizardConfigScene editor) {
		 this.editor = editor;
	 }

	 /*
	  * (non-Javadoc)
	  * @see android.view.View.OnClickListener#onClick(android.view.View)
	  */
	 public final void onClick(View v) {
		 Button timerToggle = (Button) v;
		 timerToggle.setSelected(!timerToggle.isSelected());
		 editor.updateDirtyState();
		 editor.updateControlVisibility();
	 }

	 final WizardConfigScene editor;

 }

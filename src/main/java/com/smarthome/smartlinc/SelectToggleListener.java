package com.smarthome.smartlinc;

import android.view.View;
import android.widget.Button;

/**
 * Click listener for toggling a selection button
 */
 final class SelectToggleListener implements android.view.View.OnClickListener {

	 /**
	  * Constructs a new listener for the config scene screen
	  */
	 SelectToggleListener(WizardConfigScene editor) {
		 this.editor = editor;
	 }

	 /*
	  * (non-Javadoc)
	  * @see android.view.View.OnClickListener#onClick(android.view.View)
	  */
	 public final void onClick(View v) {
		 ((Button)v).setSelected(!((Button)v).isSelected());
		 editor.updateDirtyState();
	 }

	 final WizardConfigScene editor;

 }

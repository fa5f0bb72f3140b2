package com.smarthome.smartlinc;

import android.view.View;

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
		 v.setSelected(!v.isSelected());
		 editor.updateDirtyState();
	 }

	 final WizardConfigScene editor;

 }

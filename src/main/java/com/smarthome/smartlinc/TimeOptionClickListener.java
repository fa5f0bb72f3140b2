package com.smarthome.smartlinc;

import android.view.View;

/**
 * Click listener for timer selections
 */
 final class TimeOptionClickListener implements android.view.View.OnClickListener {

	 /**
	  * Constructs a new listener for the config scene screen
	  */
	 TimeOptionClickListener(WizardConfigScene editor) {
		 this.editor = editor;
	 }

	 /*
	  * (non-Javadoc)
	  * @see android.view.View.OnClickListener#onClick(android.view.View)
	  */
	 public final void onClick(View v) {
		 // A missing or non-numeric tag leaves option at 0. That selects nothing, but the panels
		 // below still close.
		 int option = 0;
		 try {
			 option = Integer.parseInt(v.getTag().toString());
		 } catch (Exception ex) { }

		 // Options 1 to 4 set the on time and 5 to 8 the off time: 1 and 5 give "00:00", 3 and 7
		 // sunrise, 4 and 8 sunset. Options 2 and 6 pass the current time to showTimePicker without
		 // setting a timer mode; pickingOnTime is true for on and false for off.
		 switch(option) {
		 case 1:
			 editor.onTimeText.setText("00:00");
			 editor.onTimerMode = option;
			 break;
		 case 2:
			 editor.pickingOnTime = true;
			 editor.showTimePicker(editor.scene.getOnTime());
			 break;
		 case 3:
			 editor.onTimeText.setText(editor.getString(R.string.sunrise));
			 editor.onTimerMode = option;
			 break;
		 case 4:
			 editor.onTimeText.setText(editor.getString(R.string.sunset));
			 editor.onTimerMode = option;
			 break;
		 case 5:
			 editor.offTimeText.setText("00:00");
			 editor.offTimerMode = option;
			 break;
		 case 6:
			 editor.pickingOnTime = false;
			 editor.showTimePicker(editor.scene.getOffTime());
			 break;
		 case 7:
			 editor.offTimeText.setText(editor.getString(R.string.sunrise));
			 editor.offTimerMode = option;
			 break;
		 case 8:
			 editor.offTimeText.setText(editor.getString(R.string.sunset));
			 editor.offTimerMode = option;
			 break;
		 default:
			 break;
		 }
		 
		 if (editor.onTimerRow.isShown()) {
			 editor.onTimerRow.setVisibility(View.GONE);
		 }
		 
		 if (editor.offTimerRow.isShown()) {
			 editor.offTimerRow.setVisibility(View.GONE);
		 }
		 
		 // Only options 1 to 8 reach updateDirtyState.
		 if (option > 0 && option <= 8) {
			 editor.updateDirtyState();
		 }
	 }

	 final WizardConfigScene editor;

 }

package com.smarthome.smartlinc;

import android.view.View;

/**
 * Click listener for timer selections
 */
 final class TimeOptionClickListener implements android.view.View.OnClickListener {

	 /**
	  * Constructs a new listener for the config scene screen
	  */
	 TimeOptionClickListener(WizardConfigScene scene) {
		 this.scene = scene;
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
			 scene.onTimeText.setText("00:00");
			 scene.onTimerMode = option;
			 break;
		 case 2:
			 scene.pickingOnTime = true;
			 scene.showTimePicker(scene.scene.getOnTime());
			 break;
		 case 3:
			 scene.onTimeText.setText(scene.getString(R.string.sunrise));
			 scene.onTimerMode = option;
			 break;
		 case 4:
			 scene.onTimeText.setText(scene.getString(R.string.sunset));
			 scene.onTimerMode = option;
			 break;
		 case 5:
			 scene.offTimeText.setText("00:00");
			 scene.offTimerMode = option;
			 break;
		 case 6:
			 scene.pickingOnTime = false;
			 scene.showTimePicker(scene.scene.getOffTime());
			 break;
		 case 7:
			 scene.offTimeText.setText(scene.getString(R.string.sunrise));
			 scene.offTimerMode = option;
			 break;
		 case 8:
			 scene.offTimeText.setText(scene.getString(R.string.sunset));
			 scene.offTimerMode = option;
			 break;
		 default:
			 break;
		 }
		 
		 if (scene.onTimerRow.isShown()) {
			 scene.onTimerRow.setVisibility(View.GONE);
		 }
		 
		 if (scene.offTimerRow.isShown()) {
			 scene.offTimerRow.setVisibility(View.GONE);
		 }
		 
		 // Only options 1 to 8 reach updateDirtyState.
		 if (option > 0 && option <= 8) {
			 scene.updateDirtyState();
		 }
	 }

	 final WizardConfigScene scene;

 }

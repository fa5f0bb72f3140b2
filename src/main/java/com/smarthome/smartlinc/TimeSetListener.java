/*
 * Time dialog callback that stores the picked hour and minute in the wizard and redraws its
 * display. The hour arrives as 0 to 23 even from a 12-hour dialog.
 */
package com.smarthome.smartlinc;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

final class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
	public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		wizard.hour = hourOfDay;
		wizard.minute = minute;
		WizardConfigDateTime.updateDisplay(wizard);
	}
	
	// Constructor
	TimeSetListener(WizardConfigDateTime w)
	{
		wizard = w;
	}		
	
	// Members
	final WizardConfigDateTime wizard;

}

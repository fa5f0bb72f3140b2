package com.smarthome.smartlinc;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

/**
 * Applies a picked date according to pickerMode: 1 is the calendar date, 2 is the DST start, 3 is
 * the DST end.
 */
final class DateSetListener implements DatePickerDialog.OnDateSetListener {
	 public final void onDateSet (DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		 // calendar mode
		 if (wizard.pickerMode == 1)
		 {
			wizard.year = year;
			// DatePicker months run 0 to 11, so January arrives as 0 and is stored as 1.
			wizard.month = monthOfYear + 1;
			wizard.day = dayOfMonth;
			WizardConfigDateTime.updateDisplay(wizard);
		 }
		 // start date mode
		 else if (wizard.pickerMode == 2)
		 {
			// The DST start month and day live in dstStartMonth and dstStartDay, so March 14 shows as
			// "03/14".
			wizard.location.dstStartMonth = monthOfYear + 1;
			wizard.location.dstStartDay = dayOfMonth;
			wizard.daylightStart.setText(String.format("%02d/%02d", wizard.location.dstStartMonth, wizard.location.dstStartDay));
		 }
		 // end date mode
		 else if (wizard.pickerMode == 3)
		 {
			 wizard.location.dstEndMonth = monthOfYear + 1;
			 wizard.location.dstEndDay = dayOfMonth;
			 wizard.daylightEnd.setText(String.format("%02d/%02d", wizard.location.dstEndMonth, wizard.location.dstEndDay));
		 }
		 
		 // Reset so that a later callback with no mode set changes nothing.
		 wizard.pickerMode = 0;
	 }
			
	// Constructor
	DateSetListener(WizardConfigDateTime w)
	{
		wizard = w;
	}		

	// Members
	final WizardConfigDateTime wizard;
}

/*
 * Click handler that sets the wizard's pickerMode to 1 (calendar mode) and opens a date dialog
 * wired to the wizard's date listener, preset to the wizard's current date.
 */
package com.smarthome.smartlinc;

import android.app.DatePickerDialog;
import android.view.View;

final class DatePickerClickListener implements View.OnClickListener {
	public final void onClick(View v) {
		wizard.pickerMode = 1;
		// The wizard keeps 1-based months while the dialog expects 0-based ones, so month 7 is
		// passed as 6.
		wizard.datePicker = new DatePickerDialog(wizard, wizard.dateSetListener, wizard.year , wizard.month - 1, wizard.day);
		wizard.datePicker.show();
	}
			
	// Constructor
	DatePickerClickListener(WizardConfigDateTime w)
	{
		wizard = w;
	}		

	// Members
	final WizardConfigDateTime wizard;

}

/*
 * Click handler that opens a 12-hour time dialog preset to the wizard's hour and minute. The
 * chosen time comes back through the wizard's time listener.
 */
package com.smarthome.smartlinc;

import android.app.TimePickerDialog;
import android.view.View;

final class TimePickerClickListener implements View.OnClickListener {
	public final void onClick(View v) {
		wizard.timePicker = new TimePickerDialog(wizard, wizard.timeSetListener, wizard.hour, wizard.minute, false);
		wizard.timePicker.show();
	}
			
	// Constructor
	TimePickerClickListener(WizardConfigDateTime w)
	{
		wizard = w;
	}		
			
	// Members
	final WizardConfigDateTime wizard;
}

package com.smarthome.smartlinc;

import android.app.DatePickerDialog;
import android.view.View;

final class StartDateClickListener implements View.OnClickListener {
	public final void onClick(View v) {
		wizard.pickerMode = 2;
		
		CityLocation location = wizard.location;
		if (location == null)
		{
			// With no location yet, Los Angeles is used and stored on the wizard so the date
			// callback has a location to write into.
			location = wizard.location = wizard.sunCalculator.getCity("Los Angeles, CA");
		}
		
		// dstStartMonth holds the 1-based start month, while the dialog takes a 0-based month.
		wizard.datePicker = new DatePickerDialog(wizard, wizard.dateSetListener, wizard.year , location.dstStartMonth - 1, location.dstStartDay);
		wizard.datePicker.show();
	}
			
	// Constructor
	StartDateClickListener(WizardConfigDateTime w)
	{
		wizard = w;
	}
			
	// Members
	final WizardConfigDateTime wizard;
}

package com.smarthome.smartlinc;

import android.app.DatePickerDialog;
import android.view.View;

final class EndDateClickListener implements View.OnClickListener {
	public final void onClick(View v) {
		wizard.pickerMode = 3;
		
		CityLocation location = wizard.location;
		if (location == null)
		{
			// With no location yet, Los Angeles is used and stored on the wizard so the date
			// callback has a location to write into.
			location = wizard.location = wizard.sunCalculator.getCity("Los Angeles, CA");
		}
		
		// dstEndMonth holds the 1-based end month, while the dialog takes a 0-based month.
		wizard.datePicker = new DatePickerDialog(wizard, wizard.dateSetListener, wizard.year , location.dstEndMonth - 1, location.dstEndDay);
		wizard.datePicker.show();
	}
			
	// Constructor
	EndDateClickListener(WizardConfigDateTime w)
	{
		wizard = w;
	}	
			
	// Members
	final WizardConfigDateTime wizard;
}

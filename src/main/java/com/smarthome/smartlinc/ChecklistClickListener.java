/*
 * Click handler that opens the checklist screen from the wizard, started for a result with request
 * code 0 so the wizard's result callback receives it when the checklist closes.
 */
package com.smarthome.smartlinc;

import android.content.Intent;
import android.view.View;

final class ChecklistClickListener implements View.OnClickListener {
	
	@Override
	public final void onClick(View v) {
		wizard.startActivityForResult(new Intent(wizard, WizardChecklist.class), 0);
	}
	
	// Constructor
	ChecklistClickListener(Wizard w)
	{
		wizard = w;
	}		
	
	// Members
	final Wizard wizard;

}

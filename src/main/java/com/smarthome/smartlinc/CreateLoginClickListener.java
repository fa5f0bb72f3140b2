/*
 * Click handler that opens the create-login screen from the checklist, started for a result with
 * request code 0 so the checklist's result callback receives it.
 */
package com.smarthome.smartlinc;

import android.content.Intent;
import android.view.View;

final class CreateLoginClickListener implements View.OnClickListener {
	
	@Override
	public final void onClick(View v) {
		checklist.startActivityForResult(new Intent(checklist, WizardCreateLogin.class), 0);
	}
	
	// Constructor
	CreateLoginClickListener(WizardChecklist c)
	{
		checklist = c;
	}
	
	// Members
	final WizardChecklist checklist;

}

/*
 * Click handler that opens the existing-login screen from the wizard, started for a result with
 * request code 0 so the wizard's result callback receives it.
 */
package com.smarthome.smartlinc;

import android.content.Intent;
import android.view.View;

final class ExistingLoginClickListener implements View.OnClickListener {
	
	@Override
	public final void onClick(View v) {
		wizard.startActivityForResult(new Intent(wizard, WizardExistingLogin.class), 0);
	}
	
	// Constructor
	ExistingLoginClickListener(Wizard w)
	{
		wizard = w;
	}		
	
	// Members
	final Wizard wizard;

}

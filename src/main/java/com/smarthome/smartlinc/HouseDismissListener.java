/*
 * Dialog button handler that dismisses the dialog whose button was pressed, whatever the button,
 * and keeps a reference to the house wizard.
 */
package com.smarthome.smartlinc;

import android.content.DialogInterface;

final class HouseDismissListener implements DialogInterface.OnClickListener {
	public final void onClick(DialogInterface dialog, int which) {
	    // terminate the dialog instance
	    dialog.dismiss();
	}
			
	HouseDismissListener(WizardConfigHouse w)
	{
		wizardHouse = w;
	}
			
	// Members
	final WizardConfigHouse wizardHouse;
}

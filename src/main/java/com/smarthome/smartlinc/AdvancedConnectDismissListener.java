/*
 * Dialog button handler that dismisses the dialog whose button was pressed, whatever the button,
 * and keeps a reference to the advanced-connect wizard that created it.
 */
package com.smarthome.smartlinc;

import android.content.DialogInterface;

final class AdvancedConnectDismissListener implements DialogInterface.OnClickListener {
	public final void onClick(DialogInterface dialog, int which) {
	    // terminate the dialog instance
	    dialog.dismiss();
	}
			
	AdvancedConnectDismissListener(WizardAdvancedConnect w)
	{
		wizard = w;
	}
			
	// Members
	final WizardAdvancedConnect wizard;		
}

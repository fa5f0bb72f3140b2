/*
 * Dialog button handler that dismisses the dialog and also finishes the date/time wizard activity,
 * but only when it was built with finish set to true.
 */
package com.smarthome.smartlinc;

import android.content.DialogInterface;

final class FinishOnDismissListener implements DialogInterface.OnClickListener {
	public final void onClick(DialogInterface dialog, int which) {
	    dialog.dismiss();
	    if (finishOnDismiss) {
			wizard.finish();
	    }
	}
			
	FinishOnDismissListener(WizardConfigDateTime w, boolean finish)
	{
		wizard = w;
		finishOnDismiss = finish;
	}
			
	// Members
	final WizardConfigDateTime wizard;
	private final boolean finishOnDismiss;
}

/*
 * Dismisses a dialog and also finishes the show-SmartLinc wizard when finishOnDismiss was true at
 * construction, so one listener class serves both closing and non-closing dialogs.
 */
package com.smarthome.smartlinc;

import android.content.DialogInterface;

final class ExitDialogClickListener implements DialogInterface.OnClickListener
{
    final WizardShowSmartLinc wizard;
    private final boolean finishOnDismiss;

    ExitDialogClickListener(WizardShowSmartLinc wizard, boolean finishOnDismiss)
    {
        this.wizard = wizard;
        this.finishOnDismiss = finishOnDismiss;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        if (this.finishOnDismiss)
            this.wizard.finish();
    }
}

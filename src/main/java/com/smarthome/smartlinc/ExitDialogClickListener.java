package com.smarthome.smartlinc;

import android.content.DialogInterface;

final class ExitDialogClickListener implements DialogInterface.OnClickListener
{
    final WizardShowSmartLinc wizard;
    private final boolean finishOnDismiss;

    ExitDialogClickListener(WizardShowSmartLinc paramWizard, boolean paramBoolean)
    {
        this.wizard = paramWizard;
        this.finishOnDismiss = paramBoolean;
    }

    /**
     * Always dismisses; the wizard finishes only when constructed with true.
     */
    public final void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        paramDialogInterface.dismiss();
        if (this.finishOnDismiss)
            this.wizard.finish();
    }
}

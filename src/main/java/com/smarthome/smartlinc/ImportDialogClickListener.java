/*
 * Closes a dialog on the import screen, finishes that screen and resets its requested orientation
 * to unspecified.
 */
package com.smarthome.smartlinc;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;

final class ImportDialogClickListener implements DialogInterface.OnClickListener
{
    private final boolean finishOnClose;
    final WizardImportSmartLinc wizard;

    ImportDialogClickListener(WizardImportSmartLinc wizard)
    {
        this.wizard = wizard;
        // The only constructor fixes finishOnClose to true, so every click finishes the wizard
        // before the orientation reset.
        this.finishOnClose = true;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        if (this.finishOnClose)
            this.wizard.finish();
        this.wizard.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}

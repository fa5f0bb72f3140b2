package com.smarthome.smartlinc;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener
{
    final WizardExistingLogin login;

    DismissClickListener(WizardExistingLogin paramLogin)
    {
        this.login = paramLogin;
    }

    public final void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        // Closes the dialog only; the wizard stays open and its state is untouched.
        paramDialogInterface.dismiss();
    }
}

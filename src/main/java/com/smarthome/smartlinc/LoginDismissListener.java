/*
 * Dialog button handler for the login wizard that just dismisses its dialog, whichever button is
 * pressed.
 */
package com.smarthome.smartlinc;

import android.content.DialogInterface;

final class LoginDismissListener implements DialogInterface.OnClickListener
{

    final WizardCreateLogin login;

    LoginDismissListener(WizardCreateLogin wizardcreatelogin)
    {
        login = wizardcreatelogin;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.dismiss();
    }
}

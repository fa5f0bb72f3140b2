/*
 * Dismisses the dialog it is attached to, whichever button was pressed; onClick does not use the
 * stored login activity.
 */
package com.smarthome.smartlinc;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener
{
    final WizardExistingLogin login;

    DismissClickListener(WizardExistingLogin login)
    {
        this.login = login;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}

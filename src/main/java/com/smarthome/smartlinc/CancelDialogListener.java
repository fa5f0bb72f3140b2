/*
 * Dialog button handler that closes the dialog it is attached to, whichever button was pressed.
 */
package com.smarthome.smartlinc;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener
{

    final WizardConfigScenes scenes;

    CancelDialogListener(WizardConfigScenes scenes)
    {
        this.scenes = scenes;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}

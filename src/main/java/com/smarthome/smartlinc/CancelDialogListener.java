package com.smarthome.smartlinc;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener
{

    final WizardConfigScenes scenes;

    CancelDialogListener(WizardConfigScenes wizardconfigscenes)
    {
        scenes = wizardconfigscenes;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        // Cancel only closes the dialog. Nothing on the scenes screen changes.
        dialoginterface.dismiss();
    }
}

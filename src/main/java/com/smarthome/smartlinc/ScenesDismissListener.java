package com.smarthome.smartlinc;

import android.content.DialogInterface;

final class ScenesDismissListener implements DialogInterface.OnClickListener {
    final WizardConfigScenes scenes;

    ScenesDismissListener(WizardConfigScenes wizardconfigscenes) {
        scenes = wizardconfigscenes;
    }

    /**
     * Only closes the dialog. The held scenes reference is not read here.
     */
    public final void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.dismiss();
    }
}

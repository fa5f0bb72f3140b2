package com.smarthome.smartlinc;

import android.content.DialogInterface;

final class UnlinkDismissListener implements DialogInterface.OnClickListener {
    final WizardConfigSceneUnlink activity;

    UnlinkDismissListener(WizardConfigSceneUnlink wizardconfigsceneunlink) {
        activity = wizardconfigsceneunlink;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        // Closes the dialog before finishing the unlink screen, so the dialog window does not
        // outlive it.
        dialoginterface.dismiss();
        activity.finish();
    }
}

/*
 * OK handler for a dialog on the single-unlink screen: it dismisses the dialog and then finishes
 * that activity.
 */
package com.smarthome.smartlinc;

import android.content.DialogInterface;

final class UnlinkDismissListener implements DialogInterface.OnClickListener {
    final WizardConfigSceneUnlink activity;

    UnlinkDismissListener(WizardConfigSceneUnlink activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}

/*
 * Dialog button handler for the scenes screen that dismisses its dialog whichever button is
 * pressed.
 */
package com.smarthome.smartlinc;

import android.content.DialogInterface;

final class ScenesDismissListener implements DialogInterface.OnClickListener {
    final WizardConfigScenes scenes;

    ScenesDismissListener(WizardConfigScenes scenes) {
        this.scenes = scenes;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

package com.smarthome.smartlinc;

import android.content.DialogInterface;

final class SceneClearConfirmListener implements DialogInterface.OnClickListener {
    final WizardConfigScenes scenes;
    private final SceneSlot item;

    SceneClearConfirmListener(WizardConfigScenes scenes, SceneSlot item) {
        this.scenes = scenes;
        this.item = item;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Kept in removeTask. The task reads only this one slot, clears it on the device and drops
        // it from the list on success.
        scenes.removeTask = new RemoveSceneSlotTask(scenes);
        scenes.removeTask.execute(new SceneSlot[] {
                item
        });
    }
}

/*
 * Delete button handler for a scene row: hides the visible delete button, then asks the user to
 * confirm removal of the selected slot.
 */
package com.smarthome.smartlinc;

import android.view.View;

final class SceneDeleteClickListener implements View.OnClickListener
{
    final SceneRowAdapter adapter;

    SceneDeleteClickListener(SceneRowAdapter adapter)
    {
        this.adapter = adapter;
    }

    public final void onClick(View view)
    {
        if(adapter.scenes.button != null)
        {
            adapter.scenes.button.setVisibility(View.GONE);
            adapter.scenes.button = null;
        }
        // The selection is set by the list's fling handling; -1 means none, and it is reset here
        // so a second tap does nothing.
        if(adapter.scenes.selected >= 0)
        {
            SceneSlot sceneSlot = (SceneSlot)adapter.scenes.adapter.getItem(adapter.scenes.selected);
            WizardConfigScenes.showRemoveConfirm(adapter.scenes, sceneSlot);
            adapter.scenes.selected = -1;
        }
    }
}

/*
 * Handles taps on the scene list, with three outcomes: closing an open delete button, showing a
 * row's delete button after a fling, or opening the editor for the tapped scene. The open delete
 * button and the selected position live on the scenes activity, where SceneDeleteClickListener
 * reads them.
 */
package com.smarthome.smartlinc;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class SceneItemClickListener implements android.widget.AdapterView.OnItemClickListener
{

    final WizardConfigScenes scenes;

    SceneItemClickListener(WizardConfigScenes scenes)
    {
        this.scenes = scenes;
    }

    public final void onItemClick(AdapterView adapterview, View view, int position, long id)
    {
        // While a delete button is visible, any tap only hides it and clears the selection.
        if(scenes.button != null)
        {
            scenes.button.setVisibility(View.GONE);
            scenes.button = null;
            scenes.selected = -1;
            return;
        }
        SceneRowViews sceneRowViews = (SceneRowViews)view.getTag();
        // A fling shows that row's delete button and records its position for
        // SceneDeleteClickListener.
        if(sceneRowViews != null && scenes.touchListener.isFlinged())
        {
            sceneRowViews.button.setVisibility(View.VISIBLE);
            scenes.button = sceneRowViews.button;
            scenes.selected = position;
            return;
        }
        SceneSlot sceneSlot = (SceneSlot)scenes.adapter.getItem(position);
        if(sceneSlot != null)
        {
            Scene scene = scenes.smartLinc.findRoom(sceneSlot.room).findScene(sceneSlot.slot);
            // The editor receives the scene, its room index and the controller id, and reports
            // back with request code 0.
            Intent intent = new Intent(scenes, WizardConfigScene.class);
            intent.putExtra("scene", scene);
            intent.putExtra("roomindex", sceneSlot.room);
            intent.putExtra("sliid", scenes.smartLinc.getInsteonId());
            scenes.startActivityForResult(intent, 0);
        }
    }
}

package com.smarthome.smartlinc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

final class SceneRowAdapter extends ArrayAdapter
{

    final WizardConfigScenes scenes;
    private LayoutInflater inflater;

    public SceneRowAdapter(WizardConfigScenes wizardconfigscenes, Context context)
    {
        super(context, com.smarthome.smartlinc.R.layout.row_right_arrow);
        scenes = wizardconfigscenes;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Reuses a recycled row and its tagged holder. Only new rows are inflated and wired.
     */
    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        SceneRowViews sceneRowViews;
        if(view == null)
        {
            view = inflater.inflate(com.smarthome.smartlinc.R.layout.row_right_arrow, null);
            Button button = (Button)view.findViewById(com.smarthome.smartlinc.R.id.deleteButton);
            // The listener is bound to the adapter, not the row. Delete therefore acts on
            // scenes.selected, not on the row that owns the button.
            button.setOnClickListener(new SceneDeleteClickListener(this));
            sceneRowViews = new SceneRowViews((TextView)view.findViewById(com.smarthome.smartlinc.R.id.textLabel), button);
            view.setTag(sceneRowViews);
        } else
        {
            sceneRowViews = (SceneRowViews)view.getTag();
        }
        SceneSlot sceneSlot = (SceneSlot)getItem(i);
        // A recycled view without a holder keeps its old label.
        if(sceneRowViews != null)
            sceneRowViews.label.setText(sceneSlot.name);
        return view;
    }


}

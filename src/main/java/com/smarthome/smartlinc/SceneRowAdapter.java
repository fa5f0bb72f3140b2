/*
 * List adapter that draws each SceneSlot as a row showing its name, with a hidden delete button
 * wired to SceneDeleteClickListener. Row views are reused through a SceneRowViews holder kept in
 * each view's tag.
 */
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

    public SceneRowAdapter(WizardConfigScenes scenes, Context context)
    {
        super(context, R.layout.row_right_arrow);
        this.scenes = scenes;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * New rows are inflated once and get their holder and delete listener; recycled rows reuse the
     * holder from the tag, so only the label text is set on every call.
     */
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        SceneRowViews sceneRowViews;
        if(convertView == null)
        {
            // Inflated without a parent, so layout parameters on the row's root element are not
            // applied.
            convertView = inflater.inflate(R.layout.row_right_arrow, null);
            Button button = (Button)convertView.findViewById(R.id.deleteButton);
            button.setOnClickListener(new SceneDeleteClickListener(this));
            sceneRowViews = new SceneRowViews((TextView)convertView.findViewById(R.id.textLabel), button);
            convertView.setTag(sceneRowViews);
        } else
        {
            sceneRowViews = (SceneRowViews)convertView.getTag();
        }
        SceneSlot sceneSlot = (SceneSlot)getItem(position);
        if(sceneRowViews != null)
            sceneRowViews.label.setText(sceneSlot.name);
        return convertView;
    }


}

/*
 * Saves the sound setting: each click on the settings checkbox passes its new checked state to the
 * application's setSoundEnabled.
 */
package com.smarthome.smartlinc;

import android.view.View;
import android.widget.CheckBox;

final class SettingsCheckListener implements View.OnClickListener
{    
    final SettingsActivity activity;
    
    SettingsCheckListener(SettingsActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(View v)
    {
        CheckBox checkBox = (CheckBox)v;
        if(checkBox != null) {
            boolean isChecked = checkBox.isChecked();
            // Save off sound setting
            SmartLincApplication app = (SmartLincApplication) activity.getApplication();
            app.setSoundEnabled(isChecked);
        }
    }
}

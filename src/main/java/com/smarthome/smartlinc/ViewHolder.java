/*
 * Holds a settings row's label and optional checkbox so SettingsAdapter can reuse rows without
 * looking the views up again.
 */
package com.smarthome.smartlinc;

import android.widget.CheckBox;
import android.widget.TextView;

final class ViewHolder
{
    public TextView label;
    public CheckBox checkBox;
    
    ViewHolder()
    {
        label = null;
        checkBox = null;
    }
}

package com.smarthome.smartlinc;

import android.view.View;
import android.widget.AdapterView;

final class SettingsItemClickListener implements AdapterView.OnItemClickListener
{    
    final SettingsActivity activity;
    
    SettingsItemClickListener(SettingsActivity activity)
    {
        this.activity = activity;
    }
    
    public final void onItemClick(AdapterView adapterView, View v, int itemIndex, long id)
    {
        // The header view and potentially other views are not backed by the list adapter
        itemIndex--; // Skip header
        // Only type 0 (arrow) rows run an action; the checkbox row handles its own clicks.
        if (activity.adapter.getItemViewType(itemIndex) == 0) {
            SettingsItem item = activity.adapter.getSettingItem(itemIndex);
            activity.showSmartLincInfo(item.smartLincId);
        }
    }
}

/*
 * Supplies settings rows from SettingsItem objects using two layouts: a checkbox row at
 * checkboxIndex and arrow rows everywhere else. Each row keeps a ViewHolder in its tag so recycled
 * rows skip the view lookups. Checkbox clicks go to the activity's clickListener.
 */
package com.smarthome.smartlinc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

final class SettingsAdapter extends BaseAdapter 
{
    final SettingsActivity activity;
    
    private List items = new ArrayList();
    private LayoutInflater inflater;
    /**
     * -1 means there is no checkbox row.
     */
    private int checkboxIndex = -1;
    
    public SettingsAdapter(SettingsActivity activity, Context context)
    {
        this.activity = activity;
        
        inflater = ((LayoutInflater)context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE));
    }
    
    public final SettingsItem getSettingItem(int index)
    {
        // A negative index gives null, for example the header position after
        // SettingsItemClickListener subtracts one. An index past the end still throws.
        if (index >= 0)
            return (SettingsItem)items.get(index);
        else
            return null;
    }
    
    public final void clear()
    {
        checkboxIndex = -1;            
        items.clear();        
    }
    
    public final void addItem(SettingsItem item) 
    {
        if (checkboxIndex >= 0)
            checkboxIndex = items.size(); 
        items.add(item);
    }

    public final void addCheckboxItem(SettingsItem item) 
    {
        checkboxIndex = items.size(); 
        items.add(item); 
    }
    
    public final int getCount()
    {
        return items.size();
    }
    
    public final Object getItem(int position)
    {
        return getSettingItem(position);
    }
    
    public final long getItemId(int position)
    {
        return position;
    }
    
    public final int getItemViewType(int position)
    {
        // Type 1 selects the checkbox layout. getViewTypeCount returns 2 so that recycled views
        // are matched to the right type.
        return position == checkboxIndex ? 1 : 0; 
    }
    
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        View rowView = convertView;
        SettingsItem item = (SettingsItem)items.get(position);
        
        if (item != null)
        {
            int type = getItemViewType(position);
            ViewHolder holder;
        
            // Android only hands back a recycled view of the same view type, so the holder in its
            // tag fits this layout.
            if (rowView == null)
            {
                holder = new ViewHolder();

                if (type == 1)
                {
                    rowView = inflater.inflate(R.layout.row_app_settings, null);
                    holder.label = (TextView)rowView.findViewById(R.id.textLabel);
                    holder.checkBox = (CheckBox)rowView.findViewById(R.id.enableSetting);
                    holder.checkBox.setOnClickListener(activity.clickListener);
                } else {
                    rowView = inflater.inflate(R.layout.row_right_arrow, null);
                    holder.label = (TextView)rowView.findViewById(R.id.textLabel);
                }
                
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder)rowView.getTag();
            }
        
            holder.label.setText(item.title);
            // Arrow rows have no checkbox, so only type 1 rows get a check state.
            if (type == 1 && holder.checkBox != null) {
                holder.checkBox.setChecked(item.checked);
            }
        }
        
        // If the item is null, convertView is returned unchanged and may be null.
        return rowView;
    }
    
    public final int getViewTypeCount()
    {
        return 2;
    }
}

/*
 * Supplies HomeActivity's room list: it keeps MenuEntry rows in order and remembers which position
 * is the add-item row and which is the thermostat row, giving three view types. refreshValues
 * copies temperature text from the activity's thermostat and room controllers into row subtitles.
 * getView binds titles and subtitles into new or recycled row views. Regular rows get a delete
 * button wired to DeleteClickListener, which acts on the activity's selection rather than the row.
 */
package com.smarthome.smartlinc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class HomeListAdapter extends BaseAdapter
{
    private List items = new ArrayList();
    private LayoutInflater inflater;
    /**
     * Index of the add-item row, or -1 for none; -1 never equals a real position, so no row gets
     * that type.
     */
    private int addItemPosition = -1;
    private int thermostatPosition = -1;
    final HomeActivity activity;

    public HomeListAdapter(HomeActivity activity, Context context)
    {
        super();
        this.activity = activity;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public final void clear()
    {
        items.clear();
        addItemPosition = -1;
        thermostatPosition = -1;
    }

    /**
     * addItemPosition is reset to the new last index, so the add-item row is taken to be last;
     * thermostatPosition is left unchanged.
     */
    public final void removeAt(int i)
    {
        items.remove(i);
        addItemPosition = items.size() - 1;
    }

    /**
     * An entry with code 0xf (the thermostat room) becomes the thermostat row; if several are added,
     * the last one wins.
     */
    public final void addRow(MenuEntry menuentry)
    {
        items.add(menuentry);
        if(menuentry.code == 0xf)
            thermostatPosition = items.size() - 1;
    }

    public final MenuEntry getRow(int i)
    {
        return (MenuEntry)items.get(i);
    }

    public final void refreshValues()
    {
        synchronized(items)
        {
            // The thermostat sets the thermostat row's subtitle, but the loop below can still
            // overwrite it if that row's code matches a room with a controller.
            if(thermostatPosition >= 0 && activity.thermostat != null)
            {
                MenuEntry thermostatEntry = (MenuEntry)items.get(thermostatPosition);
                thermostatEntry.subtitle = activity.thermostat.getTemperatureText();
            }
            for(Iterator iterator = items.iterator(); iterator.hasNext();)
            {
                MenuEntry menuentry = (MenuEntry)iterator.next();
                // Rows whose code matches no room, or a room without a controller, keep their
                // current subtitle.
                Room room = activity.currentHome.findRoom(menuentry.code);
                if(room != null && room.hasController())
                    menuentry.subtitle = room.getController().getTemperatureText();
            }
        }
    }

    /**
     * Marks the appended entry as the add-item row; a later appendRow moves the mark to the newer
     * entry.
     */
    public final void appendRow(MenuEntry menuentry)
    {
        items.add(menuentry);
        addItemPosition = items.size() - 1;
    }

    public final int getCount()
    {
        return items.size();
    }

    public final Object getItem(int i)
    {
        return getRow(i);
    }

    public final long getItemId(int i)
    {
        return i;
    }

    // 2 = add-item row, 1 = thermostat row, 0 = regular row
    public final int getItemViewType(int i)
    {
        // Checked first, so a position marked as both add-item and thermostat gets type 2.
        if(i == addItemPosition)
            return 2;
        return i != thermostatPosition ? 0 : 1;
    }

    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        int viewType = getItemViewType(i);
        RowHolder rowholder;
        if(view == null)
        {
            View rowView;
            rowholder = new RowHolder();
            // The add-item layout has no subtitle or button, so those holder fields stay null,
            // which is why binding checks them.
            if(viewType == 2)
            {
                rowView = inflater.inflate(R.layout.row_additem, null);
                rowholder.titleView = (TextView)rowView.findViewById(R.id.textLabel);
            } else
            {
                rowView = inflater.inflate(R.layout.row_name_value_arrow, null);
                rowholder.titleView = (TextView)rowView.findViewById(R.id.nameField);
                rowholder.subtitleView = (TextView)rowView.findViewById(R.id.valueField);
                rowholder.button = (Button)rowView.findViewById(R.id.deleteRoom);
                // Each regular row view gets its own listener; it acts on the activity's
                // selectedIndex, not on this row's position.
                rowholder.button.setOnClickListener(new DeleteClickListener(this));
            }
            rowView.setTag(rowholder);
            view = rowView;
        } else
        {
            rowholder = (RowHolder)view.getTag();
        }
        MenuEntry menuentry = (MenuEntry)items.get(i);
        if(menuentry != null)
        {
            rowholder.titleView.setText(menuentry.title);
            if(rowholder.subtitleView != null)
                rowholder.subtitleView.setText(menuentry.subtitle);
        }
        // The delete button is hidden every time a row is bound, including recycled views.
        if(rowholder.button != null)
            rowholder.button.setVisibility(View.GONE);
        return view;
    }

    public final int getViewTypeCount()
    {
        // Must cover every value getItemViewType returns (0, 1, 2) so recycled views are only
        // handed back for their own type.
        return 3;
    }
}

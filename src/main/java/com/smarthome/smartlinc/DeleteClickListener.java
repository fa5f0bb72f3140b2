/*
 * When the activity has a selected room, hides that row's delete button if it is on screen, then
 * opens the remove-room dialog for the selected entry's title and code.
 */
package com.smarthome.smartlinc;

import android.util.Log;
import android.view.View;

final class DeleteClickListener
    implements android.view.View.OnClickListener
{
    final HomeListAdapter adapter;

    DeleteClickListener(HomeListAdapter adapter)
    {
        this.adapter = adapter;
    }

    public final void onClick(View view)
    {
        Log.i("btnDelete", "onClick");
        if(adapter.activity.selectedIndex >= 0)
        {
            // getChildAt counts only visible children, so subtract the first visible position; an
            // off-screen row gives null.
            View rowView = adapter.activity.roomList.getChildAt(adapter.activity.selectedIndex - adapter.activity.roomList.getFirstVisiblePosition());
            if(rowView != null)
            {
                RowHolder rowholder = (RowHolder)rowView.getTag();
                if(rowholder != null && rowholder.button != null)
                    rowholder.button.setVisibility(View.GONE);
            }
            MenuEntry menuentry = adapter.activity.adapter.getRow(adapter.activity.selectedIndex);
            HomeActivity.showRemoveRoomDialog(adapter.activity, menuentry.title, menuentry.code);
        }
    }
}

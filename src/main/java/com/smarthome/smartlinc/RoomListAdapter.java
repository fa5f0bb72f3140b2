/*
 * Backs the room list of the rooms screen: each row shows a room's name, and a freshly inflated
 * row gets a delete button wired to RoomDeleteClickListener and a RoomRowHolder stored as its tag,
 * so recycled rows reuse both.
 */
package com.smarthome.smartlinc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

final class RoomListAdapter extends ArrayAdapter
{
  public RoomListAdapter(WizardConfigRooms rooms, Context context, List list)
  {
    super(context, R.layout.row_right_arrow, list);
    this.rooms = rooms;
    inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  public final View getView(int position, View convertView, ViewGroup parent)
  {
    // The room comes from smartLinc's list by position, while the row count comes from the
    // constructor's list, so both must stay the same length and order.
    Room room = (Room)rooms.smartLinc.getRooms().get(position);
    RoomRowHolder holder;
    if(convertView == null)
    {
      convertView = inflater.inflate(R.layout.row_right_arrow, null);
      Button deleteButton = (Button)convertView.findViewById(R.id.deleteButton);
      deleteButton.setOnClickListener(new RoomDeleteClickListener(this));
      holder = new RoomRowHolder((TextView)convertView.findViewById(R.id.textLabel), deleteButton);
      convertView.setTag(holder);
    } else
    {
      holder = (RoomRowHolder)convertView.getTag();
    }
    if(holder != null)
    {
      holder.label.setText(room.getName());
    }
    return convertView;
  }

  private LayoutInflater inflater;
  final WizardConfigRooms rooms;
}

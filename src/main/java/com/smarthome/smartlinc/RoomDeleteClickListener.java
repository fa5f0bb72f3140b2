package com.smarthome.smartlinc;

import android.view.View;

final class RoomDeleteClickListener
  implements android.view.View.OnClickListener
{

  RoomDeleteClickListener(RoomListAdapter roomAdapter)
  {
    adapter = roomAdapter;
  }

  /**
   * The selection is reset to -1 after the delete, so a repeated tap deletes nothing.
   */
  public final void onClick(View view)
  {
    if(adapter.rooms.actionButton != null)
    {
      adapter.rooms.actionButton.setVisibility(View.GONE);
      adapter.rooms.actionButton = null;
    }
    if(adapter.rooms.selectedPosition >= 0)
    {
      WizardConfigRooms.confirmRemoveRoom(adapter.rooms, adapter.rooms.selectedPosition);
      adapter.rooms.selectedPosition = -1;
    }
  }

  final RoomListAdapter adapter;
}

/*
 * Lists the rooms of the SmartLinc named by sliid through RoomListAdapter. The list has a
 * FlingDetector for touches and RoomsItemClickListener for item taps. confirmRemoveRoom asks
 * before a delete: Yes goes to DeleteConfirmListener with the position, and No goes to
 * RoomsCancelListener. Returning from any child screen invalidates the adapter so the list is
 * redrawn. onPause dismisses the dialog and cancels a delete task that is still running.
 */
package com.smarthome.smartlinc;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

public class WizardConfigRooms extends ChildActivity
{
	SmartLinc smartLinc = null;
	RoomListAdapter adapter = null;

	FlingDetector flingDetector = null;

	int selectedPosition = -1;

	Button actionButton = null;

	AlertDialog dialog = null;
	DeleteRoomTask deleteTask = null;

	static void showError(WizardConfigRooms activity, ErrorCode error)
	{
		String message = UiHelper.getErrorString(activity, error);
		activity.dialog = new AlertDialog.Builder(activity).create();
		activity.dialog.setCancelable(false);
		activity.dialog.setMessage(message);
		activity.dialog.setButton("OK", new RoomsDismissListener(activity));
		activity.dialog.show();
	}

	static void confirmRemoveRoom(WizardConfigRooms activity, int position)
	{
		// If the item at that position is null, no dialog is shown.
		Room room = (Room)activity.adapter.getItem(position);
		if (room != null)
		{
			activity.dialog = new AlertDialog.Builder(activity).create();
			activity.dialog.setCancelable(false);
			activity.dialog.setTitle(R.string.remove);
			// The confirmation text puts the room's name into the removeRoomConfirm format string.
			activity.dialog.setMessage(String.format(activity.getString(R.string.removeRoomConfirm), room.getName()));
			activity.dialog.setButton("No", new RoomsCancelListener(activity));
			// No is set as the first button and Yes as the second. Both listeners get this
			// activity, but only Yes receives the position.
			activity.dialog.setButton2("Yes", new DeleteConfirmListener(activity, position));
			activity.dialog.show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// This runs whatever the request or result code, even when the child screen returned
		// without changes.
		adapter.notifyDataSetInvalidated();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.setupScreen(savedInstanceState, R.layout.wizard_config_rooms);

		Intent intent = getIntent();
		String smartLincId = intent.getStringExtra("sliid");
		smartLinc = SmartLincApplication.getManager().getSmartLinc(smartLincId);

		flingDetector = new FlingDetector();

		ListView lv = (ListView)findViewById(R.id.wz_configRooms);
		lv.setOnItemClickListener(this.itemClickListener);
		lv.setOnTouchListener(flingDetector);

		adapter = new RoomListAdapter(this, this, smartLinc.getRooms());
		lv.setAdapter(adapter);
	}

	private AdapterView.OnItemClickListener itemClickListener = new RoomsItemClickListener(this);

	@Override
	protected void onPause()
	{
		super.onPause();
		if (dialog != null)
		{
			if (dialog.isShowing())
				dialog.dismiss();
		}
		// A delete task that is still RUNNING is cancelled, which may interrupt it, and a
		// cancelled AsyncTask skips onPostExecute.
		if (deleteTask != null)
		{
			AsyncTask.Status status = deleteTask.getStatus();
			if (status == AsyncTask.Status.RUNNING)
			{
				deleteTask.cancel(true);
			}
		}
	}
}

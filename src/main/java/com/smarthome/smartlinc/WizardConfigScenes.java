/*
 * Lists each scene of each room of the selected SmartLinc as a SceneSlot row. onResume rebuilds
 * the rows from smartLinc.getRooms(), showRemoveConfirm asks before SceneClearConfirmListener
 * clears a slot, and onPause dismisses any dialog and cancels a running RemoveSceneSlotTask.
 */
package com.smarthome.smartlinc;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.List;

public class WizardConfigScenes extends ChildActivity
{
	SmartLinc smartLinc = null;
	SceneRowAdapter adapter = null;
	FlingDetector touchListener = null;
	Button button = null;
	int selected = -1;
	AlertDialog dialog = null;
	RemoveSceneSlotTask removeTask = null;
	
	private AdapterView.OnItemClickListener itemClickListener = new SceneItemClickListener(this);

	static void showErrorDialog(WizardConfigScenes activity, SmartLincException error)
	{
		String message = UiHelper.getErrorDetail(activity, error);
		activity.dialog = new AlertDialog.Builder(activity).create();
		activity.dialog.setCancelable(false);
		activity.dialog.setMessage(message);
		activity.dialog.setButton("OK", new ScenesDismissListener(activity));
		activity.dialog.show();
	}

	static void showRemoveConfirm(WizardConfigScenes activity, SceneSlot slot)
	{
		activity.dialog = new AlertDialog.Builder(activity).create();
		activity.dialog.setCancelable(false);
		activity.dialog.setTitle(R.string.remove);
		// The slot's name fills the placeholder in the removeSceneConfirm string.
		activity.dialog.setMessage(String.format(activity.getString(R.string.removeSceneConfirm), slot.name));
		activity.dialog.setButton("No", new CancelDialogListener(activity));
		activity.dialog.setButton2("Yes", new SceneClearConfirmListener(activity, slot));
		activity.dialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.setupScreen(savedInstanceState, R.layout.wizard_config_rooms);

		Intent intent = getIntent();
		String sliid = intent.getStringExtra("sliid");

		// onResume dereferences smartLinc, so this lookup by the sliid extra must find a
		// SmartLinc.
		smartLinc = SmartLincApplication.getManager().getSmartLinc(sliid);

		touchListener = new FlingDetector();
		adapter = new SceneRowAdapter(this, this);
		ListView list = (ListView)findViewById(R.id.wz_configRooms);
		list.setAdapter(adapter);
		list.setOnItemClickListener(itemClickListener);
		list.setOnTouchListener(touchListener);
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		if (dialog != null && dialog.isShowing()) { dialog.dismiss(); }
		if ((removeTask != null) && (removeTask.getStatus() == AsyncTask.Status.RUNNING)) { removeTask.cancel(true); }
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Cleared first so each resume replaces the rows instead of appending duplicates.
		adapter.clear();

		List<Room> rooms = smartLinc.getRooms();

		for (Room room : rooms)
		{
			for (Scene scene : (List<Scene>) room.scenes)
			{
				// The label is room name, a dash, then scene name: a room Kitchen with a scene
				// Evening gives Kitchen - Evening.
				SceneSlot slot = new SceneSlot(this, room.getType(), scene.getType(), room.getName() + " - " + scene.getName());
				adapter.add(slot);
			}
		}
	}
}

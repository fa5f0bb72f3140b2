/*
 * Builds the room list from roomConfig through RoomConfigAdapter, which is given the same array,
 * and sends row taps to RoomItemClickListener. Child screens report back to onActivityResult,
 * which copies their extras into the array or the extra fields by request code and then refreshes
 * the adapter. On first creation the values come from the room at roomindex of the SmartLinc named
 * by sliid. After recreation they come from the saved bundle instead. The save item runs
 * SaveRoomTask.
 */
package com.smarthome.smartlinc;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Add or edit screen for one room. roomConfig holds the name, URL and thermostat device id at
 * indices 0 to 2.
 */
public class WizardConfigRoom extends ChildActivity
{
	String[] roomConfig = null;
	String smartLincId;
	int roomIndex;
	String urlShort = "";
	String urlUser = "";
	String urlPass = "";
	/**
	 * Taken from bit 0 of the stored room's controller flags, or from the humid extra returned
	 * with a thermostat id.
	 */
	boolean humidity = false;

	private RoomConfigAdapter adapter = null;
	private SaveRoomTask saveTask = null;
	
	AlertDialog dialog = null;

	/**
	 * The back key does not close this dialog; only its OK button does.
	 */
	static void showError(WizardConfigRoom activity, ErrorCode error)
	{
		String message = UiHelper.getErrorString(activity, error);
		activity.dialog = new AlertDialog.Builder(activity).create();
		activity.dialog.setCancelable(false);
		activity.dialog.setMessage(message);
		activity.dialog.setButton("OK", new RoomConfigDismissListener(activity));
		activity.dialog.show();
	}
	
    @Override
    public final boolean onCreateOptionsMenu(android.support.v4.view.Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(android.support.v4.view.MenuItem menuItem)
    {
        switch (menuItem.getItemId())
        {
        	case android.R.id.home:
        		finish();
        		break;
        	case R.id.menuItemSave:
           		// Start the save task.
        		saveTask = new SaveRoomTask(this);
        		saveTask.execute(new String[1]);
        		break;
        }
        return true;
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// A child that returns no intent changes nothing, as the name screen does on its up path
		// with setResult(-1). Result codes are never checked here, only request codes.
		if (data == null)
			return;

		switch (requestCode)
		{
		// Each request code matches the extras a child screen returns. Code 1 returns name. Code 2
		// returns url, urlshort, user and pass, as the webcam screen sends them. Code 3 returns
		// iid and humid, as the thermostat screen sends them.
		case 1:
			roomConfig[0] = data.getStringExtra("name");
			break;
		case 2:
			roomConfig[1] = data.getStringExtra("url");
			urlShort = data.getStringExtra("urlshort");
			urlUser = data.getStringExtra("user");
			urlPass = data.getStringExtra("pass");
			break;
		case 3:
			roomConfig[2] = data.getStringExtra("iid");
			
			humidity = data.getBooleanExtra("humid", false);
			break;
		}

		// This runs for any request code with data, including an unknown one, so the list redraws
		// every time.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.setupScreen(savedInstanceState, R.layout.wizard_config_room);

		String[] config = null;
		Intent intent = getIntent();
		smartLincId = intent.getStringExtra("sliid");
		roomIndex = intent.getIntExtra("roomindex", 0);
		
		// The saved bundle takes precedence. roomConfig is non-null after this only if the bundle
		// held an array; otherwise the stored room is read below.
		if (savedInstanceState != null)
		{
			roomConfig = savedInstanceState.getStringArray("config");
			urlShort = savedInstanceState.getString("urlshort");
			urlUser = savedInstanceState.getString("urluser");
			urlPass = savedInstanceState.getString("urlpass");
			humidity = savedInstanceState.getBoolean("humid", false);
		}

		if (roomConfig == null)
		{
			// Create array of room config details.
			config = new String[3];
			config[0] = "";
			config[1] = "";
			config[2] = "";

			SmartLinc smartLinc = SmartLincApplication.getManager().getSmartLinc(smartLincId);
			// If findRoom returns null, all three entries stay empty strings and the extra fields
			// keep their defaults, which is the add-room case.
			Room room = smartLinc.findRoom(roomIndex);
			if (room != null)
			{
				config[0] = room.getName();
				config[1] = room.getUrl();
				config[2] = room.getControllerDeviceId();
				urlShort = room.getShortUrl();
				urlUser = room.getUrlUser();
				urlPass = room.getUrlPassword();
				int controllerFlags = room.getControllerFlags();
				// Bit 0 of the controller flags is the humidity flag, e.g. 5 gives true and 4 gives
				// false.
				humidity = ((controllerFlags & 1) == 1);
			}
			
			this.roomConfig = config;
		}
		else
		{
			config = this.roomConfig;
		}

		adapter = new RoomConfigAdapter(this, this, config);

		ListView lv = (ListView)findViewById(R.id.wz_configRoomView);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(itemClickListener);
	}

	private AdapterView.OnItemClickListener itemClickListener = new RoomItemClickListener(this);

	@Override
	protected void onResume()
	{
		super.onResume();
		// Picks the edit title when a name exists; an empty name gives the add-room title. This
		// runs after onActivityResult on every resume, so a name returned by a child screen
		// updates the title.
		setTitle(getString((roomConfig[0].length() > 0) ? R.string.editRoom : R.string.addRoom));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Stores the array and the four extra fields under the keys that onCreate reads back, so
		// edits that are not yet saved survive recreation.
		outState.putStringArray("config", roomConfig);
		outState.putString("urlshort", urlShort);
		outState.putString("urluser", urlUser);
		outState.putString("urlpass", urlPass);
		outState.putBoolean("humid", humidity);
		super.onSaveInstanceState(outState);
	}
}

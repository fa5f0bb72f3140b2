/*
 * Shows one home's rooms as a list and keeps a thermostat temperature in the action bar. onResume
 * fetches the home by the id from the intent: when it is cached and connected, refreshView fills
 * the list at once, and otherwise ConnectSmartLincTask connects first. refreshView registers this
 * screen as listener on every room controller, and onStateChanged posts a refresh to the handler.
 * onPause unregisters those listeners and saves a changed home. The static show*Dialog helpers all
 * store their dialog in the shared dialog field, which onPause dismisses.
 */
package com.smarthome.smartlinc;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.AdapterView;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.smarthome.core.StateListener;
import com.smarthome.core.ThermostatState;

import java.util.HashMap;
import java.util.List;

public class HomeActivity extends ChildActivity implements StateListener {
	SmartLincManager homeRepository;
	ListView roomList;
	/**
	 * Null until onCreateOptionsMenu runs; refreshView and onCreateOptionsMenu both set its title
	 * from thermostat.
	 */
	android.support.v4.view.MenuItem temperatureItem = null;
	/**
	 * Created in onCreate on the UI thread, so runnables posted from onStateChanged run on that
	 * thread.
	 */
	private Handler handler = null;
	ConnectSmartLincTask refreshTask = null;
	/**
	 * Holds the latest dialog from the show*Dialog helpers; each call replaces it, and onPause
	 * dismisses it if it is still showing.
	 */
	AlertDialog dialog = null;
	SmartLinc currentHome = null;
	String homeId = "";
	/**
	 * Controller of the last type-15 room that refreshView found, or null when there is none.
	 */
	ThermostatState thermostat = null;
	HomeListAdapter adapter = null;
	RemoveRoomTask removeRoomTask = null;
	FlingDetector flingDetector = null;
	int selectedIndex = -1;
	
    private AdapterView.OnItemClickListener homeItemClickListener = new HomeItemClickListener(this); 
    private AdapterView.OnItemLongClickListener homeItemLongClickListener = new HomeItemLongClickListener(this); 

    /**
     * Builds a non-cancelable error dialog whose text UiHelper derives from the code, so only the
     * OK button closes it.
     */
    static void showErrorDialog(HomeActivity activity, ErrorCode error)
    {
    	String message = UiHelper.getErrorString(activity, error);
    	activity.dialog = new AlertDialog.Builder(activity).create();
    	activity.dialog.setCancelable(false);
    	activity.dialog.setMessage(message);
    	activity.dialog.setButton("OK", new HomeErrorDismissListener(activity));
    	activity.dialog.show();
    }
    
    static void showMessageDialog(HomeActivity activity, String message)
    {
    	activity.dialog = new AlertDialog.Builder(activity).create();
    	activity.dialog.setCancelable(false);
    	activity.dialog.setMessage(message);
    	activity.dialog.setButton("OK", new HomeMessageDismissListener(activity));
    	activity.dialog.show();
    }
    
    /**
     * Asks to confirm removing the room at roomIndex; No goes on the first button slot and Yes,
     * whose listener receives the index, on the second.
     */
    static void showRemoveRoomDialog(HomeActivity activity, String roomName, int roomIndex)
    {
    	activity.dialog = new AlertDialog.Builder(activity).create();
    	activity.dialog.setCancelable(false);
    	activity.dialog.setTitle(R.string.remove);
    	activity.dialog.setMessage(String.format(activity.getString(R.string.removeRoomConfirm), roomName));
    	activity.dialog.setButton("No", new RemoveRoomCancelListener(activity));
    	activity.dialog.setButton2("Yes", new RemoveRoomConfirmListener(activity, roomIndex));
    	activity.dialog.show();
    }

    /**
     * Rebuilds the list from currentHome: one row per room, then an Add Room row of type 16. The
     * argument is used only while currentHome is still null. Any exception is logged and
     * swallowed, which can leave the list partly filled.
     */
    private void refreshView(SmartLinc smartLinc, boolean warning)
    {
    	if (currentHome == null)
    		currentHome = smartLinc;
    	
		try
		{
			setTitle(currentHome .getName());
			adapter.clear();
			List<Room> lst = currentHome.getRooms();
			Room thermostatRoom = null;
			
			if (lst.size() > 0)
			{
				for (Room room : lst)
				{
					// The subtitle stays empty unless the room has a controller.
					MenuEntry menu = new MenuEntry(this, room.getType(), room.getName(), "");
					
					if (room.hasController())
					{
						ThermostatState thermostat = room.getController();
						// Registered on every controller, so a change in any room refreshes this
						// screen.
						thermostat.setListener(this);
						menu.subtitle = thermostat.getTemperatureText();
					}
						
					adapter.addRow(menu);
					
					// room type 15 holds the thermostat
					if (room.getType() == 15)
						thermostatRoom= room;
				}
			}
			
			// If several rooms have type 15, the last one in the list wins, because the loop
			// overwrites thermostatRoom on each match.
			if (thermostatRoom != null)
			{
				thermostat = thermostatRoom.getController();
				
	    		// temperatureItem stays null until the options menu is created; until then, onCreateOptionsMenu shows
	    		// the temperature itself.
	    		if (thermostat != null && temperatureItem != null)
	    		{
	    			temperatureItem.setTitle(thermostat.getTemperatureText());
	        		invalidateOptionsMenu();
	    		}
			}
			else
				thermostat = null;
			
			MenuEntry menu = new MenuEntry(this, 16, "Add Room", "");
			// Added after the loop, so it is always the last row.
			adapter.appendRow(menu);
			
			// Tells the ListView to redraw from the rebuilt rows.
			adapter.notifyDataSetChanged();
			
			// In this class only refreshViewAndLog passes true; onResume passes false, so a plain
			// resume logs nothing.
			if (warning)
			{
				HashMap<String,String> logParams = new HashMap<String, String>();
				logParams.put("home", currentHome.getName());
				
		    	// A six-character id is logged with a dot after each pair: "1A2B3C" becomes
		    	// "1A.2B3C" after the first insert, then "1A.2B.3C" after the insert at 5, a
		    	// position that counts the first dot.
		    	if (currentHome.getInsteonId().length() == 6)
		    	{
		    		StringBuffer sb = new StringBuffer(currentHome.getInsteonId());
		    		sb.insert(2, '.');
		    		sb.insert(5, '.');
		    		logParams.put("insteon_id", sb.toString());
		    	}
		    	else
		    		logParams.put("insteon_id", currentHome.getInsteonId());

		    	FlurryAgent.logEvent("Current Home Changed", logParams);
			}
		}
		catch (Exception e)
		{
			Log.e("refreshView", e.toString());
		}
    }
    
    /**
     * Static, so code outside the class can trigger a logged refresh while refreshView stays
     * private.
     */
    static void refreshViewAndLog(HomeActivity activity, SmartLinc smartLinc)
    {
    	activity.refreshView(smartLinc, true);
    }

	@Override
	public final boolean onCreateOptionsMenu(android.support.v4.view.Menu menu) {
	    getMenuInflater().inflate(R.menu.home_menu, menu);
	    
	    // Menu item that shows the thermostat temperature
		temperatureItem = menu.add(" ");
		temperatureItem.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS 
				| android.view.MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		// Disabled, so tapping the temperature does nothing; the item only displays.
		temperatureItem.setEnabled(false);
		
		if (thermostat != null)
		{
			temperatureItem.setTitle(thermostat.getTemperatureText());
		}
		
		return true;
	}
	
	@Override
	public final void onStateChanged() {
		// Posting runs the refresh on the thread that created handler in onCreate, whatever thread
		// the controller calls from.
		handler.post(new HomeRefreshRunnable(this));
	}
	
	@Override
	public final boolean onOptionsItemSelected(android.support.v4.view.MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {

	    case android.R.id.home:	    
	    	finish();
	    	break;
	    	
	    case R.id.hmiSettings:
	    	// Request code 0; onActivityResult checks afterwards whether this home still exists.
	    	startActivityForResult(new Intent(HomeActivity.this, SettingsActivity.class), 0);
	    	break;
	    	
	    default:

	    }

	    // Returns true for every item, including those not handled here.
	    return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
	    super.onActivityResult(requestCode, resultCode, intent); 
	    
	    // When the repository no longer has a home for homeId, the screen closes instead of
	    // showing its old rows.
	    if (homeRepository.getSmartLinc(homeId) == null)
	    {
	    	finish();
	    	return;
	    }
	    
	    adapter.notifyDataSetChanged();
	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{				
		super.setupScreen(savedInstanceState, R.layout.screen_home);
		
		Intent parentIntent = getIntent();
		// Id of the home to show, read from the "iid" extra that MainActivity.openHome sets.
		homeId = parentIntent.getStringExtra("iid");
		
		homeRepository = SmartLincApplication.getManager();
		flingDetector = new FlingDetector();

		roomList = (ListView)findViewById(R.id.roomList);
		roomList.setOnItemClickListener(homeItemClickListener);
		roomList.setOnItemLongClickListener(homeItemLongClickListener); 
		roomList.setOnTouchListener(flingDetector);
		adapter = new HomeListAdapter(this, this);
		roomList.setAdapter(adapter);
		
		handler = new Handler();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();

		// Only a RUNNING room removal is cancelled; a PENDING one still runs.
		if (removeRoomTask != null && removeRoomTask.getStatus() == AsyncTask.Status.RUNNING)
			removeRoomTask.cancel(true);
		
		// Saved only when the home is marked dirty.
		if (currentHome != null && currentHome.dirty)
			homeRepository.saveSmartLinc(currentHome.getInsteonId(), false);

		// refreshView registers this screen again when it resumes.
		if (currentHome != null)
			for (Room room : currentHome.getRooms())
				if (room.hasController())
					room.getController().setListener(null);
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// Fetched again on each resume, so changes made while the screen was paused are seen.
		currentHome = homeRepository.getSmartLinc(homeId);
		
		// With no cached home, or one not connected, ConnectSmartLincTask looks it up by
		// homeId. currentHome may be null here.
		if ( currentHome == null || !currentHome.isConnected())
		{
	    	UiHelper.setOrientationFromConfig(this);
			refreshTask = new ConnectSmartLincTask(this, currentHome);
			refreshTask.execute(homeId);
		}
		else
			refreshView(currentHome, false);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart and onStop pair each Flurry session start with an end.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}	
}

/*
 * Shows one room's scenes in an expandable list, with an optional webcam view as the list header.
 * onCreate looks up the home and room from the intent, builds the header, and starts
 * WebcamLoadTask when the room has a URL. onResume rebuilds the rows, registers for thermostat
 * changes and starts SceneStatusTask. onPause releases the webcam tasks, the dialog, the remove
 * task, the tap sound and the thermostat listener. onActivityResult restarts the webcam load after
 * a change and sets webcamChanged, so the onResume that follows does not also ask for a stream.
 */
package com.smarthome.smartlinc;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.smarthome.core.StateListener;
import com.smarthome.core.ThermostatState;

import java.util.HashMap;
import java.util.List;

public class RoomActivity extends ChildActivity implements StateListener {
	ExpandableListView sceneList;
	Room room = null;
	/**
	 * Index of the room in the home, from the "roomindex" extra (0 when absent); onResume looks
	 * the room up again by this index.
	 */
	int roomIndex = 0;
	android.support.v4.view.MenuItem temperatureItem = null;
	private Handler handler = null;
	SmartLincManager manager;
	SmartLinc smartLinc = null;
	/**
	 * Controller shown in the menu: the room's own, or else the one from findRoom(15).
	 */
	ThermostatState thermostat = null;
	private SceneStatusTask sceneStatusTask = null;
	SceneListAdapter adapter = null;
	/**
	 * Positions of the selected group and child; -1 means none.
	 */
	int groupIndex = -1;
	int childIndex = -1;
	AlertDialog dialog = null;
	/**
	 * Normalised webcam address; when it is empty, there is no webcam header and no load.
	 */
	String webcamUrl = "";
	String webcamUser = "";
	String webcamPassword = "";
	/**
	 * Set in the background by the webcam load and null until then; onResume and the refresh item
	 * both check it.
	 */
	VideoSource connection = null;
	WebcamLoadTask webcamLoadTask = null;
	VideoStreamTask videoStreamTask = null;
	ProgressBar webcamProgress = null;
	ImageView webcamImage = null;
	TextView webcamErrorMsg = null;
	WebView webcamHtml = null;
	private View webcamView = null;
	FlingDetector flingDetector = null;
	int webcamIndex = -1;
	// Group positions of the "Add" row and the thermostat row; -1 when absent.
	int addItemIndex = -1;
	int arrowItemIndex = -1;
	Button deleteButton = null;
	RemoveSceneTask saveSceneTask = null;
	private static final int[] EMPTY_STATE = new int[] {};
	private static final int[] EXPANDED_STATE = new int[] { android.R.attr.state_expanded };

	/**
	 * Drawable state sets indexed by expansion: 0 gives the empty set for a collapsed group, and 1
	 * gives state_expanded.
	 */
	static final int[][] GROUP_STATE_SETS = {
	    EMPTY_STATE, // 0
	    EXPANDED_STATE // 1
	};
	
	/**
	 * Created in onResume only when sound is enabled, and released in onPause.
	 */
	MediaPlayer tapSound = null;
	/**
	 * True from onActivityResult until the next onResume, which uses it to skip asking for a
	 * stream.
	 */
	private boolean webcamChanged = false;

	/**
	 * Stores the dialog in the shared field so onPause can dismiss it; the dialog is
	 * non-cancelable, so only OK closes it.
	 */
	static void showErrorDialog(RoomActivity activity, ErrorCode error)
	{
		String message = UiHelper.getErrorString(activity, error);
		activity.dialog = new AlertDialog.Builder(activity).create();
		activity.dialog.setCancelable(false);
		activity.dialog.setMessage(message);
		activity.dialog.setButton("OK", new RoomDismissListener(activity));
		activity.dialog.show();
	}
	
	static void showMessageDialog(RoomActivity activity, String message)
	{
		activity.dialog = new AlertDialog.Builder(activity).create();
		activity.dialog.setCancelable(false);
		activity.dialog.setMessage(message);
		activity.dialog.setButton("OK", new RoomMessageDismissListener(activity));
		activity.dialog.show();
	}
	
	/**
	 * Asks to confirm removing the scene at sceneIndex; No goes on the first button slot and Yes,
	 * whose listener receives the index, on the second.
	 */
	static void showRemoveSceneDialog(RoomActivity activity, String sceneName, int sceneIndex)
	{
		activity.dialog = new AlertDialog.Builder(activity).create();
		activity.dialog.setCancelable(false);
		activity.dialog.setTitle(R.string.remove);
		activity.dialog.setMessage(String.format(activity.getString(R.string.removeSceneConfirm), sceneName));
		activity.dialog.setButton("No", new RemoveSceneCancelListener(activity));
		activity.dialog.setButton2("Yes", new RoomSceneDeleteListener(activity, sceneIndex));
		activity.dialog.show();
	}
    
	@Override
	public final boolean onCreateOptionsMenu(android.support.v4.view.Menu menu) {
	    getMenuInflater().inflate(R.menu.room_menu, menu);
	    
	    // Menu item that shows the thermostat temperature
		temperatureItem = menu.add(" ");
		temperatureItem.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS 
				| android.view.MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		// Disabled: the temperature item only displays.
		temperatureItem.setEnabled(false);
		
		if (thermostat != null)
		{
			temperatureItem.setTitle(thermostat.getTemperatureText());
		}
		
		return true;
	}
	
	@Override
	public final void onStateChanged() {
		// Skips calls that arrive before onCreate has created the handler; posting moves the menu
		// update onto the handler's thread.
		if (handler != null)
			handler.post(new InvalidateMenuTask(this));
	}
	
	@Override
	public final boolean onOptionsItemSelected(android.support.v4.view.MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	    case android.R.id.home:	    
	    	finish();
	    	break;
	    case R.id.rmiRefresh:
	    	// A running status read is cancelled before a fresh one starts, so two reads do not
	    	// overlap.
	    	if (sceneStatusTask != null && sceneStatusTask.getStatus() == AsyncTask.Status.RUNNING)
	   			sceneStatusTask.cancel(true);
	    		 
	    	// True only when a connection exists and its stream type is Jpeg.
	    	boolean isJpeg = connection != null && connection.getStreamType() == StreamType.Jpeg;
	    	sceneStatusTask = new SceneStatusTask(this, null, true, isJpeg);
	    	sceneStatusTask.execute();
	    	 
	    default:

	    }

	    return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
	    super.onActivityResult(requestCode, resultCode, intent);
	   	
	   	// Only result code 1 with an intent reloads the webcam, with its values read again from
	   	// room.
	   	if (resultCode == 1 && intent != null)
	   	{
	   		webcamUrl = room.getUrl();
	   		
	   		if (webcamUrl.length() > 0)
	   		{
	   			if (!webcamUrl.startsWith("http://") && !webcamUrl.startsWith("https://"))
	   				webcamUrl = "http://" + webcamUrl;
	   			
	    		webcamUser = room.getUrlUser();
	    		webcamPassword = room.getUrlPassword();

	    		// An empty user name falls back to a fixed default.
	    		if (webcamUser.length() == 0)
	    			webcamUser = "admin";
	   			
	    		this.webcamChanged = true;
	    		this.webcamLoadTask = new WebcamLoadTask(this);
	    		// The task's only parameter is one null string.
	    		webcamLoadTask.execute(new String[1]);
	    	}
	   	}
	   	
	   	// Runs for every result, whether or not the webcam reloaded.
	   	adapter.notifyDataSetChanged();
	}

	/**
	 * Starts the webcam's stream task, which WebcamLoadTask, a tap on the webcam and SceneStatusTask
	 * all do through here.
	 */
	final void startVideoStreamTask()
	{
	    // Both a pending and a running task are cancelled, so the previous stream task is asked to
	    // stop before the new one starts.
	    if((videoStreamTask != null) && (videoStreamTask.getStatus() != AsyncTask.Status.FINISHED)) {
	    	videoStreamTask.cancel(true);
	    }
	    
		videoStreamTask = new VideoStreamTask(this);
		// The only parameter passed is a single null string. The task waits for frames
		// for as long as the stream runs, so it runs beside the serial queue that the
		// scene tasks use.
		videoStreamTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[1]);
	}

	private ExpandableListView.OnGroupClickListener groupClickListener = new RoomGroupClickListener(this);
	private AdapterView.OnItemLongClickListener itemLongClickListener = new RoomItemLongClickListener(this); 
	     
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.setupScreen(savedInstanceState, R.layout.screen_room);

    	Intent parentIntent = getIntent();
    	roomIndex = parentIntent.getIntExtra("roomindex", 0);
		manager = SmartLincApplication.getManager();
		String smartLincId = parentIntent.getStringExtra("sliid"); 
		smartLinc = manager.getSmartLinc(smartLincId);
		sceneList = (ExpandableListView)findViewById(R.id.sceneList);
		// With no room at this index, the screen gets no header or webcam, and onResume then
		// closes it.
		room = smartLinc.findRoom(roomIndex);
		
		if (room != null)
		{
			setTitle(room.getName());

			webcamUrl = room.getUrl();
			
    		if (webcamUrl.length() > 0)
    		{
    	   		if (!webcamUrl.startsWith("http://") && !webcamUrl.startsWith("https://"))
    	   			webcamUrl = "http://" + webcamUrl;
    	   			
	    		webcamUser = room.getUrlUser();
	    		webcamPassword = room.getUrlPassword();
	    		
	    		if (webcamUser.length() == 0)
	    			webcamUser = "admin";
    		
	    		// Webcam header; each part of it shares the same click and long-click listeners.
	    		webcamView = 
					getLayoutInflater().inflate(R.layout.webcam, null);
	    		
	    		Display display = getWindowManager().getDefaultDisplay();
	    		int width = 0;
	    		
	    		// The frame is at most 540 px wide with a 4:3 height: a 720 px display gives 540
	    		// by 405, and a 480 px one gives 480 by 360.
	    		if (display.getWidth() > 540)
	    			width = 540;
	    		else
	    			width = display.getWidth();
	    		
			    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			    			width, (int)(width * .75f));

			    params.gravity = Gravity.CENTER_HORIZONTAL;
			    ((FrameLayout)webcamView.findViewById(R.id.webcamFrame)).setLayoutParams(params);
			    
	    		webcamImage = (ImageView)webcamView.findViewById(R.id.webcamImage);
	    		webcamImage.setOnClickListener(webcamClickListener);
	    		webcamImage.setOnLongClickListener(webcamLongClickListener);
	    		webcamProgress = (ProgressBar)webcamView.findViewById(R.id.webcamProgress);
	    		webcamProgress.setOnClickListener(webcamClickListener);
	    		webcamProgress.setOnLongClickListener(webcamLongClickListener);
	    		webcamErrorMsg = (TextView)webcamView.findViewById(R.id.webcamErrorMsg);
	    		webcamErrorMsg.setOnClickListener(webcamClickListener);
	    		webcamErrorMsg.setOnLongClickListener(webcamLongClickListener);
	    		webcamHtml = (WebView)webcamView.findViewById(R.id.webcamHtml);
	    		webcamHtml.setClickable(false);
	    		webcamHtml.setOnClickListener(webcamClickListener);
	    		webcamHtml.setOnLongClickListener(webcamLongClickListener);
    		}
    		else
    			webcamView = 
					getLayoutInflater().inflate(R.layout.room_header, null);
    		
    		// The header is disabled, yet the third argument adds it as selectable.
    		webcamView.setEnabled(false);
    		// Added before setAdapter below, which older Android versions require for header
    		// views.
    		sceneList.addHeaderView(webcamView, null, true);
    		
    		if (webcamUrl.length() > 0)
    		{ 
    			webcamLoadTask = new WebcamLoadTask(this);
    			webcamLoadTask.execute(new String[1]);
    		}
		}
		
		flingDetector = new FlingDetector();
		
		adapter = new SceneListAdapter(this, this);		
		sceneList.setAdapter(adapter);		
		sceneList.setOnGroupClickListener(groupClickListener);
		sceneList.setOnItemLongClickListener(itemLongClickListener); 
		sceneList.setOnTouchListener(flingDetector);
		// Created last; onStateChanged skips posting until the handler exists.
		handler = new Handler();
	}
	  	
	/**
	 * Field initialisers run when the instance is constructed, before onCreate, so these listeners
	 * already exist when onCreate attaches them.
	 */
	private View.OnClickListener webcamClickListener = new WebcamClickListener(this);
	private View.OnLongClickListener webcamLongClickListener = new WebcamLongClickListener(this);
	
	@Override
	protected void onPause() {
		super.onPause();

		// Unfinished load and stream tasks are cancelled whether pending or running; the remove
		// task below is cancelled only when running.
		if (this.webcamLoadTask != null && webcamLoadTask.getStatus() != AsyncTask.Status.FINISHED)
			webcamLoadTask.cancel(true);
		
		if (videoStreamTask != null && videoStreamTask.getStatus() != AsyncTask.Status.FINISHED)
			videoStreamTask.cancel(true);
		
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();

		if (saveSceneTask != null && saveSceneTask.getStatus() == AsyncTask.Status.RUNNING)
			saveSceneTask.cancel(true);
		
		// onResume creates a fresh player when sound is enabled.
		if (tapSound != null)
			tapSound.release();

		// onResume registers this screen again.
		if (thermostat != null)
			thermostat.setListener(null);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (((SmartLincApplication)getApplication()).isSoundEnabled())
			tapSound = MediaPlayer.create (this, R.raw.tap);
			
		// Rows are rebuilt from scratch on each resume: the scenes, then the thermostat row if
		// there is one, then the Add row last.
		adapter.clear();
		
		Room currentRoom = smartLinc.findRoom(roomIndex);
		// With no room at this index there is nothing to show, so the screen closes.
		if (currentRoom == null)
		{
			finish();
			return;
		}

		List<Scene> scenes = currentRoom.scenes;
		
		for (Scene scene : scenes)
		{
			adapter.addScene(scene);
		}
		
		if (currentRoom.hasController())
		{
			thermostat = currentRoom.getController();
			// Type -1 marks the thermostat row, and thermostatId carries its temperature text for
			// display.
			Scene scene = new Scene("Thermostat", -1, 0);
			scene.thermostatId = thermostat.getTemperatureText();
			adapter.addArrowScene(scene);
		}
		else
		{
			// room type 15 holds the thermostat
			Room thermostatRoom = smartLinc.findRoom(15);
			
			if (thermostatRoom != null)
			{
				thermostat = thermostatRoom.getController();
			}
		}
		
		// Type -3 marks the Add row, which always comes last.
		adapter.addAddItemScene(new Scene("Add Device / Scene", -3, 0));
		
		if (thermostat != null)
		{
			thermostat.setListener(this);
    		
    		if (temperatureItem != null)
    		{
    			temperatureItem.setTitle(thermostat.getTemperatureText());
        		invalidateOptionsMenu();
    		}
		}
		
		boolean newStream = true;
		
		// A new stream is requested only when a connection already exists, the webcam was not
		// just changed and no load is running: a load sets the connection in the background and
		// starts the stream itself when it finishes.
		if (connection == null || webcamChanged || webcamLoadTask.getStatus() != AsyncTask.Status.FINISHED)
			newStream = false;
		
		sceneStatusTask = new SceneStatusTask(this, null, false, newStream);
		sceneStatusTask.execute();
		// Cleared after use, so only the resume that directly follows onActivityResult skips the
		// stream.
		webcamChanged = false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// The session and the event are skipped when no room was found.
		if (room != null)
		{
			FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
			
			HashMap<String,String> logParams = new HashMap<String, String>();
			logParams.put("room", room.getName());
			FlurryAgent.logEvent("Current Room Changed", logParams);
		}
	}	
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}

/*
 * Lets the user edit or create one scene of a room on a SmartLinc installation. onCreate takes the
 * scene from saved state, then from the intent, or else builds a new one with the room's next free
 * scene id; it then binds the widgets and, unless already done, starts a LoadSceneTask. refreshUi
 * copies the scene into the widgets on every resume, and collectScene copies the widgets back into
 * the scene before a save and before state is saved. The shared fields scene, deviceId,
 * onTimerMode, offTimerMode and dirty tie the listeners, background tasks and lifecycle callbacks
 * together.
 */
package com.smarthome.smartlinc;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;

import com.smarthome.core.Command;

public class WizardConfigScene extends ChildActivity
{
	// Management objects
	int roomIndex = 0;
	/**
	 * Looked up in onCreate from the "sliid" intent extra; while it is non-null, onActivityResult
	 * starts a background thread each time a result arrives.
	 */
	SmartLinc installation = null;
	Room room = null;
	/**
	 * The single model that refreshUi reads from and collectScene writes to; it is parcelled
	 * across recreation under the key "scene".
	 */
	Scene scene = null;
	/**
	 * Tracks unsaved edits and drives the visibility of the save action; saved and restored with
	 * the instance state.
	 */
	boolean dirty = false;
	/**
	 * True when the room has no scene of this scene's type; refreshUi then preselects Monday to
	 * Friday instead of reading the day flags.
	 */
	private boolean addingScene = false;
	/**
	 * Set by markGotLatest and kept in the saved bundle, so a recreated activity does not start
	 * another LoadSceneTask.
	 */
	boolean gotLatest = false;
	/**
	 * An empty string means no status device is linked; it is filled from the scene address in
	 * onCreate and from the "did" extra of a link result.
	 */
	String deviceId = "";
	/**
	 * The on-timer modes match the button tags set in onCreate: 1 disabled, 2 clock time, 3
	 * sunrise, 4 sunset; offTimerMode uses 5 to 8 in the same order, and both start disabled.
	 */
	int onTimerMode = 1;
	int offTimerMode = 5;
	/**
	 * Kept so that onPause can dismiss a picker that is still showing.
	 */
	TimePickerDialog timePicker = null;
	boolean pickingOnTime = false;

	// UI handles
	EditText sceneName;
	EditText statusIid;
	CheckBox statusCheck;
	Button addButton;
	Button removeButton;
	
	// Control switches and buttons
	private Button brightButton;
	private Button onButton;
	private Button offButton;
	private Button dimButton;
	
	// Buttons for enabling sliders
	private Button brightControl;
	private Button onControl;
	private Button offControl;
	private Button dimControl;
	
	// Timer enable rows and times
	View onTimerRow;
	View offTimerRow;
	TextView onTimeText;
	TextView offTimeText;
	
	// On timer buttons
	private Button onDisableButton;
	private Button onTimeButton;
	private Button onSunriseButton;
	private Button onSunsetButton;
	
	// Off Timer buttons
	private Button offDisableButton;
	private Button offTimeButton;
	private Button offSunriseButton;
	private Button offSunsetButton;
	
	// Day of week buttons
	private Button monButton;
	private Button tueButton;
	private Button wedButton;
	private Button thuButton;
	private Button friButton;
	private Button satButton;
	private Button sunButton;
	
	// Action menu
	android.support.v4.view.MenuItem saveMenuItem = null;
	
	// Dialog boxes
	AlertDialog errorDialog = null;
	
	// Background tasks
	private SaveDataTask saveTask = null;
	private LoadSceneTask loadTask = null;
	
	// Helper function to display a time string in 12 hour format
	private static String formatTime(final String str)
	{
		String formattedTime;
		
		int hour = 0, minute = 0;
		// Fields that are missing or not numeric stay 0 instead of throwing, so "x" formats as
		// "00:00 AM".
		String[] fields = str.split(":");
		if (fields.length > 0)
		{
			try
			{
				hour = Integer.parseInt(fields[0]);
			}
			catch (Exception e)
			{
				// Don't care
			}
		}
		if (fields.length > 1)
		{
			try
			{
				minute = Integer.parseInt(fields[1]);
			}
			catch (Exception e)
			{
				// Don't care
			}
		}
		
		// Examples: "13:05" gives "01:05 PM", "12:00" gives "12:00 PM", "9:7" gives "09:07 AM";
		// hour 0 is not changed to 12, so "00:30" gives "00:30 AM".
		if (hour < 12)
			formattedTime = String.format("%02d:%02d AM", hour, minute);
		else if (hour == 12)
			formattedTime = String.format("%02d:%02d PM", hour, minute);
		else
			formattedTime = String.format("%02d:%02d PM", (hour - 12), minute);
		
		return formattedTime;
	}
	
	// Marks the scene dirty when it has a name and enables the controls that need one
	final void updateDirtyState()
	{
		// Dirtiness depends only on the name, so clearing the name hides the save action and
		// disables both link buttons, whatever else has changed.
		this.dirty = this.sceneName.getText().toString().length() > 0;
		if (this.saveMenuItem != null)
			this.saveMenuItem.setVisible(this.dirty);
		this.addButton.setEnabled(this.dirty);
		this.removeButton.setEnabled(this.dirty);
	}
	
	// Shows the message for an error in a dialog
	final void showError(ErrorCode error)
	{
		String msg = UiHelper.getErrorString(this, error);
		// The dialog is stored in a field so that onPause can dismiss it; it cannot be cancelled,
		// which leaves OK as the only exit.
		this.errorDialog = new AlertDialog.Builder(this).create();
		this.errorDialog.setCancelable(false);
		this.errorDialog.setMessage(msg);
		this.errorDialog.setButton("OK", new SceneCancelListener(this));
		this.errorDialog.show();
	}
	
	// Opens the time picker at the given time, or at the current time if none is set
	final void showTimePicker(String time)
	{
		int hour;
		int minute;
		// "00:00" is the value that means no time is set, so the picker opens at the current local
		// time instead of midnight.
		if (time.equals("00:00"))
		{
			Calendar now = Calendar.getInstance();
			hour = now.get(Calendar.HOUR_OF_DAY);
			minute = now.get(Calendar.MINUTE);
		}
		else
		{
			String[] fields = time.split(":");
			if (fields.length > 0)
			{
				try
				{
					hour = Integer.parseInt(fields[0]);
				}
				catch (Exception e)
				{
					hour = 0;
				}
			}
			else
				hour = 0;
			if (fields.length > 1)
			{
				try
				{
					minute = Integer.parseInt(fields[1]);
				}
				catch (Exception e)
				{
					minute = 0;
				}
			}
			else
				minute = 0;
		}
		// false asks for a 12-hour picker, which matches formatTime; the chosen time is handed to
		// timeSetListener.
		this.timePicker = new TimePickerDialog(this, this.timeSetListener, hour, minute, false);
		this.timePicker.show();
	}
	
	// Refreshes the UI from the scene
	final void refreshUi()
	{
		// Setting widget text below can fire the attached text watcher, so the flag is saved here
		// and put back at the end.
		boolean wasDirty = dirty;
		
		// Set UI fields from the scene
		if (this.scene != null)
		{
			this.sceneName.setText(this.scene.getName());

			// Control buttons
			this.brightButton.setSelected(this.scene.isBright());
			this.onButton.setSelected(this.scene.isOn());
			this.offButton.setSelected(this.scene.isOff());
			this.dimButton.setSelected(this.scene.isDim());
			
			// Linked device box
			if (deviceId.length() > 0)
			{
				// The check box follows deviceId rather than the scene's CheckStatus flag, so a
				// cleared deviceId shows it unchecked.
				this.statusCheck.setChecked(true);
				this.statusIid.setText(this.deviceId);
			}
			else
				this.statusCheck.setChecked(false);
			
			// Control visibility
			this.updateControlVisibility();
			
			// On timer
			if (this.scene.isOnTimeOnly())
			{
				// isOnTimeOnly is shown as sunrise with mode 3 and isOnSunTime as sunset with mode
				// 4, which mirrors collectScene's use of setOnTimeOnly for mode 3 and
				// setOnTimeAndSun for mode 4; the off timer does the same with modes 7 and 8.
				this.onTimeText.setText(this.getString(R.string.sunrise));
				this.onTimerMode = 3;
			}
			else if (this.scene.isOnSunTime())
			{
				this.onTimeText.setText(this.getString(R.string.sunset));
				this.onTimerMode = 4;
			}
			else
			{
				String timeStr = this.scene.getOnTime();
				// This branch never yields the disabled modes 1 or 5; a scene with neither sun
				// flag ends up in mode 2 or 6, with "00:00" shown as blank text.
				if (timeStr.equals("00:00"))
					this.onTimeText.setText("");
				else
					this.onTimeText.setText(formatTime(timeStr));
				this.onTimerMode = 2;
			}
			
			// Off timer
			if (this.scene.isOffTimeOnly())
			{
				this.offTimeText.setText(this.getString(R.string.sunrise));
				this.offTimerMode = 7;
			}
			else if (this.scene.isOffSunTime())
			{
				this.offTimeText.setText(this.getString(R.string.sunset));
				this.offTimerMode = 8;
			}
			else
			{
				String timeStr = this.scene.getOffTime();
				if (timeStr.equals("00:00"))
					this.offTimeText.setText("");
				else
					this.offTimeText.setText(formatTime(timeStr));
				this.offTimerMode = 6;
			}
			
			// Day of week (pre-select M-F if adding new scene)
			if (this.addingScene)
			{
				// The days are preset only in the widgets; they reach the scene flags only when
				// collectScene runs.
				this.monButton.setSelected(true);
				this.tueButton.setSelected(true);
				this.wedButton.setSelected(true);
				this.thuButton.setSelected(true);
				this.friButton.setSelected(true);
				this.satButton.setSelected(false);
				this.sunButton.setSelected(false);
			}
			else
			{
				this.monButton.setSelected(this.scene.hasFlag(TimerFlag.Monday));
				this.tueButton.setSelected(this.scene.hasFlag(TimerFlag.Tuesday));
				this.wedButton.setSelected(this.scene.hasFlag(TimerFlag.Wednesday));
				this.thuButton.setSelected(this.scene.hasFlag(TimerFlag.Thursday));
				this.friButton.setSelected(this.scene.hasFlag(TimerFlag.Friday));
				this.satButton.setSelected(this.scene.hasFlag(TimerFlag.Saturday));
				this.sunButton.setSelected(this.scene.hasFlag(TimerFlag.Sunday));
			}
		}
		
		// Set modified status in case anything above triggered the dirty flag
		dirty = wasDirty;
		if (saveMenuItem != null)
			saveMenuItem.setVisible(dirty);
	}
	
	final void updateControlVisibility()
	{
		// Each test control is shown only while its toggle is selected, so a scene without Dim has
		// no dim button.
		if (brightButton.isSelected())
			brightControl.setVisibility(View.VISIBLE);
		else
			brightControl.setVisibility(View.GONE);
		if (onButton.isSelected())
			onControl.setVisibility(View.VISIBLE);
		else
			onControl.setVisibility(View.GONE);
		if (offButton.isSelected())
			offControl.setVisibility(View.VISIBLE);
		else
			offControl.setVisibility(View.GONE);
		if (dimButton.isSelected())
			dimControl.setVisibility(View.VISIBLE);
		else
			dimControl.setVisibility(View.GONE);
	}
	
	private void collectScene()
	{
		// Must run before anything reads the scene after the user has edited it, which is why the
		// save action and onSaveInstanceState call it first.
		this.scene.setName(sceneName.getText().toString());
		// The flag word is built up from zero, one bit per selected toggle or checked box, and
		// then set on the scene.
		int flags = 0;
		
		if (brightButton.isSelected())
			flags |= TimerFlag.Bright.getValue();
		if (onButton.isSelected())
			flags |= TimerFlag.On.getValue();
		if (offButton.isSelected())
			flags |= TimerFlag.Off.getValue();
		if (dimButton.isSelected())
			flags |= TimerFlag.Dim.getValue();
		if (statusCheck.isChecked())
			flags |= TimerFlag.CheckStatus.getValue();
		if (monButton.isSelected())
			flags |= TimerFlag.Monday.getValue();
		if (tueButton.isSelected())
			flags |= TimerFlag.Tuesday.getValue();
		if (wedButton.isSelected())
			flags |= TimerFlag.Wednesday.getValue();
		if (thuButton.isSelected())
			flags |= TimerFlag.Thursday.getValue();
		if (friButton.isSelected())
			flags |= TimerFlag.Friday.getValue();
		if (satButton.isSelected())
			flags |= TimerFlag.Saturday.getValue();
		if (sunButton.isSelected())
			flags |= TimerFlag.Sunday.getValue();

		this.scene.setFlags(flags);
		
		// Only the sunrise and sunset modes set sun timing and reset the stored time to "00:00";
		// every other mode calls the clear method.
		if (this.onTimerMode == 3)
		{
			this.scene.setOnTimeOnly();
			this.scene.setOnTime("00:00");
		}
		else if (this.onTimerMode == 4)
		{
			this.scene.setOnTimeAndSun();
			this.scene.setOnTime("00:00");
		}
		else
			this.scene.clearOnTime();
		
		if (this.offTimerMode == 7)
		{
			this.scene.setOffTimeOnly();
			this.scene.setOffTime("00:00");
		}
		else if (this.offTimerMode == 8)
		{
			this.scene.setOffTimeAndSun();
			this.scene.setOffTime("00:00");
		}
		else
			this.scene.clearOffTime();
		
		// Dots typed into the status id are stripped before it is stored, so "1A.2B.3C" is stored
		// as "1A2B3C".
		this.scene.setAddress(this.statusIid.getText().toString().replace(".", ""));
	}
	
	final void markGotLatest()
	{
		this.gotLatest = true;
	}
	
	// Handles the toggle buttons for brightness, on, off and dim
	private View.OnClickListener clickListener = new SceneToggleClickListener(this);
	
	// This click handler is attached to the status checkbox
	private View.OnClickListener statusListener = new SceneEnableClickListener(this);

	// This listener is attached to the test buttons for ON, OFF
	private View.OnClickListener controlListener = new SceneTestClickListener(this);
	
	// This listener implements the press and hold touch behavior for brightness
	private View.OnTouchListener brightTouchListener = new BrightTouchListener(this);

	// This listener implements the press and hold touch behavior for dim
	private View.OnTouchListener dimTouchListener = new DimTouchListener(this);
	
	// This listener handles button presses for on and off timer options
	private View.OnClickListener timerModeListener = new TimeOptionClickListener(this);
	
	// Handle day of week toggles
	private View.OnClickListener dayListener = new SelectToggleListener(this);

	// Handler for the time picker result
	TimePickerDialog.OnTimeSetListener timeSetListener = new SceneTimeSetListener(this);
	
	// Action bar callbacks
	@Override
	public final boolean onCreateOptionsMenu(android.support.v4.view.Menu menu)
	{
		// saveMenuItem stays null until this runs, which is why updateDirtyState and refreshUi
		// check it before use.
		getMenuInflater().inflate(R.menu.save, menu);
		saveMenuItem = menu.findItem(R.id.menuItemSave);
		return true;
	}
	
	@Override
	public final boolean onOptionsItemSelected(android.support.v4.view.MenuItem item)
	{
		switch (item.getItemId())
		{
		case android.R.id.home:
			// Up navigation closes the screen without collecting or saving anything.
			finish();
			break;
		case R.id.menuItemSave:
			// Collected first so that the timer checks below read the edited values from the
			// scene.
			collectScene();
			int sameTimes = 0;
			// Both timers on sunrise (3 and 7) or both on sunset (4 and 8) are rejected as
			// identical.
			if (this.onTimerMode == 3 && this.offTimerMode == 7)
				sameTimes = 1;
			else if (this.onTimerMode == 4 && this.offTimerMode == 8)
				sameTimes = 1;
			else
			{
				String onTime = this.scene.getOnTime();
				String offTime = this.scene.getOffTime();
				// Equal clock times such as "18:30" for both are rejected, but two unset "00:00"
				// times pass.
				if ((onTime.equals(offTime)) && !onTime.contains("00:00"))
					sameTimes = 1;
			}
			
			if (sameTimes != 0)
			{
				String msg = getString(R.string.errSameTimers);
				errorDialog = new AlertDialog.Builder(this).create();
				errorDialog.setCancelable(false);
				errorDialog.setMessage(msg);
				// Unlike showError, this dialog uses SceneDismissListener, and the break skips the
				// save.
				errorDialog.setButton("OK", new SceneDismissListener(this));
				errorDialog.show();
				break;
			}
			
			// If we get here, no validation error, save
			saveTask = new SaveDataTask(this);
			saveTask.execute(new String[1]);
			break;
		}

		return true;
	}
	
	// Activity result callback
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		
		if (this.installation != null)
		{
			// Runs off the UI thread and starts before the result itself is examined.
			new Thread(new ExitLinkingModeRunnable(this)).start();
		}

		if (intent != null)
		{
			switch (resultCode)
			{
			// A -2 or OK result whose "matched" extra is true clears the linked status device.
			case -2:
			case RESULT_OK:
				if (intent.getBooleanExtra("matched", false) == true)
				{
					// Disable status checking for the matched device
					deviceId = "";
					this.statusIid.setText("");
					this.statusIid.invalidate();
					this.statusCheck.setChecked(false);
					this.statusCheck.invalidate();
				}
				break;
			case 1:
			case 2:
				// Codes 1 and 2 carry the linked device id under "did"; WizardConfigSceneLink and
				// WizardConfigSceneMultiLink return code 2 with that extra.
				deviceId = intent.getStringExtra("did");
				this.statusIid.setText(this.deviceId);
				this.statusCheck.setChecked(this.deviceId.length() > 0);
				// The CheckStatus bit is added to the scene right away, but the next collectScene
				// recomputes it from the check box.
				int flags = scene.getFlags();
				flags |= TimerFlag.CheckStatus.getValue();
				scene.setFlags(flags);
				break;
			}
		}
	}
	
	// Main activity callbacks
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.setupScreen(savedInstanceState, R.layout.wizard_config_scene);

		// Initialize from outside
		Intent intent = getIntent();
		roomIndex = intent.getIntExtra("roomindex", 0);

		// Restore state if needed
		if (savedInstanceState != null)
		{
			// The restored scene holds any edits collected in onSaveInstanceState, so it takes
			// priority over the intent's copy.
			scene = (Scene)savedInstanceState.getParcelable("scene");
			dirty = savedInstanceState.getBoolean("dirty");
			gotLatest = savedInstanceState.getBoolean("gotLatest");
		}
		
		// If didn't get previous state, check the intent
		if (scene == null)
			scene = (Scene)intent.getParcelableExtra("scene");
		
		// Get references to installation and room
		
		String sliid = intent.getStringExtra("sliid");
		installation = SmartLincApplication.getManager().getSmartLinc(sliid);
		// The room is found by the "roomindex" extra, which defaults to 0.
		room = installation.findRoom(roomIndex);
		
		// Check for case where we don't have a scene yet
		if (scene == null)
		{
			// Brand new scene, allocate a type
			int type = room.nextFreeSceneId();
			
			// Default flags; the timers start unset, as a set OnTime/OffTime bit alone reads as sunrise
			int flags = TimerFlag.Bright.getValue() | TimerFlag.On.getValue() | TimerFlag.Off.getValue() | TimerFlag.Dim.getValue()
					| TimerFlag.OnAmPm.getValue() | TimerFlag.OffAmPm.getValue();
			
			// The new scene has an empty name, so updateDirtyState keeps it clean until a name is
			// typed.
			scene = new Scene("", type, flags);
		}
		
		// A type the room does not know yet means the scene is being added rather than edited,
		// which decides both the title and the weekday defaults.
		if (room.findScene(scene.getType()) == null)
		{
			setTitle(getString(R.string.addscene));
			addingScene = true;
		}
		else
		{
			setTitle(getString(R.string.editscene));
			addingScene = false;
		}
		
		// Create the text box change handler
		final SceneTextWatcher textListener = new SceneTextWatcher(this);
		
		// Get references to GUI elements in the layout
		this.sceneName = (EditText)this.findViewById(R.id.sceneName);
		// One watcher serves both the name and the status id fields.
		this.sceneName.addTextChangedListener(textListener);
		
		this.statusIid = (EditText)this.findViewById(R.id.statusIID);
		this.statusIid.addTextChangedListener(textListener);
		// Limits what can be typed into the status id field; the dots it may contain are removed
		// later by collectScene.
		this.statusIid.setFilters(UiHelper.createMacAddressFilters());

		this.brightButton = (Button)this.findViewById(R.id.ctrlBright);
		this.brightButton.setOnClickListener(this.clickListener);
		
		this.onButton = (Button)this.findViewById(R.id.ctrlOn);
		this.onButton.setOnClickListener(this.clickListener);
		
		this.offButton = (Button)this.findViewById(R.id.ctrlOff);
		this.offButton.setOnClickListener(this.clickListener);

		this.dimButton = (Button)this.findViewById(R.id.ctrlDim);
		this.dimButton.setOnClickListener(this.clickListener);
		
		this.statusCheck = (CheckBox)this.findViewById(R.id.enableStatus);
		this.statusCheck.setOnClickListener(this.statusListener);
		
		this.addButton = (Button)this.findViewById(R.id.add_button);
		this.addButton.setOnClickListener(new LaunchLinkClickListener(this));
		
		this.removeButton = (Button)this.findViewById(R.id.remove_button);
		this.removeButton.setOnClickListener(new SceneUnlinkClickListener(this));
		
		this.brightControl = (Button)this.findViewById(R.id.controlBright);
		// The test controls are always selected and carry in their tag the Command that their
		// listener sends.
		this.brightControl.setSelected(true);
		this.brightControl.setTag(Command.StartBright);
		this.brightControl.setOnTouchListener(this.brightTouchListener);

		this.onControl = (Button)this.findViewById(R.id.controlOn);
		this.onControl.setSelected(true);
		this.onControl.setTag(Command.TurnOn);
		this.onControl.setOnClickListener(this.controlListener);
		
		this.offControl = (Button)this.findViewById(R.id.controlOff);
		this.offControl.setSelected(true);
		this.offControl.setTag(Command.TurnOff);
		this.offControl.setOnClickListener(this.controlListener);

		this.dimControl = (Button)this.findViewById(R.id.controlDim);
		this.dimControl.setSelected(true);
		this.dimControl.setTag(Command.StartDim);
		this.dimControl.setOnTouchListener(this.dimTouchListener);
		
		// Get the rest of the widgets
		this.deviceId = this.scene.getAddress();
		
		this.onTimerRow = this.findViewById(R.id.onTimerRow);
		this.offTimerRow = this.findViewById(R.id.offTimerRow);
		
		// Tapping either timer display goes to a separate listener for that row, not to
		// timerModeListener.
		this.findViewById(R.id.onTimerDisplay).setOnClickListener(new OnTimerRowToggleListener(this));
		this.findViewById(R.id.offTimerDisplay).setOnClickListener(new OffTimerRowToggleListener(this));
		
		this.onTimeText = (TextView)this.findViewById(R.id.onTime);
		this.offTimeText = (TextView)this.findViewById(R.id.offTime);
		
		this.onDisableButton = (Button)this.findViewById(R.id.buttOnDisable);
		// The Integer tag gives the timer mode number that this button stands for.
		this.onDisableButton.setTag(Integer.valueOf(1));
		this.onDisableButton.setSelected(true);
		this.onDisableButton.setOnClickListener(this.timerModeListener);
		
		this.onTimeButton = (Button)this.findViewById(R.id.buttOnTime);
		this.onTimeButton.setTag(Integer.valueOf(2));
		this.onTimeButton.setSelected(true);
		this.onTimeButton.setOnClickListener(this.timerModeListener);
		
		this.onSunriseButton = (Button)this.findViewById(R.id.buttOnSunrise);
		this.onSunriseButton.setTag(Integer.valueOf(3));
		this.onSunriseButton.setSelected(true);
		this.onSunriseButton.setOnClickListener(this.timerModeListener);
		
		this.onSunsetButton = (Button)this.findViewById(R.id.buttOnSunset);
		this.onSunsetButton.setTag(Integer.valueOf(4));
		this.onSunsetButton.setSelected(true);
		this.onSunsetButton.setOnClickListener(this.timerModeListener);
		
		this.offDisableButton = (Button)this.findViewById(R.id.buttOffDisable);
		this.offDisableButton.setTag(Integer.valueOf(5));
		this.offDisableButton.setSelected(true);
		this.offDisableButton.setOnClickListener(this.timerModeListener);
		
		this.offTimeButton = (Button)this.findViewById(R.id.buttOffTime);
		this.offTimeButton.setTag(Integer.valueOf(6));
		this.offTimeButton.setSelected(true);
		this.offTimeButton.setOnClickListener(this.timerModeListener);
		
		this.offSunriseButton = (Button)this.findViewById(R.id.buttOffSunrise);
		this.offSunriseButton.setTag(Integer.valueOf(7));
		this.offSunriseButton.setSelected(true);
		this.offSunriseButton.setOnClickListener(this.timerModeListener);
		
		this.offSunsetButton = (Button)this.findViewById(R.id.buttOffSunset);
		this.offSunsetButton.setTag(Integer.valueOf(8));
		this.offSunsetButton.setSelected(true);
		this.offSunsetButton.setOnClickListener(this.timerModeListener);
		
		this.monButton = (Button)this.findViewById(R.id.buttMon);
		this.monButton.setOnClickListener(this.dayListener);
		this.tueButton = (Button)this.findViewById(R.id.buttTue);
		this.tueButton.setOnClickListener(this.dayListener);
		this.wedButton = (Button)this.findViewById(R.id.buttWed);
		this.wedButton.setOnClickListener(this.dayListener);
		this.thuButton = (Button)this.findViewById(R.id.buttThu);
		this.thuButton.setOnClickListener(this.dayListener);
		this.friButton = (Button)this.findViewById(R.id.buttFri);
		this.friButton.setOnClickListener(this.dayListener);
		this.satButton = (Button)this.findViewById(R.id.buttSat);
		this.satButton.setOnClickListener(this.dayListener);
		this.sunButton = (Button)this.findViewById(R.id.buttSun);
		this.sunButton.setOnClickListener(this.dayListener);
		
		// Load the latest data unless it was already loaded
		if (this.gotLatest == false)
		{
			// Skipped once gotLatest is set, so rotating the screen does not fetch the scene
			// again.
			loadTask = new LoadSceneTask(this);
			loadTask.execute(new String[1]);
		}
	}

	@Override
	protected void onPause()
	{
		// Dialogs are dismissed and running tasks cancelled so that none of them outlives the
		// paused activity.
		super.onPause();
		if (this.errorDialog != null && this.errorDialog.isShowing())
			this.errorDialog.dismiss();
		if (this.saveTask != null && this.saveTask.getStatus() == AsyncTask.Status.RUNNING)
			this.saveTask.cancel(true);
		if (this.loadTask != null && this.loadTask.getStatus() == AsyncTask.Status.RUNNING)
			this.loadTask.cancel(true);
		if (this.timePicker != null && this.timePicker.isShowing())
			this.timePicker.dismiss();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Refresh the activity UI
		refreshUi();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle icicle)
	{
		// Update the scene with possible uncommitted changes
		if (this.scene != null)
		{
			// Writes any widget edits into the scene before it is parcelled, which is how unsaved
			// changes survive recreation.
			collectScene();
			
			icicle.putParcelable("scene", this.scene);
			icicle.putBoolean("dirty", this.dirty);
			icicle.putBoolean("gotLatest", this.gotLatest);
			
			super.onSaveInstanceState(icicle);
		}
	}
}

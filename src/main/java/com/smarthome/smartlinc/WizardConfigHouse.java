/*
 * Names a SmartLinc during setup. It reads the connectInfo parcel and the newcfg flag from the
 * launching intent, and it prefills the name from the parcel's display name when the parcel is
 * present. HouseTextWatcher, built with this activity, watches the name field. The done item of
 * the addhouse menu starts HouseSaveTask. Errors appear in a dialog whose OK listener also
 * receives the activity.
 */
package com.smarthome.smartlinc;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

public class WizardConfigHouse extends ChildActivity
{
	/**
	 * Read from the newcfg extra; it is false when the extra is absent.
	 */
	boolean newConfig = false;
	EditText smartLincName;
	/**
	 * Captured in onCreateOptionsMenu. It stays null until the menu is built, which is why
	 * updateDoneItem checks it before use.
	 */
	android.support.v4.view.Menu menu = null;
	ConnectionInfo connectInfo = null;
	AlertDialog dialog = null;

	// Enable the done item only when a name has been entered.
	static void updateDoneItem(WizardConfigHouse activity)
	{
		if (activity.menu != null)
		{
			android.support.v4.view.MenuItem menuItem = activity.menu.findItem(R.id.ahDone);
			if (menuItem != null)
			{
				// A name of length 0 hides the item, and any non-empty text, even a single space,
				// shows it.
				menuItem.setVisible(activity.smartLincName.getText().toString().length() > 0);
			}
		}
	}

	static void showError(WizardConfigHouse activity, ErrorCode error)
	{
		String message = UiHelper.getErrorString(activity, error);
		activity.dialog = new AlertDialog.Builder(activity).create();
		activity.dialog.setCancelable(false);
		activity.dialog.setMessage(message);
		activity.dialog.setButton("OK", new HouseDismissListener(activity));
		activity.dialog.show();
	}

    @Override
    public final boolean onCreateOptionsMenu(android.support.v4.view.Menu menu)
    {
    	// Inflate the menu; this adds items to the action bar if it is present.
    	getMenuInflater().inflate(R.menu.addhouse, menu);
        this.menu = menu;
    	return true;
    }

    @Override
    public final boolean onOptionsItemSelected(android.support.v4.view.MenuItem menuItem)
    {
        switch (menuItem.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        case R.id.ahDone:
        	new HouseSaveTask(this).execute(new String[1]);
        	break;
        }
        return true;
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setupScreen(savedInstanceState, R.layout.wizard_config_house);

        Intent intent = getIntent();
		connectInfo = (ConnectionInfo)intent.getParcelableExtra("connectInfo");
		newConfig = intent.getBooleanExtra("newcfg", false);
        smartLincName = (EditText)findViewById(R.id.wz_smartlincName);

		smartLincName.addTextChangedListener(new HouseTextWatcher(this));
		
		// Without a parcel the name field starts empty.
		if (connectInfo != null)
		{
			this.smartLincName.setText(connectInfo.displayName);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

}

/*
 * Edits a room name passed in the name extra and sends it back to the caller; RoomNameWatcher is
 * built with this activity and watches the field.
 */
package com.smarthome.smartlinc;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

public class WizardConfigRoomName extends ChildActivity
{
	android.support.v4.view.Menu menu;
	
	EditText roomName;

    @Override
    public final boolean onCreateOptionsMenu(android.support.v4.view.Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.done, menu);
        this.menu = menu;
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(android.support.v4.view.MenuItem menuItem)
    {
        // Every menu selection ends the screen. Up returns -1 with no data, and done returns 0. An
        // unknown item also finishes, with whatever result was last set.
        switch (menuItem.getItemId())
        {
        	case android.R.id.home:
               	setResult(-1);
        		break;
        	case R.id.menuItemDone:
            	// Reuses the launching intent as the result, so its other extras are sent back
            	// along with the new name.
            	Intent intent = getIntent();
            	intent.putExtra("name", roomName.getText().toString());
               	setResult(0, intent);
        		break;
        }
    	finish();
        return true;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.setupScreen(savedInstanceState, R.layout.wizard_config_room_name);
        
		roomName = (EditText)findViewById(R.id.wz_roomName);
		roomName.addTextChangedListener(new RoomNameWatcher(this));
		
		Intent intent = getIntent();
		String name = intent.getStringExtra("name");
		roomName.setText(name);
	}
}

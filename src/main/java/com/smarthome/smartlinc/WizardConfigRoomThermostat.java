/*
 * Edits a thermostat device id and a humidity flag, which arrive in the iid and humid extras, and
 * returns both to the caller.
 */
package com.smarthome.smartlinc;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;

public class WizardConfigRoomThermostat extends ChildActivity
{
	android.support.v4.view.Menu menu;

	EditText thermoId;
	CheckBox humidity;

    @Override
    public final boolean onCreateOptionsMenu(android.support.v4.view.Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.done, menu);
        this.menu = menu;
        // The done item is forced visible, so it shows even while the id field is empty.
        android.support.v4.view.MenuItem menuItem = menu.findItem(R.id.menuItemDone);
        if (menuItem != null)
        	menuItem.setVisible(true);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(android.support.v4.view.MenuItem menuItem)
    {
        switch (menuItem.getItemId())
        {
        	case android.R.id.home:
               	setResult(-1);
        		break;
        	case R.id.menuItemDone:
            	Intent intent = getIntent();
                String id = thermoId.getText().toString();
                // Dots are stripped before the id is returned, so 1A.2B.3C becomes 1A2B3C. The
                // field's filters come from the MAC-address helper.
                intent.putExtra("iid", id.replace(".", ""));
                intent.putExtra("humid", humidity.isChecked());
               	// Done returns 2 together with the launching intent. Up instead returns -1 with no
               	// data, and either way the screen finishes.
               	setResult(2, intent);
        		break;
        }
    	finish();
        return true;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.setupScreen(savedInstanceState, R.layout.wizard_config_room_thermo);
        
        Intent intent = getIntent();

		thermoId = (EditText)findViewById(R.id.wz_thermoId);
		thermoId.setFilters(UiHelper.createMacAddressFilters());
		String id = intent.getStringExtra("iid");
		thermoId.setText(id);
		
		humidity = (CheckBox)findViewById(R.id.wz_thermoHumidity);
		boolean humid = intent.getBooleanExtra("humid", false);
		humidity.setChecked(humid);
	}

}

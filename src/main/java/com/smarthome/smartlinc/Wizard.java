/*
 * Screen opened by the settings add item, offering two buttons that start the new-setup and
 * existing-login paths through their listeners. onCreate resets the application's wizard result to
 * 0. Whenever a child activity returns, that value becomes this activity's result code, and a
 * value of 1 or 2 closes the wizard. The "back" extra, true by default, controls both the up arrow
 * and whether the home item finishes.
 */
package com.smarthome.smartlinc;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItem;
import android.widget.Button;

public class Wizard extends FragmentActivity {
	boolean backEnabled = false;
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case android.R.id.home:
	    	// With back disabled, the home item is consumed without leaving the screen.
	    	if (backEnabled){
	    		finish();
	    	}
	    	break;
	    }

	    return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		int wizardResult = ((SmartLincApplication)getApplication()).getWizardResult();
		
		// wizardResult is returned as the result code. Only 1 or 2 closes the wizard; any other
		// value, including the 0 set in onCreate, keeps it open.
		setResult(wizardResult);
		
		if ((wizardResult == 1) || (wizardResult == 2)){
			finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.wizard);
		
		backEnabled = getIntent().getBooleanExtra("back", true);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(backEnabled);

		Button newBtn = (Button) findViewById(R.id.addNew);
		newBtn.setOnClickListener(new ChecklistClickListener(this));
		
		Button existingBtn = (Button) findViewById(R.id.addExisting);
		existingBtn.setOnClickListener(new ExistingLoginClickListener(this));
		
		((SmartLincApplication)getApplication()).setWizardResult(0);
	}
}

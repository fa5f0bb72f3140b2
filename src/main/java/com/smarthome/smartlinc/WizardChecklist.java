package com.smarthome.smartlinc;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

public class WizardChecklist extends ChildActivity
{
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the wizard result up as this screen's result. Result 1 or 2 closes this screen too,
		// but result 3 does not.
		int wizardResult = ((SmartLincApplication)getApplication()).getWizardResult();
		setResult(wizardResult);
		if (wizardResult == 1
				|| wizardResult == 2)
		{
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.setupScreen(savedInstanceState, R.layout.wizard_checklist);
		
		Button readyButton = (Button)findViewById(R.id.ready);
		readyButton.setOnClickListener(new CreateLoginClickListener(this));
	}
}

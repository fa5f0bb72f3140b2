/*
 * Shows the name, id and address from the connectInfo extra, with an add button wired to
 * ImportLaunchClickListener and a cancel button wired to FinishClickListener. A returning child's
 * wizard result is forwarded.
 */
package com.smarthome.smartlinc;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

public class WizardFoundConfigured extends ChildActivity
{
	ConnectionInfo info;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		int wizardResult = ((SmartLincApplication)this.getApplication()).getWizardResult();
		this.setResult(wizardResult);
		
		// Codes 1, 2 and 3 close this screen; any other value leaves it open.
		if (wizardResult == 1 || wizardResult == 2 || wizardResult == 3)
		{
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.setupScreen(savedInstanceState, R.layout.wizard_found_configured);
		
		Intent intent = this.getIntent();
		// info must be present; the lines below dereference it.
		info = (ConnectionInfo)intent.getParcelableExtra("connectInfo");
		
		TextView deviceName = (TextView)findViewById(R.id.foundName);
		deviceName.setText(info.displayName);
		
		TextView deviceID = (TextView)findViewById(R.id.foundID);
		deviceID.setText(info.insteonId);
		
		TextView deviceIP = (TextView)findViewById(R.id.foundIP);
		deviceIP.setText(info.host.replace("http://", "") + ":" + info.port);
		
		final Button addButton = (Button)findViewById(R.id.addFound);
		addButton.setOnClickListener(new ImportLaunchClickListener(this));
		
		final Button cancelButton = (Button)findViewById(R.id.cancelFound);
		cancelButton.setOnClickListener(new FinishClickListener(this));
	}
}

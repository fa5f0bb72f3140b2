/*
 * Offers three buttons: one sets up a port forward, one skips opening the port, and one shows
 * instructions. Each button hands this activity to a listener class. The port field starts at
 * 25005 when it is empty. startImport opens the import screen with the connection info, regAcct
 * set to false and a portMapped flag, using request code 0. When that screen returns, the
 * application's wizard result decides whether this screen closes as well.
 */
package com.smarthome.smartlinc;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

public class WizardConfigPortForward extends ChildActivity
{
	Button dontOpenPortButton;
	Button setupPortForwardButton;
    EditText forwardPort;
    ConnectionInfo connectInfo = null;
	AlertDialog dialog = null;
	Button positiveButton = null;

    PortMappingTask portMappingTask = null;
	PowerCycleWaitTask powerCycleWaitTask = null;

	static void startImport(WizardConfigPortForward activity, boolean portMapped)
	{
		Intent intent = new Intent(activity, WizardImportSmartLinc.class);
		intent.putExtra("connectInfo", activity.connectInfo);
		intent.putExtra("regAcct", false);
		intent.putExtra("portMapped", portMapped);
		activity.startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		int wizardResult = ((SmartLincApplication)getApplication()).getWizardResult();
		setResult(wizardResult);
		// Results 1 and 2 close this screen so the wizard chain unwinds. Any other value, 3
		// included, leaves it open, although the value is still set as this screen's result.
		if (wizardResult == 1
				|| wizardResult == 2)
		{
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.setupScreen(savedInstanceState, R.layout.wizard_config_portforward);

        Intent intent = getIntent();
		connectInfo = (ConnectionInfo)intent.getParcelableExtra("connectInfo");

		Button button;

		setupPortForwardButton = (Button)findViewById(R.id.setupPortForward);
		setupPortForwardButton.setOnClickListener(new PortForwardClickListener(this));
		
		button = (Button)findViewById(R.id.dontOpenPort);
		button.setOnClickListener(new PortForwardRefreshListener(this));
		
		button = (Button)findViewById(R.id.showInstr);
		button.setOnClickListener(new InstructionsClickListener(this));
		
		PortTextWatcher portTextWatcher = new PortTextWatcher(this);
		forwardPort = (EditText)findViewById(R.id.forwardPort);
		forwardPort.addTextChangedListener(portTextWatcher);
		
		// 25005 is filled in only when the field is empty, so any text already in it is kept.
		if (forwardPort.getText().toString().length() == 0)
		{
			forwardPort.setText("25005");
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (powerCycleWaitTask != null)
		{
			AsyncTask.Status status = powerCycleWaitTask.getStatus();
			if (status == AsyncTask.Status.RUNNING)
			{
				powerCycleWaitTask.cancel(true);
			}
		}
		if (portMappingTask != null)
		{
			AsyncTask.Status status = portMappingTask.getStatus();
			if (status == AsyncTask.Status.RUNNING)
			{
				portMappingTask.cancel(true);
			}
		}
		
		// Resets the requested orientation to unspecified, so the screen follows the device
		// rotation again after a pause.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}	

	@Override
	protected void onResume()
	{
		super.onResume();

		// Moves the cursor past the last character, for example after the five digits of 25005, so
		// typing appends to the port.
		forwardPort.setSelection(forwardPort.getText().length());
	}
}

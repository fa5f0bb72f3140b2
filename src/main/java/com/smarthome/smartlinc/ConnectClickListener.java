/*
 * Click handler that turns the advanced-connect form into a manually set up ConnectionInfo and
 * hands it to the SmartLinc import screen. Both host fields are copied as typed, and the two ports
 * are parsed separately. The import activity is started for a result with the connection info and
 * two flags: regAcct false and getconn true.
 */
package com.smarthome.smartlinc;

import android.content.Intent;
import android.view.View;

final class ConnectClickListener implements View.OnClickListener {
	public final void onClick(View v) {
		ConnectionInfo connectionInfo = new ConnectionInfo();
		connectionInfo.host = wizard.localIp.getText().toString();
		connectionInfo.remoteHost = wizard.publicIp.getText().toString();
		connectionInfo.manualSetup = true;
		
		// Continues when either a local or a remote host was entered. Only when both are empty does
		// it show the error.
		if (connectionInfo.host.length() > 0 || connectionInfo.remoteHost.length() > 0) {	
			
			// A port that is empty or not a number leaves the field at the value ConnectionInfo
			// starts with. The parse error is swallowed, so one bad port does not stop the
			// connect.
			try
			{
				connectionInfo.port = Integer.parseInt(wizard.localPort.getText().toString());
			}
			catch (Exception e)
			{}
			
			try
			{
				connectionInfo.remotePort = Integer.parseInt(wizard.publicPort.getText().toString());
			}
			catch (Exception e)
			{}
			
			Intent intent = new Intent(wizard, WizardImportSmartLinc.class);
			intent.putExtra("connectInfo", connectionInfo);
			intent.putExtra("regAcct", false);
			intent.putExtra("getconn", true);
			wizard.startActivityForResult(intent, 0);

		} else {
			WizardAdvancedConnect.showMessage(wizard, "Invalid IP address.");
		}
		
	}
			
	// Constructor
	ConnectClickListener(WizardAdvancedConnect w)
	{
		wizard = w;
	}		
	
	// Members
	final WizardAdvancedConnect wizard;
}

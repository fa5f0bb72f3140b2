/*
 * Dialog button handler that only closes the dialog and changes nothing in the thermostat
 * activity.
 */
package com.smarthome.smartlinc;

import android.content.DialogInterface;

final class ThermostatDismissListener implements android.content.DialogInterface.OnClickListener
{
	final ThermostatActivity activity;
	
	ThermostatDismissListener(ThermostatActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}

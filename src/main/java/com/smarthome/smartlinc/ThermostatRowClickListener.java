/*
 * Maps a tapped thermostat row's view id to the matching ThermostatField and asks the activity to
 * open the choice dialog for that field. Taps on views with any other id are ignored.
 */
package com.smarthome.smartlinc;

import android.view.View;

final class ThermostatRowClickListener implements android.view.View.OnClickListener
{
	final ThermostatActivity activity;
	
	ThermostatRowClickListener(ThermostatActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.thermoModeRow:
				activity.showChoiceDialog(ThermostatField.Mode);
				break;
			case R.id.fanModeRow:
				activity.showChoiceDialog(ThermostatField.Fan);
				break;
			case R.id.coolPointRow:
				activity.showChoiceDialog(ThermostatField.CoolSetPoint);
				break;
			case R.id.heatPointRow:
				activity.showChoiceDialog(ThermostatField.HeatSetPoint);
				break;
			default:
				break;
		}
	}
}

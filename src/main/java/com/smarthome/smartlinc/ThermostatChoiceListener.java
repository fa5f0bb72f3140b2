/*
 * Applies a choice dialog selection to the activity's pending values, picking the field from
 * activity.selector: a mode code, fan Auto or On, or a set point built from the list position.
 * Each accepted change calls refreshThermostat(false), and rejected set points are dropped without
 * notice.
 */
package com.smarthome.smartlinc;

import android.content.DialogInterface;
import com.smarthome.core.FanMode;
import com.smarthome.core.ThermostatMode;

final class ThermostatChoiceListener implements android.content.DialogInterface.OnClickListener
{
	final ThermostatActivity activity;
	
	ThermostatChoiceListener(ThermostatActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(DialogInterface dialog, int selection)
	{
		if (activity.choiceDialog != null && activity.choiceDialog.isShowing()) {
			activity.choiceDialog.dismiss();
		}
		
		switch (activity.selector)
		{
			case Mode:
				activity.mode = ThermostatMode.fromCode(selection);
				activity.refreshThermostat(false);
				break;
			case Fan:
				activity.fanMode = selection == 0 ? FanMode.Auto : FanMode.On;
				activity.refreshThermostat(false);
				break;
			case CoolSetPoint:
				// The cool set point must stay above the other set point
				int newCool = selection + 37;
				if (newCool > activity.thermostat.getHeatSetPoint() + 1)
				{
					activity.coolSetPoint = newCool;
					activity.refreshThermostat(false);
				}
				break;
			case HeatSetPoint:
				// The heat set point must stay below the other set point
				int newHeat = selection + 35;
				if (newHeat < activity.thermostat.getCoolSetPoint() - 1)
				{
					activity.heatSetPoint = newHeat;
					activity.refreshThermostat(false);
				}
				break;
			default:
				break;
		}
	}
}

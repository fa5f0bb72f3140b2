/*
 * Runs a loop for as long as the manager's running flag is set. When there is connectivity and the
 * current SmartLinc has thermostats, each round sends every thermostat a temperature query and
 * stores acknowledged replies. It then waits on the manager's poll signal for up to ten minutes.
 */
package com.smarthome.smartlinc;

import com.flurry.android.FlurryAgent;
import com.smarthome.core.Command;
import com.smarthome.core.Message;
import com.smarthome.core.ThermostatState;
import java.util.HashMap;
import java.util.List;

final class TemperatureQueryThread extends Thread
{
	final SmartLincManager owner;
	
	TemperatureQueryThread(SmartLincManager owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public final void run()
	{
		while (owner.running)
		{
			// When this check fails the round is skipped, but the wait below still happens before
			// the next check.
			if (owner.hasConnectivity && owner.currentSmartLinc != null && owner.currentSmartLinc.hasThermostats())
			{
				HashMap<String, String> measures = new HashMap<String, String>();
				measures.put("query", "Ambient Temperature");
				FlurryAgent.logEvent("SmartLinc - Thermostat Query", measures);
				
				List<ThermostatState> thermostats = owner.currentSmartLinc.getThermostats();
				for (ThermostatState nextThermo : thermostats)
				{
					Message commandFrame = new Message(Command.GetTemperature, nextThermo.getDeviceId(), "");
					
					// acknowledged and responseValue are read right after this call, so the reply
					// must be in place when applyCommand returns; a thermostat that does not
					// answer keeps its old temperature.
					owner.applyCommand(owner.currentSmartLinc.getInsteonId(), commandFrame, true);
					
					if (commandFrame.acknowledged) {
						nextThermo.setTemperature(commandFrame.responseValue);
					}
				}
			}
			// Query again after ten minutes
			owner.pollSignal.await(600000L);
		}
	}
}

package com.smarthome.smartlinc;

/**
 * Refreshes the home list. The thermostat row and the menu update only when both temperatureItem
 * and thermostat exist.
 */
final class HomeRefreshRunnable implements Runnable
{
	final HomeActivity activity;

	HomeRefreshRunnable(HomeActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		if ((activity.temperatureItem != null) && (activity.thermostat != null))
		{
			activity.temperatureItem.setTitle(activity.thermostat.getTemperatureText());
			activity.invalidateOptionsMenu();
		}

		activity.adapter.refreshValues();
		activity.adapter.notifyDataSetInvalidated();
	}
}

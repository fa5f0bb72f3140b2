package com.smarthome.smartlinc;

/**
 * Updates the temperature item and options menu, doing nothing until both temperatureItem and thermostat
 * are set.
 */
final class InvalidateMenuTask implements Runnable
{
    final RoomActivity activity;
    
    InvalidateMenuTask(RoomActivity activity)
    {
        this.activity = activity;
    }
    
    public final void run()
    {
        if (this.activity.temperatureItem != null && this.activity.thermostat != null)
        {
            this.activity.temperatureItem.setTitle(this.activity.thermostat.getTemperatureText());
            activity.invalidateOptionsMenu();
        }
    }
}

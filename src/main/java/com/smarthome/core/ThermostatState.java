/*
 * Holds the last known readings of one thermostat: temperature, humidity, set points, mode and fan
 * mode. The mode, fan mode and temperature setters also record the time of the update. Each
 * is...Stale method reports true once ten minutes have passed since that time, and always while
 * the time is still 0. Only a changed temperature notifies the listener. The text getters show
 * "--" for a value of zero or less.
 */
package com.smarthome.core;

public final class ThermostatState {
	private String deviceId;
	private int flags;
	private int temperature;
	private int humidity;
	private int coolSetPoint;
	private int heatSetPoint;
	private ThermostatMode mode;
	private FanMode fanMode;
	private long modeTime;
	private long temperatureTime;
	private long fanModeTime;
	
	private StateListener listener;

	public ThermostatState() {
		this.deviceId = "";
		this.flags = 0;
		this.temperature = 0;
		this.humidity = 0;		
		this.heatSetPoint = 0;
		this.coolSetPoint = 0;
		// Both modes start at Auto, but their times stay 0, so isModeStale and isFanModeStale
		// report true until a real value is set.
		this.mode = ThermostatMode.Auto;
		this.fanMode = FanMode.Auto;
		
		this.modeTime = 0L;
		this.temperatureTime = 0L;
		this.fanModeTime = 0L;
		
		this.listener = null;
	}

	public final String getDeviceId() {
		return this.deviceId;
	}

	public final void setFlags(int flags) {
		this.flags = flags;
	}
	
	public final void setFanMode(FanMode mode) {
		// Unknown keeps the previous fan mode but zeroes its time, so isFanModeStale then reports
		// true.
		if(mode != FanMode.Unknown) {
			this.fanMode = mode;
			this.fanModeTime = System.currentTimeMillis(); 
		}
		else
			this.fanModeTime = 0;
	}

	public final void setMode(ThermostatMode mode) {
		if(mode != ThermostatMode.Unknown) {			
			this.mode = mode;
			this.modeTime = System.currentTimeMillis(); 
		}
		else
			this.modeTime = 0;
	}
	
	public final void setListener(StateListener listener) {
		this.listener = listener;
	}
	
	public final void setDeviceId(String deviceId) {
		// Dots are removed, so "1A.2B.3C" becomes "1A2B3C"; a null argument keeps the previous id.
		if(deviceId != null)
			this.deviceId = deviceId.replace(".", "");
	}

	public final int getFlags() {
		return flags;
	}

	public final void setTemperature(int temperature) {
		// The time is refreshed even when the value is the same, which keeps isTemperatureStale
		// false; only a different value reaches the listener.
		this.temperatureTime = System.currentTimeMillis();
		if(this.temperature != temperature) {
			this.temperature = temperature;
			if(listener != null)
				listener.onStateChanged();
		}			
	}

	public final void setHumidity(int humidity) {
		this.humidity = humidity;
	}

	public final boolean hasHumidity()
	{
		// Only bit 0 of flags is tested.
		return (flags & 1) == 1;
	}

	public final String getTemperatureText() {
		return this.temperature > 0 ? String.valueOf(this.temperature) + "\u00b0" : "--";
	}

	public final void setHeatSetPoint(int heatSetPoint) {
		this.heatSetPoint = heatSetPoint;
	}

	public final String getHumidityText() {
		// Humidity is shown only from 1 to 99; for example, both 0 and 100 give "--".
		return this.humidity > 0 && this.humidity < 100 ? String.valueOf(this.humidity) + "%" : "--";
	}

	public final void setCoolSetPoint(int coolSetPoint) {
		this.coolSetPoint = coolSetPoint;
	}

	public final ThermostatMode getMode() {
		return this.mode;
	}

	public final FanMode getFanMode() {
		return this.fanMode;
	}
	
	public final int getHeatSetPoint() {
		return this.heatSetPoint;
	}

	public final String getHeatSetPointText() {
		return this.heatSetPoint > 0 ? String.valueOf(this.heatSetPoint) + "\u00b0" : "--";
	}

	public final int getCoolSetPoint() {
		return this.coolSetPoint;
	}

	public final String getCoolSetPointText() {
		return this.coolSetPoint > 0 ? String.valueOf(this.coolSetPoint) + "\u00b0" : "--";
	}
	
	public final boolean isTemperatureStale() {
		// 600000 ms is ten minutes. While temperatureTime is still 0 the sum lies far in the past,
		// so a temperature that was never set counts as stale.
		return this.temperatureTime + 600000L <= System.currentTimeMillis();
	}
	
	public final boolean isModeStale() {
		return this.modeTime + 600000L <= System.currentTimeMillis();
	}
	
	public final boolean isFanModeStale() {
		return this.fanModeTime + 600000L <= System.currentTimeMillis();
	}
}

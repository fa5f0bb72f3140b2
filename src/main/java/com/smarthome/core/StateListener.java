/*
 * Callback that ThermostatState.setTemperature calls only when the stored temperature changes.
 */
package com.smarthome.core;

public interface StateListener {
	public void onStateChanged();
}

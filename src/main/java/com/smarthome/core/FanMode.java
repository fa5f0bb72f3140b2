/*
 * Fan settings; passing Unknown to ThermostatState.setFanMode keeps the stored mode and zeroes its
 * time.
 */
package com.smarthome.core;

public enum FanMode {		
	Auto,
	On,
	Unknown
}

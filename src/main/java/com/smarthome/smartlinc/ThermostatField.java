/*
 * Names the four thermostat settings the row and choice listeners switch on, plus Unknown.
 */
package com.smarthome.smartlinc;

enum ThermostatField
{
	Mode,
	Fan,
	CoolSetPoint,
	HeatSetPoint,
	Unknown
}

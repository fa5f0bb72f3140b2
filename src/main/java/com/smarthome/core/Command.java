/*
 * Lists the device commands, each pairing a hex code text with a display label that getCode and
 * getLabel return. Codes and labels are set only by the constructor and have no setters, so every
 * constant's pair stays fixed for the life of the program.
 */
package com.smarthome.core;

public enum Command {
	TurnOn				("11", "On"),
	TurnOnFast			("12", "Fast On"),
	TurnOff				("13", "Off"),
	TurnOffFast			("14", "Fast Off"),
	Bright				("15", "Bright"),
	Dim					("16", "Dim"),
	StartBright			("1701", "Start Bright"),
	StartDim			("1700", "Start Dim"),
	GetOnLevel			("19", "Get On Level"),
	GetTemperature		("6A00", "Get Temperature"),	
	GetSetPoints		("6A20", "Get Set Points"),
	GetHumidity			("6A60", "Get Humidity"),
	GetMode				("6B02", "Get Mode"),
	GetFanMode			("F04B", "Get Fan"),
	GetThermoLED		("F0E8", "Get Thermostat LED"),
	
	/**
	 * Each Ex entry has a longer code that begins with the code of the entry just before it, and
	 * the same label, so getLabel cannot tell the two apart; only getCode can.
	 */
	SetThermostatHeatMode	("6B04", "Set Heat Mode"),
	SetThermostatHeatModeEx	("6B040000000000000000000000000091", "Set Heat Mode"),
	
	SetThermostatCoolMode	("6B05", "Set Cool Mode"),
	SetThermostatCoolModeEx	("6B050000000000000000000000000090", "Set Cool Mode"),
	
	SetThermostatAutoMode	("6B06", "Set Auto Mode"),
	SetThermostatAutoModeEx	("6B06000000000000000000000000008F", "Set Auto Mode"),
	
	SetThermostatFanOn		("6B07", "Set Fan On"),
	SetThermostatFanOnEx	("6B07000000000000000000000000008E", "Set Fan On"),
	
	SetThermostatFanAuto	("6B08", "Set Fan Auto"),
	SetThermostatFanAutoEx	("6B08000000000000000000000000008D", "Set Fan Auto"),

	SetThermostatOffMode	("6B09", "Set Off Mode"),
	SetThermostatOffModeEx	("6B09000000000000000000000000008C", "Set Off Mode"),
	
	/**
	 * These three entries carry an empty code, so any code lookup must not expect a non-empty text
	 * from them.
	 */
	SetThermostatCoolPoint	("", "Set Cool Set Point"),
	SetThermostatHeatPoint	("", "Set Heat Set point"),
	Unknown					("", "Unknown");
		
	private String code;
	private String label;
	
	Command(String code, String label) {
		this.code = code;
		this.label = label;		
	}
	
	public final String getCode() {
		return this.code;		
	}
	
	public final String getLabel() {
		return this.label;
	}
}

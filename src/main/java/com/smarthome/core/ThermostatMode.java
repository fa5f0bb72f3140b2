/*
 * Thermostat modes with codes 0 to 7 plus Unknown at -1. fromCode maps a code back to its
 * constant, and any code outside 0 to 7 gives Unknown.
 */
package com.smarthome.core;

public enum ThermostatMode {	
	Off(0, "Off"),
	Heat(1, "Heat"),
	Cool(2, "Cool"),
	Auto(3, "Auto"),	
	Fan(4, "Fan"),
	Program(5, "Program"),
	ProgramHeat(6, "Program Heat"),
	ProgramCool(7, "Program Cool"),	
	Unknown(-1, "Unknown");
		
	private int code;
	private String label;
	
	ThermostatMode(int code, String label) {
		// Any code outside 0 to 7 is forced to -1 with the label "Unknown"; of the declared
		// constants only Unknown reaches that branch.
		if(code >= 0 && code < 8) {
			this.code = code;
			this.label = label;
		}
		else {
			this.code = -1;
			this.label = "Unknown";
		}
	}
	
	public static ThermostatMode fromCode(int code) {
		switch(code) {
			case 0:
				return Off;
			case 1:
				return Heat;
			case 2:
				return Cool;
			case 3:
				return Auto;
			case 4:
				return Fan;
			case 5:
				return Program;
			case 6:
				return ProgramHeat;
			case 7:
				return ProgramCool;
			default:
				return Unknown;
		}
	}
	
	public final String getLabel() {
		return this.label;
	}	
}

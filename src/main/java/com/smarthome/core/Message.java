/*
 * Carries one command for a device with its payload, plus public reply fields that other code
 * fills in: an acknowledgement flag, two response texts and two numeric response values.
 */
package com.smarthome.core;

public final class Message {
	public Command command;
	public String deviceId;
	public String payload;
	public String response;
	public boolean acknowledged;
	public int responseValue;
	public int secondResponseValue;
	public String secondResponse;
	
	/**
	 * Starts unacknowledged, with empty response texts and both response values at -1.
	 */
	public Message(Command command, String deviceId, String payload) {
		this.response = "";
		this.secondResponseValue = -1;
		this.responseValue = -1;
		this.acknowledged = false;
		this.secondResponse = "";
		this.command = command;
		this.deviceId = deviceId;
		this.payload = payload;
	}		
}

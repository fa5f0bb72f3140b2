package com.smarthome.smartlinc;

/**
 * Helper object to hold room settings
 */
public final class RoomSettings {

	/**
	 * Every field starts as an empty string, never null.
	 */
	String url = "";
	
	String shortUrl = "";
	
	String user = "";
	
	String password = "";

}

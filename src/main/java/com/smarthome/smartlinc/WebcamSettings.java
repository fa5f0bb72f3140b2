package com.smarthome.smartlinc;

/**
 * Helper object to hold a room's webcam settings
 */
public final class WebcamSettings {

	/**
	 * Every field starts as an empty string, never null.
	 */
	String url = "";
	
	String shortUrl = "";
	
	String user = "";
	
	String password = "";

}

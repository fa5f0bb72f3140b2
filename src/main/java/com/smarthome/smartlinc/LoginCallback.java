/*
 * Receives a LoginDialog's outcome; isOk is false on cancel, with empty credentials.
 */
package com.smarthome.smartlinc;

public interface LoginCallback
{
	public abstract void onLoginResult(boolean isOk, String username, String password, boolean showSaveOption, boolean saveLogin);
}

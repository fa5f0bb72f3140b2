/*
 * Holds process-wide state: a database opened in onCreate, a hub manager created when the class
 * loads and stopped in onTerminate, a wizard result shared between wizard screens, and settings
 * flags loaded from the database at startup.
 */
package com.smarthome.smartlinc;

import android.app.Application;

public class SmartLincApplication extends Application {
	private static SmartLincDatabase database;
	private static SmartLincManager manager = new SmartLincManager();
	private int wizardResult = 0;
	private int flags = 0;
	
	public static SmartLincDatabase getDatabase(){
		return database;
	}
	
	public static SmartLincManager getManager(){
		return manager;
	}
	
	public final void setWizardResult(int wizardResult) {
		this.wizardResult = wizardResult;
	}
	
	public final void setSoundEnabled(boolean isEnabled){
		// bit 0 of the stored flags holds the sound setting
		if (isEnabled) {
			flags |= 0x1;
		} else {
			flags &= 0xfffe;
		}

		// Every change is written to the database at once, so the setting survives restarts.
		database.saveSettingFlags(flags);
	}
	
	public final int getWizardResult() {
		return wizardResult;
	}
	
	public final boolean isSoundEnabled(){
		return (flags & 0x1) == 1;
	}
	
	@Override
	public void onCreate(){
		super.onCreate();
		
		database = new SmartLincDatabase(this);
		
		flags = database.getSettingFlags();
	}
	
	@Override
	public void onTerminate(){
		super.onTerminate();
	
		manager.stop();
	}
}

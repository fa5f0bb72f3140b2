package com.smarthome.smartlinc;

/**
 * Row data for the settings list; smartLincId is the hub id handed to
 * SettingsActivity.showSmartLincInfo, empty for the sound row.
 */
final class SettingsItem
{
	final SettingsActivity activity;
	
    public String title;
    public String smartLincId;
    public boolean checked;
    
    public SettingsItem(SettingsActivity activity, String itemTitle, String itemSmartLincId, boolean isChecked)
    {
    	this.activity = activity;
    	this.title = "";
    	this.smartLincId = "";
    	this.checked = false;
    	
        title = itemTitle;
        smartLincId = itemSmartLincId;
        checked = isChecked;
    }
}

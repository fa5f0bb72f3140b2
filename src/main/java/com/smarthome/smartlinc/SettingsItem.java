package com.smarthome.smartlinc;

/**
 * Row data for the settings list; action is the key handed to SettingsActivity.handleAction.
 */
final class SettingsItem
{
	final SettingsActivity activity;
	
    public String title;
    public String action;
    public boolean checked;
    
    public SettingsItem(SettingsActivity activity, String itemTitle, String itemAction, boolean isChecked)
    {
    	this.activity = activity;
    	this.title = "";
    	this.action = "";
    	this.checked = false;
    	
        title = itemTitle;
        action = itemAction;
        checked = isChecked;
    }
}

package com.smarthome.smartlinc;

final class CreateLoginCallback implements LoginCallback
{
	final WizardCreateLogin login;
	
	CreateLoginCallback(WizardCreateLogin login)
	{
	    this.login = login;
	}

	/**
	 * On success, stores the encoded credentials and reruns discovery with them as authToken. A
	 * failed login does nothing.
	 */
	public final void onLoginResult(boolean isOk, String username, String password, boolean showSaveOption, boolean saveLogin)
	{
	    if(isOk)
	    {
	    	this.login.authToken = SmartLincManager.encodeAuthentication(username, password);
	    	this.login.hubUsername = username;
	    	// The password is kept only when both flags are set.
	    	if (showSaveOption && saveLogin)
	    		this.login.hubPassword = password;
	    	this.login.discoverTask = new DiscoverSmartLincsTask(this.login, this.login.authToken);
	    	this.login.discoverTask.execute(new String[1]);
	    }
	}
}

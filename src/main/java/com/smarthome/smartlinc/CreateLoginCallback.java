package com.smarthome.smartlinc;

final class CreateLoginCallback implements LoginCallback
{
	final WizardCreateLogin login;
	
	private CreateLoginCallback(WizardCreateLogin paramCreate)
	{
	    this.login = paramCreate;
	}

	CreateLoginCallback(WizardCreateLogin paramCreate, byte paramByte)
	{
	    this(paramCreate);
	}

	/**
	 * On success, stores the encoded credentials and reruns discovery with them as target. A
	 * failed login does nothing.
	 */
	public final void onLoginResult(boolean paramBoolean1, String paramString1, String paramString2, boolean paramBoolean2, boolean paramBoolean3)
	{
	    if(paramBoolean1)
	    {
	    	this.login.authToken = SmartLincManager.encodeAuthentication(paramString1, paramString2);
	    	this.login.hubUsername = paramString1;
	    	// The password is kept only when both flags are set.
	    	if (paramBoolean2 && paramBoolean3)
	    		this.login.hubPassword = paramString2;
	    	this.login.discoverTask = new DiscoverSmartLincsTask(this.login, this.login.authToken);
	    	this.login.discoverTask.execute(new String[1]);
	    }
	}
}

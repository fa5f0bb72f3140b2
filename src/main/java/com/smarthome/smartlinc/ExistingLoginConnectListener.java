/*
 * Handles the two buttons of the existing-login screen. Quick connect checks the typed account
 * fields and starts a ConnectionInfoTask with them. Manual connect opens the advanced connection
 * screen and waits for its result.
 */
package com.smarthome.smartlinc;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

final class ExistingLoginConnectListener implements View.OnClickListener
{
	final WizardExistingLogin login;
	
    ExistingLoginConnectListener(WizardExistingLogin login)
    {
        this.login = login;
    }

    public final void onClick(View view)
    {
        // Dispatches on the tapped view's id; any id other than the two buttons does nothing.
        switch (view.getId())
        {
        case R.id.quickConnectButton:
        	String username = ((EditText)this.login.findViewById(R.id.slusername)).getText().toString();
        	String password = ((EditText)this.login.findViewById(R.id.slpassword)).getText().toString();
        	boolean keepLoggedIn = ((CheckBox)this.login.findViewById(R.id.advSaveLogin)).isChecked();
        	// If either field is empty, an invalid-login alert appears and no task starts;
        	// whitespace-only input counts as non-empty.
        	if(username.length() == 0 || password.length() == 0)
        	{
        		WizardExistingLogin.showErrorAlert(this.login, this.login.getString(R.string.error), this.login.getString(R.string.errInvalidLogin));
        	}
        	else
        	{
        		UiHelper.setOrientationFromConfig(this.login);
        		SmartLincManager smartLincManager = SmartLincApplication.getManager();
        		// Only the account name, password and save flag are set on the new ConnectionInfo;
        		// host, port and token keep whatever the ConnectionInfo constructor gives them.
        		ConnectionInfo info = new ConnectionInfo();
        		info.accountUsername = username;
        		info.accountPassword = password;
        		info.loginSaved = keepLoggedIn;
        		// The login activity is passed as both the first and third constructor arguments,
        		// and the task is kept in connectTask.
        		this.login.connectTask = new ConnectionInfoTask(this.login, smartLincManager, this.login);
        		this.login.connectTask.execute(new ConnectionInfo[]{info});
        		break;
        	}
        	break;
        case R.id.manualConnectButton:
        	Intent intent = new Intent(this.login, WizardAdvancedConnect.class);
        	this.login.startActivityForResult(intent, 0);
            break;
        }
    }
}

/*
 * Handles the login dialog's Cancel button: reports a failed result with empty username and
 * password and no save request to any callback, then closes the dialog.
 */
package com.smarthome.smartlinc;

import android.view.View;

final class LoginCancelListener implements android.view.View.OnClickListener
{
	final LoginDialog dialog;

	LoginCancelListener(LoginDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v)
	{
    	if(dialog.callback != null)
		{
			dialog.callback.onLoginResult(false, "", "", dialog.showSaveOption, false);
		}
		
		dialog.dismiss();
	}
}

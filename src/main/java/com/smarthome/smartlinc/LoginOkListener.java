/*
 * Handles OK in LoginDialog: copies both fields into the dialog, checks the password against
 * expectedPassword when one is set, and on a match reports success with the save-checkbox state
 * and closes the dialog.
 */
package com.smarthome.smartlinc;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;

final class LoginOkListener implements android.view.View.OnClickListener
{
	final LoginDialog dialog;

	LoginOkListener(LoginDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v)
	{
		dialog.username = dialog.userField.getText().toString();
		dialog.password = dialog.passwordField.getText().toString();
		
	    boolean success = true;
	    
	    // A null or empty expectedPassword skips the check. With expectedPassword "abc" and input
	    // "abd", the alert shows and the dialog stays open.
	    if((dialog.expectedPassword != null) && (dialog.expectedPassword.length() > 0) && !dialog.expectedPassword.equals(dialog.password))
	    {
	    	success = false;

			AlertDialog errDialog = new AlertDialog.Builder(dialog.context).create();
			
			errDialog.setCancelable(false);
			errDialog.setTitle("Log In Error");
			errDialog.setMessage("The username and password do not match.");
			errDialog.setButton("OK", new ErrorDismissListener(this));
			errDialog.show();
	    }
	    
	    if(success)
	    {
			boolean saveLogin = false;
			
			// Only the with-option layout has the saveLogin checkbox, so it is read only when
			// showSaveOption is set; otherwise saveLogin stays false.
			if(dialog.showSaveOption)
			{
				CheckBox checkBox = (CheckBox)dialog.findViewById(R.id.saveLogin);
				saveLogin = checkBox.isChecked();
			}

	    	if(dialog.callback != null)
			{
				dialog.callback.onLoginResult(true, dialog.username, dialog.password, dialog.showSaveOption, saveLogin);
			}

			dialog.dismiss();
	    }
	}
}

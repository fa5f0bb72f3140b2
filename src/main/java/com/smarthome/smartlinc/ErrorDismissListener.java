/*
 * Closes the "Log In Error" alert that LoginOkListener shows on a password mismatch; the login
 * dialog behind it stays open for another try.
 */
package com.smarthome.smartlinc;

import android.content.DialogInterface;

final class ErrorDismissListener implements android.content.DialogInterface.OnClickListener
{
	final LoginOkListener loginListener;

	ErrorDismissListener(LoginOkListener loginListener) {
		this.loginListener = loginListener;
	}

	public void onClick(DialogInterface dialog, int which)  {
		dialog.dismiss();
	}
};

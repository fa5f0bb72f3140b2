/*
 * Enables the login dialog's OK button only while both the username and password fields hold at
 * least one character; one instance watches both fields.
 */
package com.smarthome.smartlinc;

import android.text.Editable;

final class LoginTextWatcher implements android.text.TextWatcher
{
	final LoginDialog dialog;

	LoginTextWatcher(LoginDialog dialog) {
		this.dialog = dialog;
	}

	public void afterTextChanged(Editable s) {
		dialog.okButton.setEnabled((dialog.userField.getText().length() > 0) && (dialog.passwordField.getText().length() > 0));
	}
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
}

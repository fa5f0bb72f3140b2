/*
 * Rechecks whether the create-login submit control should be enabled each time watched text
 * finishes changing; the other two TextWatcher callbacks do nothing.
 */
package com.smarthome.smartlinc;

import android.text.Editable;
import android.text.TextWatcher;

final class CreateLoginTextWatcher implements TextWatcher
{
	final WizardCreateLogin login;
	
	CreateLoginTextWatcher(WizardCreateLogin login)
	{
		this.login = login;
	}
	
	public final void afterTextChanged(Editable s)
	{
		this.login.updateSubmitState();
	}

	public final void beforeTextChanged(CharSequence s, int start, int count, int after) 
	{
	}

	public final void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}
}

package com.smarthome.smartlinc;

import android.text.Editable;
import android.text.TextWatcher;

final class CreateLoginTextWatcher implements TextWatcher
{
	final WizardCreateLogin login;
	
	CreateLoginTextWatcher(WizardCreateLogin paramNewUser)
	{
		this.login = paramNewUser;
	}
	
	/**
	 * Rechecks the submit state after every edit; the other two callbacks do nothing.
	 */
	public final void afterTextChanged(Editable paramEditable)
	{
		this.login.updateSubmitState();
	}

	public final void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) 
	{
	}

	public final void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
	{
	}
}

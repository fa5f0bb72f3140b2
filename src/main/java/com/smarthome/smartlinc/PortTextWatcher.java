/*
 * Keeps the wizard's set-up button enabled only while the port field holds text, checking after
 * each edit.
 */
package com.smarthome.smartlinc;

import android.text.Editable;
import android.text.TextWatcher;

final class PortTextWatcher implements TextWatcher {
	
	final WizardConfigPortForward portForward;
	
	PortTextWatcher(final WizardConfigPortForward wizardConfigPortForward) {
		super();
		portForward = wizardConfigPortForward;
	}
	
	@Override
	public final void afterTextChanged(final Editable s) {
		// Any text enables the button, even non-numeric text; PortForwardClickListener then
		// ignores entries that fail to parse.
		portForward.setupPortForwardButton.setEnabled(portForward.forwardPort.getText().toString().length() > 0);
	}
	
	/**
	 * Only afterTextChanged acts; this callback and onTextChanged are required by TextWatcher and
	 * stay empty.
	 */
	@Override
	public final void beforeTextChanged(final CharSequence s, final int start, final int count,
			final int after) {
		
	}
	
	@Override
	public final void onTextChanged(final CharSequence s, final int start, final int before,
			final int count) {
		
	}
}

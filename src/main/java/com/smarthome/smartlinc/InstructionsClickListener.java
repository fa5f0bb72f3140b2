/*
 * Opens the port-forward instructions screen when the bound view in the port-forward wizard is
 * clicked.
 */
package com.smarthome.smartlinc;

import android.content.Intent;
import android.view.View;

final class InstructionsClickListener implements View.OnClickListener {
	
	final WizardConfigPortForward portForward;
	
	InstructionsClickListener(final WizardConfigPortForward wizardConfigPortForward) {
		portForward = wizardConfigPortForward;
	}
	
	@Override
	public final void onClick(final View v) {
		final Intent intent = new Intent(portForward, WizardConfigPortForwardInstructions.class);
		// The wizard is not finished, so it stays on the back stack beneath the instructions.
		portForward.startActivity(intent);
	}
}

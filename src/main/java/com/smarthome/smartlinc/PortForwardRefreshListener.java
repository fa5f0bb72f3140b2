/*
 * Restarts the wizard's import step with false when clicked; PowerCycleDialogListener calls it
 * with true instead.
 */
package com.smarthome.smartlinc;

import android.view.View;

final class PortForwardRefreshListener implements View.OnClickListener {
	
	final WizardConfigPortForward portForward;
	
	PortForwardRefreshListener(final WizardConfigPortForward wizardConfigPortForward) {
		portForward = wizardConfigPortForward;
	}
	
	@Override
	public final void onClick(final View v) {
		WizardConfigPortForward.startImport(portForward, false);
	}
}

/*
 * Reads the port typed into the wizard and starts a PortMappingTask with it, storing the task on
 * the wizard.
 */
package com.smarthome.smartlinc;

import android.view.View;

final class PortForwardClickListener implements View.OnClickListener {
	
	final WizardConfigPortForward portForward;
	
	PortForwardClickListener(final WizardConfigPortForward wizardConfigPortForward) {
		portForward = wizardConfigPortForward;
	}
	
	@Override
	public final void onClick(final View v) {
		// Set the port forward. Execution will continue in PortMappingTask.onPostExecute().
		try {
			// An empty or non-numeric entry throws NumberFormatException, which the catch below
			// swallows, so no task starts.
			final int port = Integer.parseInt(portForward.forwardPort.getText().toString());
			portForward.portMappingTask = new PortMappingTask(portForward);
			portForward.portMappingTask.execute(new Integer[] { port });
		}
		catch (Exception ex) {
			// Invalid port entered.
		}
	}
}

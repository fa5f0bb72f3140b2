/*
 * Handles the positive button of the power-cycle dialog that PowerCycleWaitTask builds, re-running
 * the wizard's import with true.
 */
package com.smarthome.smartlinc;

import android.content.DialogInterface;

final class PowerCycleDialogListener implements DialogInterface.OnClickListener {
	
	final PowerCycleWaitTask task;
	
	/**
	 * The task is kept only to reach its wizard activity.
	 */
	PowerCycleDialogListener(final PowerCycleWaitTask powerCycleProgressListener) {
		task = powerCycleProgressListener;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// Re-check the port forward after the user confirms.
		WizardConfigPortForward.startImport(task.portForward, true);
	}
}

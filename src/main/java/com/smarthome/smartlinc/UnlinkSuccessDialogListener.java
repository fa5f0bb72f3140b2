/*
 * OK button of the un-link success dialog: closes the dialog and finishes the activity, returning
 * the result already set.
 */
package com.smarthome.smartlinc;

import android.content.DialogInterface;

final class UnlinkSuccessDialogListener implements DialogInterface.OnClickListener {
    final UnlinkPollTask task;

    UnlinkSuccessDialogListener(UnlinkPollTask task) {
        this.task = task;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        task.activity.finish();
    }
}

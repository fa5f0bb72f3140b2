package com.smarthome.smartlinc;

import android.content.DialogInterface;

final class UnlinkSuccessDialogListener implements DialogInterface.OnClickListener {
    final UnlinkPollTask task;

    UnlinkSuccessDialogListener(UnlinkPollTask unlinkpolltask) {
        task = unlinkpolltask;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        // OK on the success dialog closes it and finishes the activity, ahead of the close timer.
        dialoginterface.dismiss();
        task.activity.finish();
    }
}

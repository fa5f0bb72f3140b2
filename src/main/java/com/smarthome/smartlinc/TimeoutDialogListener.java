package com.smarthome.smartlinc;

import android.content.DialogInterface;

final class TimeoutDialogListener implements DialogInterface.OnClickListener {
    final UnlinkCountdownTimer timer;

    TimeoutDialogListener(UnlinkCountdownTimer unlinkcountdowntimer) {
        timer = unlinkcountdowntimer;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        // Dismissed before finish() so the dialog does not outlive the activity's window.
        dialoginterface.dismiss();
        timer.activity.finish();
    }
}

package com.smarthome.smartlinc;

import android.content.DialogInterface;

final class UnlinkTimeoutListener implements DialogInterface.OnClickListener {
    final UnlinkCountdownTimer timer;

    UnlinkTimeoutListener(UnlinkCountdownTimer unlinkcountdowntimer) {
        timer = unlinkcountdowntimer;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        // Dismissed before finish() so the dialog does not outlive the activity's window.
        dialoginterface.dismiss();
        timer.activity.finish();
    }
}

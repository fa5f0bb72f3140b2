/*
 * OK handler for the timeout dialog built by UnlinkCountdownTimer: it dismisses the dialog and
 * finishes the timer's single-unlink screen.
 */
package com.smarthome.smartlinc;

import android.content.DialogInterface;

final class UnlinkTimeoutListener implements DialogInterface.OnClickListener {
    final UnlinkCountdownTimer timer;

    UnlinkTimeoutListener(UnlinkCountdownTimer timer) {
        this.timer = timer;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        timer.activity.finish();
    }
}

/*
 * Closes the un-link success dialog and its activity two seconds after starting, unless the dialog
 * was already closed; the one-second ticks do nothing.
 */
package com.smarthome.smartlinc;

import android.os.CountDownTimer;

final class UnlinkCloseTimer extends CountDownTimer
{
    final UnlinkPollTask task;
    
    UnlinkCloseTimer(UnlinkPollTask task)
    {
        super(2000L, 1000L);
        this.task = task;
    }

    public final void onFinish() {
        if(task.activity.dialog != null && task.activity.dialog.isShowing())
        {
            task.activity.dialog.dismiss();
            task.activity.finish();
        }
    }

    public final void onTick(long millisUntilFinished) {
    }
}

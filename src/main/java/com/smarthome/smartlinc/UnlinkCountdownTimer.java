/*
 * Drives the single-unlink screen's countdown, updating the text each second. When time runs out
 * it cancels a running poll task and shows a timeout dialog that cannot be cancelled; its OK
 * button closes the screen.
 */
package com.smarthome.smartlinc;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.util.Log;

final class UnlinkCountdownTimer extends CountDownTimer {
    final WizardConfigSceneUnlink activity;

    UnlinkCountdownTimer(WizardConfigSceneUnlink activity, long millisInFuture) {
        super(millisInFuture, 1000L);
        this.activity = activity;
    }

    public final void onFinish() {
        Log.d("linkTimer", "onFinish");

        // set time to 0:00
        activity.countdownText.setText("0:00");
        // Only a task that is still running is cancelled, and a cancelled AsyncTask skips
        // onPostExecute, so its result handling does not follow the timeout dialog.
        if (activity.pollTask != null && activity.pollTask.getStatus() == AsyncTask.Status.RUNNING) {
            activity.pollTask.cancel(true);
        }
        activity.dialog = (new AlertDialog.Builder(activity)).create();
        activity.dialog.setCancelable(false);
        activity.dialog.setTitle(activity.getString(R.string.timedout));
        activity.dialog.setMessage(activity.getString(R.string.timedoutMsgUnlink));
        activity.dialog.setButton("OK", new UnlinkTimeoutListener(this));
        activity.dialog.show();
    }

    public final void onTick(long millisUntilFinished) {
        // Example: 95000 ms left is 95 s, which is 1 minute and 35 seconds, shown as 1:35; seconds
        // are zero-padded to two digits, minutes are not.
        long seconds = millisUntilFinished / 1000L;
        long minutes = seconds / 60L;
        seconds %= 60L;
        activity.countdownText.setText((new StringBuilder()).append(minutes).append(":").append(
                String.format(
                        "%02d",
                        new Object[] { Long.valueOf(seconds) }
                )).toString());
    }

}

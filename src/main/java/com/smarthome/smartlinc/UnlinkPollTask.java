/*
 * Puts the controller into un-link mode and polls its link status page until a device id appears,
 * then reports it back to the calling screen. The background loop writes activity.deviceId, which
 * onPostExecute reads after cancelling the countdown to choose between an error dialog and a
 * success dialog that closes the screen. Progress value 1 starts the on-screen countdown once the
 * mode commands have been sent.
 */
package com.smarthome.smartlinc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class UnlinkPollTask extends AsyncTask {
    final WizardConfigSceneUnlink activity;
    private SmartLincException error = null;

    UnlinkPollTask(WizardConfigSceneUnlink activity) {
        this.activity = activity;
    }

    private Void pollUnlinkStatus() {
        int stopPollCount = 0;
        try {
            // The mode commands are sent only on the first run; later runs just poll.
            if(activity.firstRun) {
                SmartLincManager.sendWebCommand(activity.smartLinc, "0?08=I=0", "");
                String command = "0?0A" + activity.group + "=I=0";
                SmartLincManager.sendWebCommand(activity.smartLinc, command, "");
            }
            publishProgress(new Integer[] {
                    Integer.valueOf(1)
            });
            String prevText = "";
            String text = "";
            boolean done = false;
            // Ends on a found id, after ten unchanged reads, or when the task is cancelled.
            while (!done && stopPollCount < 10 && !isCancelled()) {
                text = SmartLincManager.getPage(activity.smartLinc.address, activity.smartLinc.port,
                        activity.smartLinc.getToken(), "Linkstatus.xml",
                        30000);
                // A null page neither advances nor resets the unchanged-read counter.
                if (text != null) {
                    Log.i("Linkstatus.xml", text);
                    //Let's see if xml contains expected hex device id
                    Matcher m2 = Pattern.compile("[0-9A-Fa-f]{6}", Pattern.CASE_INSENSITIVE).matcher(text);
                    // Takes the first run of six hex characters anywhere in the page, or empty
                    // text if there is none.
                    this.activity.deviceId = m2.find() ? m2.group() : "";

                    if(this.activity.deviceId.length() == 6) {
                        Log.i("Linkstatus.xml", this.activity.deviceId);
                        done = true;
                    } else {
                        // Trace with pages A, A, ... and no id: the first A differs from the
                        // previous text and resets the count; ten more identical reads bring it to
                        // 10 and end with a Timeout error on the eleventh read.
                        if (text.equalsIgnoreCase(prevText)) {
                            if (++stopPollCount >= 10) {
                                error = new SmartLincException(
                                        "Unabled to put SmartLinc in un-linking mode.",
                                        ErrorCode.Timeout);
                                return null;
                            }
                        } else {
                            prevText = text;
                            stopPollCount = 0;
                        }
                    }
                }
                // Waits a second between polls; this also runs once after an id is found, before
                // the loop exits.
                try { Thread.sleep(1000L); } catch (InterruptedException ignored) {}
            }
        } catch (SmartLincException sle) {
            Log.e("un-linking", sle.toString());
            // A failed command or page read ends polling with that error; deviceId keeps whatever
            // the last read set.
            error = sle;
        }
        return null;
    }

    protected final Object doInBackground(Object... params) {
        return pollUnlinkStatus();
    }

    protected final void onPostExecute(Object obj) {
        activity.cancelCountdown();
        // deviceId must be exactly six characters. Otherwise an error is shown, with an empty
        // Unknown error when none was recorded.
        if(activity.deviceId == null || activity.deviceId.length() != 6) {
            if (error == null) {
                error = new SmartLincException("", ErrorCode.Unknown);
            }
            WizardConfigSceneUnlink.showErrorDialog(activity, error);
        }
        else {
            Intent intent = activity.getIntent();
            intent.putExtra("did", activity.deviceId);
            intent.putExtra("matched", activity.deviceId.equalsIgnoreCase(activity.statusId));
            // The caller reads "did" and "matched" from the returned intent.
            activity.setResult(Activity.RESULT_OK, intent);

            // give them a finish button
            activity.dialog = (new AlertDialog.Builder(activity)).create();
            // Not cancelable, so it closes only through OK or the timer.
            activity.dialog.setCancelable(false);

            // tell user they are done
            activity.dialog.setTitle(activity.getString(R.string.congrats));
            activity.dialog.setMessage(activity.getString(R.string.congratsMsgUnlink));
            activity.dialog.setButton("OK", new UnlinkSuccessDialogListener(this));
            // Started before the dialog shows; after two seconds it closes the dialog and finishes
            // the activity if the dialog is still open.
            activity.countDownTimer = new UnlinkCloseTimer(this).start();
            activity.dialog.show();
        }
    }

    protected final void onProgressUpdate(Object values[]) {
        Integer progress[] = (Integer[]) values;
        // Only progress value 1 is acted on.
        if(progress[0].intValue() == 1) {
            activity.startCountdown();
        }
    }
}

package com.smarthome.smartlinc;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Background poll of Linkstatus.xml while the multi-unlink screen is open. It tracks the highest
 * count seen and the device id read along with it.
 */
final class MultiUnlinkPollTask extends AsyncTask {
    final WizardConfigSceneMultiUnlink activity;
    private SmartLincException error = null;

    MultiUnlinkPollTask(WizardConfigSceneMultiUnlink activity) {
        this.activity = activity;
    }

    private Void pollLinkStatus() {
        try {
            // The commands are sent only on the first run. Later runs go straight to polling.
            if(activity.firstRun) {
                SmartLincManager.sendWebCommand(activity.smartLinc, "0?08=I=0", "");
                String command = "0?0A" + activity.group + "=I=0";
                SmartLincManager.sendWebCommand(activity.smartLinc, command, "");
                SmartLincManager.sendWebCommand(activity.smartLinc, command, "");
            }
            // Starts the countdown through onProgressUpdate on the UI thread. This is never
            // reached if one of the commands above throws.
            publishProgress(new Integer[] {
                    Integer.valueOf(1)
            });
            String prevText = "";
            int stopPollCount = 0;
            String text;
            do {
                text = SmartLincManager.getPage(activity.smartLinc.address, activity.smartLinc.port,
                        activity.smartLinc.getToken(), "Linkstatus.xml",
                        30000);
                // A null response is neither compared with the previous one nor counted.
                if (text != null) {
                    Log.i("Linkstatus.xml", text);
                    // The count is the text between the first '=' and the next "</". A missing or
                    // unparseable value leaves count and deviceId unchanged.
                    int pos = text.indexOf("=");
                    if (pos > 0) {
                        pos++;
                        int pos2 = text.indexOf("</", pos);
                        if (pos2 > 0) {
                            String txtCount = text.substring(pos, pos2).trim();
                            try {
                                // the value between '=' and '</' is the count of un-linked devices
                                int linkCount = Integer.parseInt(txtCount);
                                // Only a rising count updates deviceId, so a repeated status never
                                // replaces the id.
                                if (linkCount > this.activity.count) {
                                    this.activity.count = linkCount;

                                    //Let's see if xml contains expected hex device id
                                    Matcher m2 = Pattern.compile("[0-9A-Fa-f]{6}", Pattern.CASE_INSENSITIVE).matcher(text);
                                    // Takes the first six consecutive hex digits anywhere in the
                                    // response, or "" when there are none.
                                    this.activity.deviceId = m2.find() ? m2.group() : "";

                                    if(this.activity.deviceId.length() == 6) {
                                        Log.i("Linkstatus.xml", this.activity.deviceId);
                                        // A match is reported right away with result code -2. On
                                        // success, onPostExecute later sets RESULT_OK with the same
                                        // extra.
                                        if (activity.deviceId.equalsIgnoreCase(activity.statusId)) {
                                            activity.intent.putExtra("matched", true);
                                            activity.setResult(-2, activity.intent);
                                        }
                                    }
                                }
                            } catch (Exception ex) {}
                        }
                    }

                    // give up after the same status has been read ten times in a row
                    if (text.equalsIgnoreCase(prevText)) {
                        // Counts identical responses in a row, compared ignoring case. Any change
                        // resets the count to zero.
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
                    // Once running is cleared, the sleep is skipped so the loop exits without a
                    // final one-second wait.
                    if (activity.running) {
                        try { Thread.sleep(1000L); } catch (InterruptedException ignored) {}
                    }
                }
            } while (activity.running && stopPollCount < 10);
        } catch (SmartLincException sle) {
            Log.e("un-linking", sle.toString());
            error = sle;
        }
        return null;
    }

    protected final Object doInBackground(Object... params) {
        return pollLinkStatus();
    }

    protected final void onPostExecute(Object obj) {
        activity.cancelCountdown();
        // Success needs exactly six characters in deviceId. Otherwise an error is shown, using an
        // empty Unknown error when polling stopped without one.
        if(activity.deviceId == null || activity.deviceId.length() != 6) {
            if (error == null) {
                error = new SmartLincException("", ErrorCode.Unknown);
            }
            WizardConfigSceneMultiUnlink.showErrorDialog(activity, error);
        }
        else {
            Intent intent = activity.getIntent();
            intent.putExtra("did", activity.deviceId);
            intent.putExtra("matched", activity.deviceId.equalsIgnoreCase(activity.statusId));
            activity.setResult(Activity.RESULT_OK, intent);
        }
    }

    protected final void onProgressUpdate(Object values[]) {
        Integer progress[] = (Integer[]) values;
        if(progress[0].intValue() == 1) {
            activity.startCountdown();
        }
    }
}

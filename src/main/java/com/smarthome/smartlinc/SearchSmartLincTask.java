/*
 * onPreExecute locks the orientation, takes a wake lock, shows a progress dialog and prepares the
 * result list; doInBackground fetches and parses the info page; onPostExecute closes the dialog,
 * reacts to the outcome and releases the wake lock. The outcome branches on whether an exception
 * came back and whether any controllers were found, and an authorization failure leads to a login
 * prompt instead of an error.
 */
package com.smarthome.smartlinc;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Looks up controllers through an online info page and fills activity.foundSmartLincs with their addresses.
 */
final class SearchSmartLincTask extends AsyncTask
{

    private ProgressDialog progressDialog = null;
    private PowerManager.WakeLock wakeLock = null;
    /**
     * When non-null, the download is skipped and onPreExecute keeps the found list instead of
     * clearing it.
     */
    private String cachedResult = null;
    final WizardCreateLogin activity;

    public SearchSmartLincTask(WizardCreateLogin activity)
    {
        this.activity = activity;
        cachedResult = null;
    }

    private SmartLincException searchForSmartLincs()
    {
        SmartLincException smartLincException = null;
        try
        {
            String configData = cachedResult;
            if(configData == null)
            {
                configData = WebClient.getHtml("http://connect.homehub.example/getinfo.asp", 30000);
                // Addresses are dotted IPv4 with a port, following an href prefix; ids are three
                // dot-separated hex pairs following a closing quote and bracket.
                Matcher addressMatcher = Pattern.compile("href=\"http://(\\d{1,3}\\.){3}\\d{1,3}:\\d{1,5}", Pattern.CASE_INSENSITIVE).matcher(configData);
                Matcher idMatcher = Pattern.compile("\">[0-9A-Fa-f]{2}\\.[0-9A-Fa-f]{2}\\.[0-9A-Fa-f]{2}", Pattern.CASE_INSENSITIVE).matcher(configData);
                // The two matchers advance in step, pairing the nth address with the nth id; the
                // loop stops when either runs out, so surplus matches of the other kind are
                // dropped.
                while(addressMatcher.find() && idMatcher.find())
                {
                    ConnectionInfo smartLincInfo = new ConnectionInfo();
                    // substring(2) drops the leading quote and bracket, and substring(13) drops
                    // the 13-character href prefix, leaving host and port; the id is passed first.
                    smartLincInfo.setAddress(idMatcher.group().substring(2), addressMatcher.group().substring(13));
                    activity.foundSmartLincs.add(smartLincInfo);
                }
            }
        }
        catch(SmartLincException sle)
        {
            smartLincException = sle;
            Log.e("discover - Exception", smartLincException.toString());
        }
        return smartLincException;
    }

    protected final Object doInBackground(Object aobj[])
    {
        return searchForSmartLincs();
    }
    protected final void onPostExecute(Object obj)
    {
        SmartLincException exception = (SmartLincException)obj;
        if(progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        if(exception == null)
        {
            // An empty list gives an error; a non-empty one shows the incompatibility dialog with
            // Quit and Get Latest App buttons.
            if(activity.foundSmartLincs.size() == 0)
                WizardCreateLogin.showErrorDialog(activity, "No SmartLinc(s) Found");
            else
            {
                activity.dialog = (new AlertDialog.Builder(activity)).create();
                activity.dialog.setTitle("Error");
                activity.dialog.setMessage("The INSTEON controller we found is not compatible with this application.");
                activity.dialog.setButton("Quit", new QuitDialogListener(this));
                activity.dialog.setButton2("Get Latest App", new GetLatestAppDialogListener(this));
                activity.dialog.show();
            }
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else
        if(exception.getErrorType() == ErrorCode.Unauthorized)
            (new LoginDialog(activity, R.string.loginMessage, true, "", "", new CreateLoginCallback(activity))).show();
        else
        {
            // Other failures show their detail text from UiHelper and release the orientation
            // lock.
            WizardCreateLogin.showErrorDialog(activity, UiHelper.getErrorDetail(activity, exception));
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        // Taken in onPreExecute and released here on every branch.
        wakeLock.release();
    }

    protected final void onPreExecute()
    {
        UiHelper.setOrientationFromConfig(activity);
        // Keeps the screen on, dimmed, while searching; ON_AFTER_RELEASE resets the screen timeout
        // when the lock is released.
        wakeLock = ((PowerManager)activity.getSystemService("power")).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "searchingForSmartLinc");
        wakeLock.acquire();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.connectMessage));
        progressDialog.show();
        TextView textview = (TextView)progressDialog.findViewById(android.R.id.message);
        if(textview != null)
            textview.setTextSize(18F);
        // The list is created on first use and otherwise emptied unless a cached result is in use,
        // so addresses from an earlier search are not listed again.
        if(activity.foundSmartLincs == null)
        {
            activity.foundSmartLincs = new ArrayList();
            cachedResult = null;
        } else
        if(cachedResult == null)
            activity.foundSmartLincs.clear();
    }
}

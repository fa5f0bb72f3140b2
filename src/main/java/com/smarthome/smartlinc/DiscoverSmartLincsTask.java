/*
 * Runs SmartLinc discovery for the create-login screen on a background thread. onPreExecute
 * prepares the shared foundSmartLincs list on the WizardCreateLogin, takes a wake lock and shows a
 * progress dialog. doInBackground fetches a discovery page and pairs the addresses on it with ids.
 * onPostExecute copies the typed account details into each result and chooses the next screen.
 * State passes through the login activity's fields foundSmartLincs, authToken, hubUsername,
 * hubPassword, discoverTask and searchTask, and an Unauthorized failure opens a login dialog whose
 * callback starts a new task with a token.
 */
package com.smarthome.smartlinc;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Looks up SmartLincs for the create-login wizard and fills login.foundSmartLincs. It then opens the
 * single-device screen, the device list, or a local search.
 */
final class DiscoverSmartLincsTask extends AsyncTask
{
	final WizardCreateLogin login;
	
    /**
     * Null means a full lookup; onPreExecute resets it to null when no result list exists yet.
     */
    private String authToken = null;
    private ProgressDialog progressDialog = null;
    /**
     * Acquired in onPreExecute and released at the end of onPostExecute on every outcome.
     */
    private PowerManager.WakeLock wakeLock = null;

    public DiscoverSmartLincsTask(WizardCreateLogin login, String authToken)
    {
        super();
        this.login = login;
        this.authToken = authToken;
    }

    /**
     * Returns null on success. It also returns null when an authToken is set, because a non-null
     * authToken skips the lookup and keeps the hubs already found.
     */
    private SmartLincException discoverSmartLincs()
    {
        SmartLincException error;
        try
        {
        	if(this.authToken == null)
        	{
        		// Fetches the discovery page with a 30000 ms timeout; any SmartLincException from
        		// this block lands in the catch below.
        		String response = WebClient.getHtml("http://discovery.example/getinfo.asp", 30000);
        		Pattern privateIpPattern = Pattern.compile("href=\"" + "http://" + "(\\d{1,3}\\." + "){3}" + "\\d{1,3}" + ":\\d{1,5}", 
						Pattern.CASE_INSENSITIVE);
        		// Matches "> followed by three dot-separated pairs of hex digits, such as
        		// ">1A.2B.3C; substring(2) removes the leading "> characters.
        		Pattern smartLincPattern = Pattern.compile("\">" + "[0-9A-Fa-f]{2}\\.[0-9A-Fa-f]{2}\\.[0-9A-Fa-f]{2}", 
						Pattern.CASE_INSENSITIVE);
        		Matcher privateIpMatcher = privateIpPattern.matcher(response);
        		Matcher smartLincMatcher = smartLincPattern.matcher(response);
        		// Pairs the nth address with the nth id in page order and stops as soon as either
        		// runs out, so leftovers of one kind are dropped; because of short-circuit &&, the
        		// id matcher is not advanced once addresses run out.
        		while (privateIpMatcher.find() && smartLincMatcher.find())
        		{
        			ConnectionInfo info = new ConnectionInfo();
        			// setAddress takes the id first, then the host:port text.
        			info.setAddress(smartLincMatcher.group().substring(2), privateIpMatcher.group().substring(13));
        			this.login.foundSmartLincs.add(info);
        		}
        	}
        	error = null;
        }
        catch (SmartLincException smartLincException)
        {
        	error = smartLincException;
        	// The exception is returned as the task result rather than thrown, so onPostExecute
        	// can branch on its error type.
        	Log.e("discover - Exception", error.toString());
        }
        return error;
    }

    /**
     * Returns the SmartLincException or null, and the result reaches onPostExecute on the UI
     * thread.
     */
    protected final Object doInBackground(Object[] args)
    {
        return discoverSmartLincs();
    }

    protected final void onPostExecute(Object result)
    {
        SmartLincException error = (SmartLincException)result;
    	// The progress dialog is dismissed first, before any screen or dialog below is shown.
    	if ((this.progressDialog != null) && (this.progressDialog.isShowing()))
            this.progressDialog.dismiss();
        if (error == null)
        {
            Intent localIntent;
            // An empty list after a successful lookup leads to a SearchSmartLincTask instead of a
            // new screen.
            if(this.login.foundSmartLincs.size() != 0)
            {
               	String username = this.login.usernameField.getText().toString();
            	String password = this.login.passwordField.getText().toString();
            	boolean keepLoggedIn = this.login.saveLoginBox.isChecked();
            	// Every found hub gets the same account name, password and save flag from the
            	// form, plus the hub username, hub password and token held on the login activity;
            	// the hub password is set there only when saving was chosen in the login dialog.
            	Iterator iterator = this.login.foundSmartLincs.iterator();
            	while(iterator.hasNext())
            	{
            		ConnectionInfo info = (ConnectionInfo) iterator.next();
            		info.accountUsername = username;
            		info.accountPassword = password;
            		info.loginSaved = keepLoggedIn;
            		info.hubUsername = this.login.hubUsername;
            		info.hubPassword = this.login.hubPassword;
            		info.token = this.login.authToken;
            	}
            	// Exactly one hub opens its details screen directly with registration requested;
            	// two or more open the list screen with the whole list.
            	if (this.login.foundSmartLincs.size() == 1)
                {
                	ConnectionInfo info = (ConnectionInfo)this.login.foundSmartLincs.get(0);
                    localIntent = new Intent(this.login, WizardShowSmartLinc.class);
                    localIntent.putExtra("connectInfo", info);
                    localIntent.putExtra("regAcct", true);
                }
                else
                {
                    localIntent = new Intent(this.login, WizardListSmartLincs.class);
                    localIntent.putParcelableArrayListExtra("result", this.login.foundSmartLincs);
                }
            	this.login.startActivityForResult(localIntent, 0);
            }
            else
            {
            	this.login.searchTask = new SearchSmartLincTask(this.login);
            	this.login.searchTask.execute(new String[1]);
            }
            // The orientation set in onPreExecute goes back to unspecified here and on the generic
            // error path, but not on the Unauthorized path.
            this.login.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        else if(error.getErrorType() == ErrorCode.Unauthorized)
        {
        	// The callback reruns this task with the encoded credentials as authToken, so the retry
        	// keeps the hubs already found.
        	LoginDialog loginDialog = new LoginDialog(this.login, R.string.loginMessage, true, "", "", new CreateLoginCallback(this.login));
            loginDialog.show();
        }
        else
        {
        	// Any other error shows a message that UiHelper.getErrorDetail builds from the
        	// exception.
        	WizardCreateLogin.showErrorDialog(this.login, UiHelper.getErrorDetail(this.login, error));
        	this.login.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        // wakeLock was acquired in onPreExecute, which AsyncTask always runs before this method.
        this.wakeLock.release();
    }

    protected final void onPreExecute()
    {
    	UiHelper.setOrientationFromConfig(this.login);
        PowerManager powerManager = (PowerManager)this.login.getSystemService("power");
        // SCREEN_DIM_WAKE_LOCK keeps the screen on but dimmed during the search; ON_AFTER_RELEASE
        // resets the user-activity timer when the lock is released.
        this.wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "searchingForSmartLinc");
        this.wakeLock.acquire();
        this.progressDialog = new ProgressDialog(this.login);
        this.progressDialog.setMessage(this.login.getString(R.string.connectMessage));
        this.progressDialog.show();
        // Enlarges the dialog text only when the platform message view is found; otherwise the
        // default size stays.
        TextView textView = (TextView)this.progressDialog.findViewById(android.R.id.message);
        if (textView != null)
            textView.setTextSize(18.0F);
        // A new list forces a full lookup even when an authToken was given. A null authToken with an
        // existing list starts from empty; otherwise earlier results are kept.
        if(this.login.foundSmartLincs == null)
        {
        	this.login.foundSmartLincs = new ArrayList();
        	this.authToken = null;
        }
        else if(this.authToken == null)
        {
        	this.login.foundSmartLincs.clear();
        }
    }
}

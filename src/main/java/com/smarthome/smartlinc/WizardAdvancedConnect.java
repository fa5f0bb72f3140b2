/*
 * Collects the local and public address and port for a manual connection. The address fields
 * reject spaces through the shared filter helper. Tapping the connect button runs
 * ConnectClickListener, which was given this activity when the field was set up. Messages go
 * through showMessage, and its dialog is kept in a field so that onPause can dismiss it before the
 * window is paused. An analytics session opens in onStart and closes in onStop, so each visible
 * period of the screen counts as one session.
 */
package com.smarthome.smartlinc;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.flurry.android.FlurryAgent;

/**
 * Manual connection screen with local and public address and port fields. Its result is the
 * application's wizard result.
 */
public class WizardAdvancedConnect extends FragmentActivity
{
	/**
	 * Holds the last dialog built by showMessage. It is null until the first message, and each new
	 * message replaces it, so onPause only dismisses the newest dialog.
	 */
	AlertDialog dialog;

	EditText localIp;
	EditText localPort;
	EditText publicIp;
	EditText publicPort;

	private View.OnClickListener connectListener = new ConnectClickListener(this);

	/**
	 * This is a static helper that takes the activity explicitly, so listener classes outside this
	 * one can report text. Because the dialog cannot be cancelled, the back key does not close it
	 * and only the OK button does; that button's listener receives this activity.
	 */
	static void showMessage(WizardAdvancedConnect activity, String message)
	{
		activity.dialog = new AlertDialog.Builder(activity).create();
		activity.dialog.setCancelable(false);
		activity.dialog.setMessage(message);
		activity.dialog.setButton("OK", new AdvancedConnectDismissListener(activity));
		activity.dialog.show();
	}

    @Override
    public final boolean onOptionsItemSelected(android.support.v4.view.MenuItem menuItem)
    {
        switch (menuItem.getItemId())
        {
        	// The up arrow enabled in onCreate closes the screen. Any other item falls through and
        	// is still reported as handled.
        	case android.R.id.home:
        		finish();
        		break;
        }
        return true;
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the application-wide wizard result back as this screen's result. Results 1 to 3
		// close this screen so the chain of wizard screens unwinds together.
		int wizardResult = ((SmartLincApplication)getApplication()).getWizardResult();
		setResult(wizardResult);
		if (wizardResult == 1
				|| wizardResult == 2
				|| wizardResult == 3
				)
		{
			finish();
		}
	}

    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        this.setContentView(R.layout.wizard_advanced_connect);

        Button connectButton = (Button)findViewById(R.id.manualConnectButton);
        connectButton.setOnClickListener(connectListener);

        localIp = (EditText)findViewById(R.id.localIP);
        // Only the two address fields get the no-space filter; the port fields keep their default
        // filters.
        localIp.setFilters(UiHelper.createNoSpaceFilters());
        localPort = (EditText)findViewById(R.id.localPort);

        publicIp = (EditText)findViewById(R.id.publicIP);
        publicIp.setFilters(UiHelper.createNoSpaceFilters());
        publicPort = (EditText)findViewById(R.id.publicPort);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

	@Override
	protected void onPause()
	{
		super.onPause();
		if (dialog != null)
		{
			if (dialog.isShowing())
				dialog.dismiss();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// This session start pairs with onEndSession in onStop, and the event logged right after
		// it tags the session as the manual setup screen.
		FlurryAgent.onStartSession(this,"YOUR_FLURRY_API_KEY");
		FlurryAgent.logEvent("Settings - Manual Setup");
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}

/*
 * Runs ImportSmartLincTask once per instance, starting it in onCreate with the connectInfo extra
 * and the getconn and regAcct flags. When a child screen returns, the application's wizard result
 * is forwarded.
 */
package com.smarthome.smartlinc;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Extends FragmentActivity, so onCreate calls super.onCreate directly and sets no content layout
 * here.
 */
public class WizardImportSmartLinc extends FragmentActivity
{
	ConnectionInfo info = null;
	ImportSmartLincTask importTask = null;
	android.app.AlertDialog dialog = null;
	boolean regAcct = false;
	boolean getConn = false;
	boolean reimport = false;
	SmartLincManager manager;

	static void showErrorDialog(WizardImportSmartLinc activity, String message)
	{
		activity.dialog = new AlertDialog.Builder(activity).create();
		activity.dialog.setTitle("Error");
		activity.dialog.setMessage(message);
		activity.dialog.setButton(activity.getString(android.R.string.ok), new ImportDialogClickListener(activity));
		activity.dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		int wizardResult = ((SmartLincApplication)this.getApplication()).getWizardResult();
		this.setResult(wizardResult);

		// Only codes 1 and 2 close this screen; 3 or any other value leaves it open.
		if (wizardResult == 1 || wizardResult == 2)
		{
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent intent = this.getIntent();
		info = (ConnectionInfo)intent.getParcelableExtra("connectInfo");
		regAcct = intent.getBooleanExtra("regAcct", false);
		getConn = intent.getBooleanExtra("getconn", false);
		reimport = intent.getBooleanExtra("reimport", false);

		manager = SmartLincApplication.getManager();

		// The orientation is set before the import task begins.
		UiHelper.setOrientationFromConfig(this);

		// Runs on while the screen is covered; onDestroy cancels it.
		importTask = new ImportSmartLincTask(this, getConn, regAcct);
		// The task receives a one-element array holding the connection info.
		importTask.execute(new ConnectionInfo[] { info });
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		if (importTask != null) { importTask.cancel(true); }
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
}

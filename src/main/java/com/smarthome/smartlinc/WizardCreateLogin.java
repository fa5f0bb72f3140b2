/*
 * Collects a new username, password and confirmation. A shared CreateLoginTextWatcher and onResume
 * both call updateSubmitState, so submit is enabled only while all three fields hold text, and
 * PasswordConfirmClickListener handles the press. When a child screen returns, the application's
 * wizard result is forwarded.
 */
package com.smarthome.smartlinc;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.ArrayList;

public class WizardCreateLogin extends ChildActivity
{
	EditText usernameField;
	EditText passwordField;
	EditText confirmField;
	CheckBox saveLoginBox;
	Button submitButton;
	
	String hubUsername = "";
	String hubPassword = "";
	String authToken = null;
	ArrayList foundSmartLincs = null;
	
	DiscoverSmartLincsTask discoverTask = null;
	SearchSmartLincTask searchTask = null;
	AlertDialog dialog = null;

	static void showErrorDialog(WizardCreateLogin activity, String message)
	{
		// No setCancelable call, so the dialog keeps the default and the back key can close it
		// without the OK listener running.
		activity.dialog = new AlertDialog.Builder(activity).create();
		activity.dialog.setTitle("Error");
		activity.dialog.setMessage(message);
		activity.dialog.setButton(activity.getString(android.R.string.ok), new LoginDismissListener(activity));
		activity.dialog.show();
	}

	final void updateSubmitState()
	{
		// Only checks that each field is non-empty; whether password and confirmation match is not
		// checked here.
		boolean enabled = usernameField.getText().length() > 0 && passwordField.getText().length() > 0 && confirmField.getText().length() > 0;
		submitButton.setEnabled(enabled);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// The result is the application's wizardResult index, not the child's result code. Index 1 or
		// 2 also closes this screen; any other value keeps it open.
		int wizardResult = ((SmartLincApplication)this.getApplication()).getWizardResult();
		setResult(wizardResult);

		if (wizardResult == 1 || wizardResult == 2)
		{
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.setupScreen(savedInstanceState, R.layout.wizard_create_login);

		usernameField = (EditText)findViewById(R.id.newUsername);
		passwordField = (EditText)findViewById(R.id.newPassword);
		confirmField = (EditText)findViewById(R.id.confirmPassword);
		saveLoginBox = (CheckBox)findViewById(R.id.saveLogin);
		submitButton = (Button)findViewById(R.id.submit);

		submitButton.setOnClickListener(new PasswordConfirmClickListener(this));

		CreateLoginTextWatcher watcher = new CreateLoginTextWatcher(this);
		// One filter array is shared by all three fields, so each accepts only what the
		// alphanumeric filters allow.
		InputFilter[] filters = UiHelper.createAlphanumericFilters();

		usernameField.addTextChangedListener(watcher);
		usernameField.setFilters(filters);

		passwordField.addTextChangedListener(watcher);
		passwordField.setFilters(filters);

		confirmField.addTextChangedListener(watcher);
		confirmField.setFilters(filters);
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// Only discoverTask is cancelled here; searchTask is not touched.
		if (discoverTask != null)
		{
			discoverTask.cancel(true);
		}

		if (dialog != null && dialog.isShowing()) { dialog.dismiss(); }
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Run on resume so the button state matches text restored into the fields.
		updateSubmitState();
	}
}

/*
 * Modal login dialog that collects a username and password and reports them through a
 * LoginCallback. onCreate picks one of two layouts by showSaveOption, then wires LoginOkListener,
 * LoginCancelListener and one shared LoginTextWatcher, which read and write this dialog's
 * package-level fields directly. username, password, showSaveOption, expectedPassword and callback
 * are the state they share: OK copies the typed text into username and password before checking
 * it.
 */
package com.smarthome.smartlinc;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public final class LoginDialog extends Dialog
{
	Context context;

	Button okButton;
	EditText userField;
	EditText passwordField;
	
	String expectedPassword;
	
	private int messageResId;
	boolean showSaveOption = false;
	
	String username;
	String password;
	
	private String lastUsername;

	LoginCallback callback = null;

	public LoginDialog(Context context, int messageResId, boolean showSaveOption, String username, String expectedPassword, LoginCallback callback)
	{
		super(context);

		this.context = context;
	    this.messageResId = messageResId;
	    this.showSaveOption = showSaveOption;
		
	    this.username = username;
	    // The password field always starts empty, whatever was entered before.
	    this.password = "";
	    this.lastUsername = username;
	    
	    this.expectedPassword = expectedPassword;
	    
	    this.callback = callback;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if(this.showSaveOption)
		{
			setContentView(R.layout.login_dialog_with_option);
    		this.setTitle(context.getString(R.string.loginTitle2));
		}
		else
		{
			setContentView(R.layout.login_dialog);
    		this.setTitle(context.getString(R.string.loginTitle));
		}

    	// Expand the dialog to fit the screen.
		this.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		TextView titleTextView = (TextView)findViewById(R.id.loginMsg);
		titleTextView.setText(context.getString(this.messageResId));
		
		// With cancel turned off, the back key cannot close the dialog, so only OK or Cancel end
		// it and the callback hears about each close.
		LoginDialog.this.setCancelable(false);

		userField = (EditText)findViewById(R.id.login_user);
		passwordField = (EditText)findViewById(R.id.login_pwd);

		okButton = (Button)findViewById(R.id.ok_button);

		okButton.setOnClickListener(new LoginOkListener(this)); 
		
		Button cancelButton = (Button)findViewById(R.id.cancel_button); 
		cancelButton.setOnClickListener(new LoginCancelListener(this)); 

		LoginTextWatcher textWatcher = new LoginTextWatcher(this);

		// One filter array serves both fields, so username and password accept the same
		// characters.
		InputFilter[] filters = UiHelper.createAlphanumericFilters();

		userField.setFilters(filters);
		userField.addTextChangedListener(textWatcher);
		// The watcher is attached before the text is set, so afterTextChanged runs now and OK
		// starts disabled while the password is empty.
		userField.setText(this.username);

		passwordField.setFilters(filters);
		passwordField.addTextChangedListener(textWatcher);
		passwordField.setText(this.password);
	}
}

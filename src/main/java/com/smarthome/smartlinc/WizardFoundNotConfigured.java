/*
 * Shows the url extra as link text; tapping it runs ResetAndFinishClickListener. A missing extra
 * leaves the text empty.
 */
package com.smarthome.smartlinc;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class WizardFoundNotConfigured extends ChildActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.setupScreen(savedInstanceState, R.layout.wizard_found_not_configured);
		
		Intent intent = this.getIntent();
		
		String link = intent.getStringExtra("url");
		TextView linkText = (TextView)findViewById(R.id.sllink);
		linkText.setText(link);
		linkText.setOnClickListener(new ResetAndFinishClickListener(this));
	}
}

/*
 * Base activity for child screens. Subclasses such as AboutActivity call setupScreen from onCreate
 * to set their layout with the home button shown as up, and picking home then finishes the
 * activity.
 */
package com.smarthome.smartlinc;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class ChildActivity extends FragmentActivity {		
	protected final void setupScreen(Bundle savedInstanceState, int layout) {
		super.onCreate(savedInstanceState);
		c();
		setContentView(layout);
		// Show the home button as "up"
		getSupportActionBar().setDisplayHomeAsUpEnabled(true); 			
	}
	
	@Override
	public boolean onOptionsItemSelected(android.support.v4.view.MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		
		return true;
	}
}

/*
 * Lists the stored hubs plus a sound checkbox, and leads to hub details, the add-hub wizard and
 * the about screen. onCreate builds the list with a fixed, non-selectable header and a
 * SettingsAdapter. onResume clears and refills that adapter from the database on every resume, so
 * the rows pick up changes made in other screens. Opening a hub goes through showSmartLincInfo,
 * and its return triggers a redraw in onActivityResult. FlurryAgent sessions open in onStart and
 * close in onStop.
 */
package com.smarthome.smartlinc;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.Menu;
import android.support.v4.view.MenuItem;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import com.flurry.android.FlurryAgent;

public class SettingsActivity extends FragmentActivity {
	private final int ITEM_TYPE_HEADER = 0;
	private final int ITEM_TYPE_ITEM   = 1;

	SettingsAdapter  adapter = null;
	View.OnClickListener clickListener = new SettingsCheckListener(this);
	private ListView smartLincList;
	
	/**
	 * Passes the hub id under the "iid" extra, which SmartLincInfoActivity reads in its onCreate;
	 * request code 0 is not checked on return.
	 */
	void showSmartLincInfo(String smartLincId) {
		Intent intent = new Intent(this, SmartLincInfoActivity.class);
		intent.putExtra("iid", smartLincId);
		startActivityForResult(intent, 0);
	}
	
	@Override
	public final boolean onCreateOptionsMenu(Menu menu){
	    getMenuInflater().inflate(R.menu.settings_menu, menu);
	    return true;
	}
	
	/**
	 * Returns true for every item, handled or not, so no menu event is passed on to the
	 * superclass.
	 */
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case android.R.id.home:
	        finish();
	        break;
	    case R.id.smiAdd:
	    	startActivity(new Intent(this, Wizard.class));
	    	break;
	    case R.id.smiAbout:
	    	startActivity(new Intent(this, AboutActivity.class));
	    	break;
	    }

	    return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		c();
		
		setContentView(R.layout.screen_settings);
		
		setTitle(getString(R.string.settings));
		
		smartLincList = (ListView)findViewById(R.id.listSmartLincs);
		smartLincList.setOnItemClickListener(new SettingsItemClickListener(this));
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		View view = getLayoutInflater().inflate(R.layout.settings_header, null);
		view.setEnabled(false);
		// Because the header sits at position 0, positions given to the item click listener are
		// one higher than the adapter's own indexes.
		smartLincList.addHeaderView(view, null, false);
		
		adapter = new SettingsAdapter(this, this);
		smartLincList.setAdapter(adapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Clearing first keeps repeated resumes from duplicating rows.
		adapter.clear();
		
        Cursor cursor = null;
        try{
	        cursor = SmartLincApplication.getDatabase().querySmartlincSummaries();
	        if (cursor != null && cursor.moveToFirst()) {
	        	SettingsItem item = new SettingsItem(this, cursor.getString(2), cursor.getString(1), false);
	        	adapter.addItem(item);
	        	
	        	while (cursor.moveToNext()){
	        		item = new SettingsItem(this, cursor.getString(2), cursor.getString(1), false);
	        		adapter.addItem(item);
	        	}
	        }
        }catch(Exception e){
        	// A query or read failure is logged and swallowed; rows already added stay, and the
        	// sound item is still appended below.
        	Log.d("SettingsActivity", e.toString());
        }
        
        if (cursor != null)
        	cursor.close();

		boolean isEnabled = ((SmartLincApplication) getApplication()).isSoundEnabled();
		
		// The sound checkbox is always the last row, after every hub row, with an empty second
		// text and its checked state taken from bit 0 of the application's flags.
		SettingsItem item = new SettingsItem(this, getString(R.string.enableSound), "", isEnabled);
		
		adapter.addCheckboxItem(item);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.logEvent("Settings");
	}

	@Override
	protected void onStop() {
		super.onStop();
		  
		FlurryAgent.onEndSession(this);
	}
}

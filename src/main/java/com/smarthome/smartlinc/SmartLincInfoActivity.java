/*
 * Shows the stored details of one hub, named by the "iid" extra, and a list of actions that open
 * editor and re-import screens. onResume queries the hub's row into the cursor field and rebuilds
 * the list. buildConnectionInfo reads the same cursor whenever the manager holds no live hub, so
 * edits rely on onResume having run first. The date, house name, rooms and scenes editors use
 * request codes 2 to 5 and re-import uses 0. Any return just invalidates the list, and onResume
 * then rebuilds it.
 */
package com.smarthome.smartlinc;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.Menu;
import android.support.v4.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListView;
import com.flurry.android.FlurryAgent;

public class SmartLincInfoActivity extends FragmentActivity {
	String smartLincId;
	private AlertDialog removeDialog = null;
	/**
	 * Replaced by a new managed cursor on each resume; it is null until then, which makes
	 * buildConnectionInfo return null.
	 */
	private Cursor cursor = null;
	InfoListAdapter adapter = null;
	private AdapterView.OnItemClickListener itemClickListener = new InfoItemClickListener(this);
	
	void editDateTime() {
		Intent intent = new Intent(this, WizardConfigDateTime.class);
		intent.putExtra("sliid", smartLincId);
		startActivityForResult(intent, 2);
	}
	
	void editHouseName() {
		// A connection held by the manager is preferred; otherwise one is rebuilt from the stored
		// row, and getconn is true only in that case. If neither exists, nothing is started and no
		// message is shown.
		SmartLinc smartLinc = SmartLincApplication.getManager().getSmartLinc(smartLincId);
		
		boolean getconn = false;
		ConnectionInfo ci;
		if (smartLinc != null) {
			ci = smartLinc.getConnectionInfo();
		} else {
			ci = buildConnectionInfo();
			getconn = true;
		}
		
		if (ci != null) {
			Intent intent = new Intent(this, WizardConfigHouse.class);
			intent.putExtra("connectInfo", ci);
			intent.putExtra("getconn", getconn);
			startActivityForResult(intent, 3);
		}
	}
	
	final void reimportSmartLinc() {
		SmartLinc smartLinc = SmartLincApplication.getManager().getSmartLinc(smartLincId);
		
		ConnectionInfo ci = null;
		boolean getconn = false;
		if (smartLinc != null) {
			ci = smartLinc.getConnectionInfo();
			getconn = false;
		} else {
			ci = buildConnectionInfo();
			getconn = true;
		}
		
		if (ci != null) {
			Intent intent = new Intent(this, WizardImportSmartLinc.class);
			
			intent.putExtra("connectInfo", ci);

			// These flags differ from a fresh import: regAcct is off and reimport is on; getconn
			// follows the same rule as in editHouseName.
			intent.putExtra("regAcct", false);
			intent.putExtra("getconn", getconn);
			intent.putExtra("reimport", true);

			startActivityForResult(intent, 0);
		}
	}
	
	void editRooms() {
		Intent intent = new Intent(this, WizardConfigRooms.class);
		intent.putExtra("sliid", smartLincId);
		startActivityForResult(intent, 4);
	}

	/**
	 * Reads the cursor's first row. Returns null if no cursor or no row was loaded. The hub
	 * password is always empty and the token is always null.
	 */
	final ConnectionInfo buildConnectionInfo() {
		ConnectionInfo connectionInfo = null;
		
		if (cursor != null && cursor.moveToFirst()) {
			connectionInfo = new ConnectionInfo();
			connectionInfo.insteonId = cursor.getString(1);
			connectionInfo.displayName = cursor.getString(2);
			connectionInfo.host = cursor.getString(3);
			connectionInfo.port = cursor.getInt(6);
			connectionInfo.remoteHost = cursor.getString(4);
			connectionInfo.remotePort = cursor.getInt(20);
			connectionInfo.accountUsername = cursor.getString(7);
			connectionInfo.accountPassword = cursor.getString(8);
			connectionInfo.hubUsername = cursor.getString(10);
			connectionInfo.hubPassword = "";
			connectionInfo.token = null;
			connectionInfo.passwordProtected = cursor.getInt(15) != 0;
			connectionInfo.manualSetup = cursor.getInt(16) != 0;
			// Only bit 0 of column 21 counts: a stored 3 gives true, a stored 2 gives false.
			connectionInfo.loginSaved = (cursor.getInt(21) & 1) != 0;
		
			// With manual setup, a non-empty column 5 (manual host) replaces column 4 as the
			// remote host.
			if (connectionInfo.manualSetup) {
				String alternateRemote = cursor.getString(5);
				
				if (alternateRemote != null && alternateRemote.length() > 0) {
					connectionInfo.remoteHost = alternateRemote;
				}
			}
		}
		
		return connectionInfo;
	}
	
	void editScenes() {
		Intent intent = new Intent(this, WizardConfigScenes.class);
		intent.putExtra("sliid", smartLincId);
		startActivityForResult(intent, 5);
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu){
	    getMenuInflater().inflate(R.menu.smartlinc_details_menu, menu);

	    return true;
	}
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case android.R.id.home:
	        finish();
	        break;
	    case R.id.slmenuRefresh:
	    	reimportSmartLinc();
	    	break;
	    case R.id.slmenuRemove:
			FlurryAgent.logEvent("SmartLinc Details - Prompt Remove SmartLinc");
	    	// The dialog cannot be cancelled by back or by an outside touch, so one of its two
	    	// buttons must close it; it is kept in a field so onPause can dismiss it.
	    	removeDialog = new AlertDialog.Builder(this).create();
	    	removeDialog.setCancelable(false);
	    	removeDialog.setTitle(getString(R.string.removeSmartLinc));
	    	removeDialog.setMessage(String.format(getString(R.string.removeConfirm), smartLincId));
	    	removeDialog.setButton(getString(R.string.remove), new RemoveSmartLincClickListener(this));
	    	removeDialog.setButton2(getString(android.R.string.cancel), new RemoveSmartLincCancelListener(this));
	    	removeDialog.show();
	    }

	    return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		
		// Reached for any request or result code, including an editor that was cancelled.
		adapter.notifyDataSetInvalidated();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		c();
		
		setContentView(R.layout.screen_details);
		
		smartLincId = getIntent().getStringExtra("iid");
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		adapter = new InfoListAdapter(this, this);
		ListView listView = (ListView)findViewById(R.id.detailsView);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(itemClickListener);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Dismissing here keeps a showing dialog from outliving the paused window.
		if (removeDialog != null && removeDialog.isShowing())
			removeDialog.dismiss();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		cursor = SmartLincApplication.getDatabase().querySmartlinc(smartLincId);
		// The activity deactivates, requeries and closes this cursor along its own lifecycle, so
		// it is not closed here.
		startManagingCursor(cursor);

		// Detail rows are added only when a stored row is found. The configuration rows below are
		// always added.
		adapter.clear();
		if (cursor != null && cursor.moveToFirst()) {
			adapter.addRow(getString(R.string.smartlincLabel), cursor.getString(2));
			adapter.addRow(getString(R.string.insteonIDLabel), cursor.getString(1));
			adapter.addRow(getString(R.string.plmVersionLabel), cursor.getString(14));
			adapter.addRow(getString(R.string.binVersionLabel), cursor.getString(19));
			adapter.addRow(getString(R.string.smartlincVersionLabel), cursor.getString(13));

			String publicIp = cursor.getString(4);
			
			// Column 4 is preferred, and a null or empty column 4 falls back to column 5; if both
			// are empty, the public address and port rows are left out. buildConnectionInfo
			// chooses between the same columns differently, preferring column 5 under manual
			// setup.
			if (publicIp == null || publicIp.length() == 0)
				publicIp = cursor.getString(5);
			
			if (publicIp != null && publicIp.length() > 0) {
				adapter.addRow(getString(R.string.publicIPLabel), publicIp);
				adapter.addRow(getString(R.string.lblPublicPort), cursor.getString(20));
			}
			
			adapter.addRow(getString(R.string.localIPLabel), cursor.getString(3));
			adapter.addRow(getString(R.string.lblLocalPort), cursor.getString(6));
		}
		
		// The action rows carry tags "1" to "5"; tags 2 to 5 equal the request codes of the
		// editors they name, and tag 1 labels the re-import, which uses request code 0.
		adapter.addSeparator(getString(R.string.slConfig));
		adapter.addArrowRow(getString(R.string.getLatest), "1");
		adapter.addArrowRow(getString(R.string.editTime), "2");
		adapter.addArrowRow(getString(R.string.editHouseName), "3");
		adapter.addArrowRow(getString(R.string.editRooms), "4");
		adapter.addArrowRow(getString(R.string.editScenes), "5");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Paired with onEndSession in onStop.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.logEvent("Settings - SmartLinc Details");
	}

	@Override
	protected void onStop() {
		super.onStop();

		FlurryAgent.onEndSession(this);
	}
}

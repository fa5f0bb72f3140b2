/*
 * Shows an about screen that lists the app version, device model, brand, manufacturer, screen size
 * and OS version in a two-column list. Its feedback menu action builds a support email whose body
 * holds the same device details plus, for each stored hub row, the house name, ids, versions and
 * local and remote addresses. It then hands the ACTION_SEND intent to a chooser. An analytics
 * session is opened in onStart and closed in onStop, and both the screen view and the feedback
 * action are logged.
 */
package com.smarthome.smartlinc;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AboutActivity extends ChildActivity {
	
	/**
	 * When the package lookup fails this returns "Unable to retrieve"; otherwise it joins
	 * versionName, "build" and versionCode, for example "1.2 build 7".
	 */
	private String getAppVersion() {
		String version = "Unable to retrieve";
		try {
			PackageInfo info = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			version = info.versionName + " build " + String.valueOf(info.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		return version;
	}

	@Override
	public final boolean onCreateOptionsMenu(android.support.v4.view.Menu menu) {				
		getMenuInflater().inflate(R.menu.about_menu, menu);
        return true;
	}
	
	@Override
	public final boolean onOptionsItemSelected(android.support.v4.view.MenuItem item) {
		// This override replaces ChildActivity.onOptionsItemSelected, so the home case has to be
		// handled again here.
		switch (item.getItemId()) {
	    case android.R.id.home:
	        finish();
	        break;
		
	    case R.id.amiEmail:
			{
				FlurryAgent.logEvent("About - Send Feedback");
				Intent sendEmail = new Intent(android.content.Intent.ACTION_SEND);
				sendEmail.setType("plain/text");
				String[] receiver = new String[] { "support@mail.example" };
				sendEmail.putExtra(android.content.Intent.EXTRA_EMAIL, receiver);
				sendEmail.putExtra(android.content.Intent.EXTRA_SUBJECT, "SmartLinc Android App Support");
				StringBuilder message = new StringBuilder();
				
				message.append("SmartLinc Android App version: " + this.getAppVersion());
				message.append("\r\n------------------------------");
				
				// Any exception while reading the hub rows is caught, so the email is still sent
				// with the app and device details gathered so far.
				try {
					// The column indexes below are fixed positions and must match the column order
					// of queryAllSmartlincs().
					Cursor c = SmartLincApplication.getDatabase().queryAllSmartlincs();
					if(c != null) {					
						while (c.moveToNext()) {
							message.append("\r\n\r\nHouse: " + c.getString(2));
							message.append("\r\n------------------------------");
							message.append("\r\nINSTEON ID: " + c.getString(1));
							message.append("\r\nPLM Version: " + c.getString(14));
							message.append("\r\nBin Version: " + c.getString(19));
							message.append("\r\nSmartLinc Version: " + c.getString(13));
							
							String address = c.getString(3);
							// The local IP and port are added only when column 3 holds a non-empty
							// text.
							if(address != null && address.length() > 0) {
								message.append("\r\nLocal IP: " + address);
								message.append("\r\nLocal Port: " + c.getInt(6));
							}
							
							// Column 4 is used for the remote address, and column 5 only when
							// column 4 is null or empty. The remote port from column 20 is added
							// only when one of them gives a non-empty address.
							address = c.getString(4);
							if(address == null || address.length() == 0)
								address = c.getString(5);
							
							if(address != null && address.length() > 0) {
								message.append("\r\nRemote IP: " + address);
								message.append("\r\nRemote Port: " + c.getString(20));
							}
							
						}
						c.close();
					}
				}
				catch(Exception e) {
					
				}
				
				Display display = getWindowManager().getDefaultDisplay();
				// These are the same device details as in the on-screen list, joined with CRLF
				// line breaks.
				message.append("\r\n\r\n------------------------------");
				message.append("\r\nAndroid version: " + android.os.Build.VERSION.RELEASE);
				message.append("\r\nModel: " + android.os.Build.MODEL);
				message.append("\r\nBrand: " + android.os.Build.BRAND);
				message.append("\r\nManufacturer: " + android.os.Build.MANUFACTURER);
				message.append("\r\nScreen: " + display.getWidth() + "x" + display.getHeight());
				
				sendEmail.putExtra(android.content.Intent.EXTRA_TEXT, message.toString());
				// The chooser lets the user pick which app sends the email instead of opening a
				// default one directly.
				startActivity(Intent.createChooser(sendEmail, "Send email to Tech Support..."));
			}
			break;		
		}
		
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setupScreen runs super.onCreate and sets the layout, so it must come before the
		// findViewById call below.
		super.setupScreen(savedInstanceState, R.layout.screen_about);
		
		// The from keys pair with the to ids by position: rowLabel fills about_row_label and
		// rowText fills about_row_text in each row.
		String[] from = new String[] { "rowLabel", "rowText" };
		
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		
		Map<String, String> map = new HashMap<String, String>();		
		map.put(from[0], getString(R.string.appVersionLabel));
		map.put(from[1], this.getAppVersion());
		data.add(map);
		
		map = new HashMap<String, String>();		
		map.put(from[0], getString(R.string.deviceLabel));
		map.put(from[1], android.os.Build.MODEL);
		data.add(map);
		
		map = new HashMap<String, String>();		
		map.put(from[0], "Brand:");
		map.put(from[1], android.os.Build.BRAND);
		data.add(map);

		map = new HashMap<String, String>();		
		map.put(from[0], "Manufacturer:");
		map.put(from[1], android.os.Build.MANUFACTURER);
		data.add(map);
		
		Display display = getWindowManager().getDefaultDisplay();
		
		map = new HashMap<String, String>();		
		map.put(from[0], "Screen:");
		map.put(from[1], String.valueOf(display.getWidth()) + "x" + String.valueOf(display.getHeight()));
		data.add(map);
		
		map = new HashMap<String, String>();		
		map.put(from[0], getString(R.string.osVersionLabel));
		map.put(from[1], android.os.Build.VERSION.RELEASE);
		data.add(map);
		
		int[] to = new int[] { R.id.about_row_label, R.id.about_row_text };
		
		SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.row_about, from, to);
		ListView list = (ListView) findViewById(R.id.aboutList);
		list.setAdapter(adapter);
		// With a transparent selector, no highlight is drawn when a row is pressed or focused.
		list.setSelector(android.R.color.transparent);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The session opened here is closed in onStop, so the two calls bracket the time the
		// screen is visible.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		
		FlurryAgent.logEvent("Settings - About");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);		
	}
}

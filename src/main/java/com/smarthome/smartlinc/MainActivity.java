/*
 * Entry screen that lists the stored homes from a database cursor and opens one in HomeActivity
 * through the "iid" extra. When no homes exist, onResume starts the Wizard for a result, and
 * onActivityResult closes this screen if there are still none. On the first resume in the process,
 * a single stored home opens directly.
 */
package com.smarthome.smartlinc;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.flurry.android.FlurryAgent;

public class MainActivity extends FragmentActivity {
    private ListView smartLincList;
    private Cursor homesCursor;
    /**
     * Maps the cursor's "name" column onto each row's textLabel view.
     */
    private static String[] fromColumns = {"name"};
    private static int[] toViews = {R.id.textLabel};
    /**
     * Static, so it survives this activity being recreated; the single-home shortcut and the
     * wizard launch both clear it, so the shortcut runs at most once per process.
     */
    private static boolean firstResume = true;
	
    /**
     * Static wrapper, so code outside the class can open a home while openHome stays private.
     */
    static void launchHome(MainActivity activity, String id)
    {
    	activity.openHome(id);
    }
    
	private void openHome(String id)
    {
		Intent intent = new Intent(this,HomeActivity.class);
		intent.putExtra("iid", id);
		startActivity(intent);
    }
	
    @Override
	public final boolean onCreateOptionsMenu(android.support.v4.view.Menu menu) {
	    getMenuInflater().inflate(R.menu.main_menu, menu);
	    
	    return true;
	}
	
	@Override
	public final boolean onOptionsItemSelected(android.support.v4.view.MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {

	    case R.id.mmiSettings:
	    	startActivity(new Intent(MainActivity.this, SettingsActivity.class));
	    	break;
	    	
	    case R.id.mmiAbout:
	    	startActivity(new Intent(MainActivity.this, AboutActivity.class));
	    	break;

	    default:

	    }

	    return true;
	}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
	    super.onActivityResult(requestCode, resultCode, intent); 
	    SmartLincManager smartlincs = SmartLincApplication.getManager();
	    
	    // Returning with still zero homes closes this screen rather than showing an empty list.
	    int count = smartlincs.getSmartLincCount();
	    
	    if (count == 0)
	    	finish();
	}
	
	@Override	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.screen_main);
		
		Intent parentIntent = getIntent();
		int flags = parentIntent.getFlags();
		
		// Compares the whole flag set for equality, so it matches only when
		// FLAG_ACTIVITY_CLEAR_TOP is the sole flag; in that case the screen closes at once.
		if (flags == Intent.FLAG_ACTIVITY_CLEAR_TOP)
		{
			finish();
			return;
		}

		((SmartLincApplication) getApplication()).setWizardResult(0);
		
		smartLincList = (ListView)findViewById(R.id.smartlincList);
		smartLincList.setOnItemClickListener(new MainItemClickListener(this));
		SmartLincDatabase slda = SmartLincApplication.getDatabase();

		// Get a cursor over the stored homes
		homesCursor = slda.querySmartlincSummaries();
		// The activity now deactivates and requeries the cursor along with its own lifecycle.
		startManagingCursor(homesCursor);
	}

	@Override
	protected void onResume() {
		super.onResume();

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		
		SmartLincManager smartlincs = SmartLincApplication.getManager();
		
		try
		{
			// Passes only whether an active network exists, not whether it is connected.
			smartlincs.setConnectivity(activeNetwork != null);
			// Reads the homes stored now, such as one the wizard has just added.
			if (homesCursor != null)
				homesCursor.requery();
		
			if (homesCursor == null || homesCursor.getCount() <= 0)
			{
				// Cleared here as well, so coming back from the wizard with one new home does not
				// open that home automatically.
				firstResume = false;
				Intent intent = new Intent(this, Wizard.class);
				intent.putExtra("back", false);
				startActivityForResult(intent, 0);
				return;
			}
			
			setTitle(getString(R.string.homes));
			findViewById(R.id.desc).setVisibility(View.INVISIBLE);
			findViewById(R.id.smartlincList).setVisibility(ListView.VISIBLE);
			
			// A new adapter on the same cursor is set on each resume that has homes.
			SimpleCursorAdapter homesCA = new SimpleCursorAdapter(this, R.layout.row_right_arrow, homesCursor, fromColumns, toViews);
			smartLincList.setAdapter(homesCA);
			
			// Only on the first resume: open the home directly when there is just one
			if (firstResume)
			{
				firstResume = false;
				
				// With exactly one home, the cursor moves to it and the id from column 1 opens
				// HomeActivity; with two or more homes the list stays shown.
				if (homesCursor.getCount() == 1)
				{
					homesCursor.moveToFirst();
	 				// Read by column index, so querySmartlincSummaries must keep the id at column 1.
	 				String id = homesCursor.getString(1);
	 		    	openHome(id);
				}
			}
		}
		catch (Exception e)
		{
			Log.e("MainActivity", e.toString());
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		// Logged on every onStart, so returning to this screen from another app counts as well.
		FlurryAgent.logEvent("Application Start");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}	
}

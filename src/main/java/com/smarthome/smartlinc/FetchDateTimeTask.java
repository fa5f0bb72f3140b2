/*
 * Background task that reads the SmartLinc's date, time, city and daylight-saving flag into the
 * date/time wizard, then brings the wizard's widgets in line with those values. onPreExecute shows
 * a progress dialog. doInBackground connects if needed and scrapes network.htm and sun.htm.
 * onPostExecute dismisses the dialog and either refreshes the display or shows the error. Failures
 * are not returned as the task result: the background step stores them in the error field, and the
 * UI step reads that field afterwards.
 */
package com.smarthome.smartlinc;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

final class FetchDateTimeTask extends AsyncTask {
	
	@Override
	protected final void onPreExecute() {
		progressDialog = new ProgressDialog(wizard);
		progressDialog.show();
		// The message view is looked up after show() so the dialog's layout exists. It is enlarged
		// only if it was found.
		TextView messageText = (TextView)progressDialog.findViewById(android.R.id.message);
		if (messageText != null)
			messageText.setTextSize(18);
		progressDialog.setMessage("Connecting to SmartLinc");		
	}
	
	@Override
	protected final Object doInBackground(final Object... args) {
		return(fetchDateTime());
	}
	
	@Override
	protected final void onPostExecute(final Object result) {
		
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		
		// error stays null only when neither the login check nor any exception recorded a problem.
		if (error == null)
		{
			// initialize new time
			WizardConfigDateTime.updateDisplay(wizard);
			
			// synchronize city selection
			SpinnerAdapter iAdapter = wizard.cityList.getAdapter();
			// Selects the first spinner item whose text equals the location name exactly. If no
			// item matches, the selection is left as it was.
			for (int n = 0; n < iAdapter.getCount(); n++)
			{
				Object listItemObj = iAdapter.getItem(n);
				String cityName = listItemObj.toString();
				
				if (cityName.equals(wizard.location.name))
				{
					wizard.cityList.setSelection(n);
					break;
				}
			}
			
			// synchronize DST settings 
			wizard.daylightEnabled.setChecked(wizard.location.daylightSaving);
			wizard.daylightStart.setText(String.format("%02d/%02d", wizard.location.dstStartMonth, wizard.location.dstStartDay));
			wizard.daylightEnd.setText(String.format("%02d/%02d", wizard.location.dstEndMonth, wizard.location.dstEndDay));
		}
		else
			WizardConfigDateTime.showError(wizard, error.getErrorType(), true);
		
	}
	
	// Constructor
	FetchDateTimeTask(WizardConfigDateTime wizard)
	{
		this.wizard = wizard;
	}

	// Members
	private ProgressDialog progressDialog;
	final WizardConfigDateTime wizard;
	private SmartLincException error = null;
	
	// Private Methods
	private Void fetchDateTime()
	{
		// city stays null when the page text does not parse. The fallback city below covers a
		// failed lookup.
		String city = null;
		
		try
		{
			SmartLincManager manager = SmartLincApplication.getManager();
			SmartLinc smartLinc = wizard.smartLinc;
			
			// get smartlinc instance
			if (smartLinc == null || !smartLinc.matchesInsteonId(wizard.smartLincId))
			{
				smartLinc = wizard.smartLinc = manager.createSmartLinc(wizard.smartLincId);
				smartLinc.activate();
				smartLinc.setConnected(false);
			}
			
			// connect to smartlinc
			ErrorCode error = ErrorCode.None;
			if (!smartLinc.isConnected()) 
			{
				ConnectionInfo connectionInfo = smartLinc.getConnectionInfo();
				// if direct login is not allowed (and we don't have authorization from a parent activity),
				if (!connectionInfo.manualSetup && !connectionInfo.loginSaved && !wizard.smartLinc.authorized)
				{
					this.error = new SmartLincException("Login required", ErrorCode.LoginRequired);
				}
				else
					smartLinc.authorized = true;
				
				error = manager.connectSmartLinc(wizard.smartLinc.getInsteonId());
				// A failed connect only leaves the SmartLinc marked disconnected. The page reads
				// below still run.
				if (error == ErrorCode.None) 
					smartLinc.setConnected(true);
			}	
							
			// parse network.htm file
			SceneParser parser = new SceneParser();
						
			String configForm = manager.getPage(smartLinc.address, smartLinc.port, smartLinc.getToken(), "network.htm", 60000);
			
			// The link text is parsed as city, state, then date. For 'Denver, CO 7/4' the comma is
			// at 6 and leftsep skips ', ' to 8. The next space is at 10, so city is 'Denver, CO',
			// date is '7/4', and the wizard gets month 7 and day 4.
			String time = parser.extractBetween(configForm, "class='smbuttons'>", "</a>");
			
			if (time.length() > 0) 
			{
				int rightsep = time.indexOf(',');
				// Requiring an index above 0 also rejects a comma at the very start, so such text
				// is ignored.
				if (rightsep > 0) 
				{
					int leftsep = rightsep + 2;
					rightsep = time.indexOf(' ', leftsep);
					if (rightsep > 0)
					{
						// city name ends at the space after the state, the date follows
						city = time.substring(0, rightsep);
						
						String date = time.substring(rightsep + 1);
						rightsep = date.indexOf('/');
						if (rightsep > 0)
						{
							String month = date.substring(0, rightsep);
							String day = date.substring(rightsep + 1);
							
							// A non-numeric month or day keeps the wizard's previous date. The
							// parsed city is still used.
							try
							{
								int nmonth = Integer.parseInt(month);
								int nday = Integer.parseInt(day);
								
								wizard.month = nmonth;
								wizard.day = nday;
							}
							catch (Exception e)
							{}
						}
					}
				}
			}
			
			// try to match city
			wizard.location = wizard.sunCalculator.getCity(city);
			
			if (wizard.location == null)
				wizard.location = wizard.sunCalculator.getCity("Los Angeles, CA");
					
			// set current time
			String currentTime = parser.extractBetween(configForm, "HA[2] = \"", "\";");
			
			if (currentTime.length() > 0) 
			{
				int leftsep = currentTime.indexOf(':');
				if (leftsep > 0)
				{
					String hour;
					String minute;
					
					int rightsep = leftsep + 1;
					hour = currentTime.substring(0, leftsep);
					minute = currentTime.substring(rightsep);
					
					try
					{
						int nhour = Integer.parseInt(hour);
						int nminute = Integer.parseInt(minute);
						
						wizard.hour = nhour;
						wizard.minute = nminute;						
					}
					catch (Exception e)
					{}					
				}
			}
			
			// load DST from sun.htm
			configForm = manager.getPage(smartLinc.address, smartLinc.port, wizard.smartLinc.getToken(), "sun.htm", 60000);
			
			// don't process page headers
			int found = configForm.indexOf("<body");
			// found > 0 keeps the whole page when '<body' is missing (-1) or at index 0. Trimming
			// keeps header script out of the search below.
			if (found > 0)
				configForm = configForm.substring(found);
			
			// does it have DST regions coded in javascript
			wizard.location.daylightSaving = configForm.indexOf("if ('1' == i)document.writeln") > 0;
			
			// default DST start and end dates
			wizard.location.dstStartMonth = 3;
			// These lines overwrite whatever DST dates the location held with March 14 and
			// November 1, stored as 1-based months.
			wizard.location.dstStartDay = 14;
			wizard.location.dstEndMonth = 11;
			wizard.location.dstEndDay = 1;
		}
		catch (SmartLincException exception)
		{
			// A SmartLincException is kept as is, so its error type reaches showError. Any other
			// exception becomes ErrorCode.Unknown with its text.
			Log.e("GetDateTimeTask", exception.toString());
			error = exception;
		}
		catch (Exception e)
		{
			Log.e("GetDateTimeTask", e.toString());
			error = new SmartLincException(e.toString(), ErrorCode.Unknown);
		}
		
		// Always null: the outcome travels through the error field and the wizard's fields.
		return null;
	}
}

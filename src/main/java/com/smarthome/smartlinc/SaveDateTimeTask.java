/*
 * Background task that writes the wizard's time and location settings to the SmartLinc and closes
 * the wizard on success. The background step sends the time, updates the wizard's location from
 * the chosen city and the DST checkbox, and computes sun times. It then posts the sun times and
 * DST rules to sun.htm. Any SmartLincException becomes the task result. onPostExecute either shows
 * that error and keeps the wizard open, or sets result 1 and finishes.
 */
package com.smarthome.smartlinc;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

final class SaveDateTimeTask extends AsyncTask {
	
	@Override
	protected final void onPreExecute() {
		progressDialog = new ProgressDialog(wizard);
		progressDialog.show();
		TextView messageText = (TextView)progressDialog.findViewById(android.R.id.message);
		if (messageText != null)
			messageText.setTextSize(18);
		progressDialog.setMessage("Saving data");		
	}
	
	@Override
	protected final Object doInBackground(final Object... args) {
		return(saveSettings());
	}
	
	@Override
	protected final void onPostExecute(final Object result) {

		SmartLincException error = (SmartLincException)result;
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// A returned exception whose type is None is treated like success.
		if (error != null && error.getErrorType() != ErrorCode.None) {
			WizardConfigDateTime.showError(wizard, error.getErrorType(), false);
		} else {			
			wizard.setResult(1);
			wizard.finish();
		}
	}
	
	// Constructor
	SaveDateTimeTask(WizardConfigDateTime wizard)
	{
		this.wizard = wizard;
	}	
	
	// Members
	private ProgressDialog progressDialog;
	final WizardConfigDateTime wizard;
	
	// Private Methods
	private SmartLincException saveSettings()
	{	
		SmartLincException error = null;		
		SmartLincManager manager = SmartLincApplication.getManager();

		try
		{
			// send time setting
			String timeSetting = String.format("%02d:%02d", wizard.hour, wizard.minute);
			// Hour and minute are zero-padded to two digits, so 9:05 goes out as '09:05'.
			manager.sendTimeSetting(wizard.smartLinc.getInsteonId(), timeSetting);
			
			// check if city selection changed
			String cityName = wizard.cityList.getSelectedItem().toString();
			
			CityLocation city = wizard.sunCalculator.getCity(cityName);
	
			// The city coordinates are copied only when the selected name differs from the
			// current one, ignoring case.
			if (city != null && !city.name.equalsIgnoreCase(wizard.location.name))
			{
				wizard.location.name = city.name;
				wizard.location.latitude = city.latitude;
				wizard.location.offsetX = city.offsetX;
				wizard.location.offsetY = city.offsetY;
				wizard.location.longitude = city.longitude;
				wizard.location.scaleX = city.scaleX;
				wizard.location.scaleY = city.scaleY;
				wizard.location.hoursBehindUtc = city.hoursBehindUtc;
			}
			
			// The name is then always taken from the spinner text, even when it differs only in
			// case.
			wizard.location.name = cityName;
			// The checkbox state replaces the location's daylightSaving flag before the sun times
			// are computed from the location.
			wizard.location.daylightSaving = wizard.daylightEnabled.isChecked();
			
			// compute sun times for the location
			SunTimes sunValues = wizard.sunCalculator.computeSunTimes(wizard.location, wizard.year, wizard.day);	
			
			// Entries 1 to 12 of the sun arrays become fields S00 to S11. Each value is the
			// sunrise text followed directly by the sunset text, and the fields are joined with
			// '&'. For n = 1 that is 'S00=' plus sunrises[1] and sunsets[1].
			StringBuffer s = new StringBuffer();
			
			for(int n = 1; n < 13; n++)
			{
				Log.i("info-" + n, sunValues.shortNames[n] + ": " + sunValues.sunrises[n] + ", " + sunValues.sunsets[n]);
				
				s.append(String.format("S%02d=%s%s&", n-1,sunValues.sunrises[n],sunValues.sunsets[n]));
			}
			
			// S12 repeats the entry at index month-1 of the same arrays, so month 7 uses index 6.
			s.append("S12="+sunValues.sunrises[wizard.month-1]+sunValues.sunsets[wizard.month-1]+"&");
	
			
			// save parameters to smartlinc
			s.append("S13=" + wizard.location.name + "&");
			// S14 packs seven values, each followed by 'n': the DST flag, DST start month and day,
			// DST end month and day, and the wizard's month and day, with all months sent 0-based.
			// With DST on, March 14 to November 1, and July 4, this gives '1n2n14n10n1n6n4n'.
			s.append("S14=" + ((wizard.location.daylightSaving) ? 1 : 0) + "n");
			s.append((wizard.location.dstStartMonth - 1) + "n");
			s.append(wizard.location.dstStartDay  + "n");
			s.append((wizard.location.dstEndMonth - 1) + "n");
			s.append(wizard.location.dstEndDay  + "n");
			s.append((wizard.month - 1)+ "n");
			s.append(wizard.day + "n");
	
			// All the S fields go to the SmartLinc in a single post to /sun.htm?Post.
			manager.sendWebCommand(wizard.smartLinc, "/sun.htm?Post", s.toString());
		}
		catch (SmartLincException exception)
		{
			// Only SmartLincException is caught. It is returned so onPostExecute can report it.
			error = exception;
		}
		
		// Null when every send completed without a SmartLincException.
		return(error);
	}
}

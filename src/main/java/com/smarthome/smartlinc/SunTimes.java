package com.smarthome.smartlinc;

/**
 * Sunrise and sunset times, daylight saving flags and month names, indexed 1 to 12; index 0 is
 * empty.
 */
public final class SunTimes
{
	boolean[] daylightSaving = new boolean[13];
	int[] numbers = new int[13];
	String[] fullNames = new String[13];
	String[] shortNames = new String[13];
	String[] sunrises = new String[13];
	String[] sunsets = new String[13];
	
	public SunTimes()
	{
		// Each number equals its index, so numbers[3] is 3. Sunrises and sunsets start as
		// empty strings rather than null.
		for (int i = 0; i < 13; i++)
		{
			numbers[i] = i;
			sunrises[i] = "";
			sunsets[i] = "";
		}
		fullNames[0] = "";
		shortNames[0] = "";
		// Every month starts without daylight saving. Arrays have 13 slots so January sits at index
		// 1 with no offset.
		daylightSaving[0] = false;
		fullNames[1] = "January";
		shortNames[1] = "Jan";
		daylightSaving[1] = false;
		fullNames[2] = "February";
		shortNames[2] = "Feb";
		daylightSaving[2] = false;
		fullNames[3] = "March";
		shortNames[3] = "Mar";
		daylightSaving[3] = false;
		fullNames[4] = "April";
		shortNames[4] = "Apr";
		daylightSaving[4] = false;
		fullNames[5] = "May";
		shortNames[5] = "May";
		daylightSaving[5] = false;
		fullNames[6] = "June";
		shortNames[6] = "Jun";
		daylightSaving[6] = false;
		fullNames[7] = "July";
		shortNames[7] = "Jul";
		daylightSaving[7] = false;
		fullNames[8] = "August";
		shortNames[8] = "Aug";
		daylightSaving[8] = false;
		fullNames[9] = "September";
		shortNames[9] = "Sep";
		daylightSaving[9] = false;
		fullNames[10] = "October";
		shortNames[10] = "Oct";
		daylightSaving[10] = false;
		fullNames[11] = "November";
		shortNames[11] = "Nov";
		daylightSaving[11] = false;
		fullNames[12] = "December";
		shortNames[12] = "Dec";
		daylightSaving[12] = false;
	}
}

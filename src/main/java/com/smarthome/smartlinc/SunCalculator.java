/*
 * Computes approximate sunrise and sunset clock times for a location, and holds a fixed table of
 * US cities that getCity looks up by exact name. For each month 1 through 12, computeSunTimes
 * converts the given day of that month to a Julian day and estimates the sun's position at solar
 * noon. It then refines each event once by recomputing the sun's position at the first estimate.
 * The static helpers convert between Julian days and Julian centuries from 2451545.0 and supply
 * the solar terms that feed the hour-angle formulas. formatTime turns the resulting minute counts
 * into 12-hour strings.
 */
package com.smarthome.smartlinc;

import java.util.HashMap;
import java.util.Map;

public final class SunCalculator {
	/**
	 * Maps a city display name to its CityLocation. The constructor fills it, and each key equals
	 * the name passed to that CityLocation.
	 */
	private final Map cities = new HashMap();

	/**
	 * Julian centuries since Julian day 2451545.0: 2451545.0 gives 0, and 2488070.0 gives 1.0.
	 */
	private static double toJulianCentury(double julianDay) {
		return (julianDay - 2451545.0D) / 36525.0D;
	}

	/**
	 * Approximate UTC minute of solar noon: 720 plus 4 minutes per degree of longitude (1440
	 * minutes over 360 degrees), minus the equation of time. Longitude 90 gives about 1080 before
	 * that correction. The equationOfTime argument is the same estimate as a day fraction, because
	 * 0.5 + longitude/360 equals (720 + 4 times longitude)/1440.
	 */
	private static double solarNoonMinutes(double julianCentury, double longitude) {
		return 720.0D + 4.0D * longitude
				- equationOfTime(toJulianCentury(fromJulianCentury(julianCentury) + 0.5D + longitude / 360.0D));
	}

	/**
	 * Fills sunrises and sunsets at indexes 1 to 12 with local time strings for the given day of
	 * each month of year. Index 0 is never written.
	 */
	public static SunTimes computeSunTimes(CityLocation location, int year, int day) {
		int i2;
		SunTimes result = new SunTimes();
		double latitude = location.latitude;
		double longitude = location.longitude;
		// Latitudes within 0.2 degrees of a pole are pulled to 89.8 in size, so cos(latitude) in
		// the hour-angle denominator never reaches zero.
		if ((latitude >= -90.0D) && (latitude < -89.8D)) {
			latitude = -89.8D;
		}
		if ((latitude <= 90.0D) && (latitude > 89.8D)) {
			latitude = 89.8D;
		}
		// Months dstStartMonth through dstEndMonth get an extra 60 minutes; dstEndMonth below 13
		// keeps the indexes within the months.
		if ((location.dstStartMonth > 0) && (location.dstStartDay < location.dstEndMonth) && (location.dstEndMonth < 13))
			for (i2 = location.dstStartMonth; i2 <= location.dstEndMonth; i2++) {
				result.daylightSaving[i2] = true;
			}
		// i2 is reused as the hour offset from UTC. Because i2 is an int, values above 12 or of
		// -13 and below are replaced by 0.
		i2 = location.hoursBehindUtc;
		if ((i2 > 12) || (i2 < -12.5D)) {
			i2 = 0;
		}
		for (int i = 1; i < 13; i++) {
			int temp = year;
			int month = i;
			// January and February count as months 13 and 14 of the previous year
			if (i <= 2) {
				temp--;
				month += 12;
			}
			// For year 2000, month 1, day 1: temp is 1999 and month is 13. The integer division
			// gives century 19, and the correction is 2 - 19 + 4 = -13. The sum 2452653 + 428 + 1
			// - 13 - 1524.5 gives 2451544.5, the start of that date, which is century -0.0000137.
			double century = Math.floor(temp / 100);
			double gregorianCorrection = 2.0 - century + Math.floor(century / 4.0);
			double julianDay = Math.floor(365.25 * (temp + 4716))
					+ Math.floor(30.6001 * (month + 1)) + day
					+ gregorianCorrection - 1524.5;
			double noonCentury = toJulianCentury(julianDay);
			// localSolar is solar noon as a fraction of a day, so noonAfter is the century at
			// solar noon, where the first pass evaluates the sun.
			double localSolar = solarNoonMinutes(noonCentury, longitude) / 1440.0;
			double noonAfter = toJulianCentury(julianDay + localSolar);
			double eot = equationOfTime(noonAfter);
			// First estimate of the morning time. hourAngle is positive, so its degrees are
			// subtracted from longitude before scaling by 4 minutes per degree. The result is in
			// UTC minutes from the start of julianDay.
			double transitTime = 720.0 + (longitude - toDegrees(hourAngle(latitude, sunDeclination(noonAfter)))) * 4.0 - eot;
			// Second pass: declination and equation of time are recomputed at the first estimate's
			// moment. This gives transitAdjustedTime, the value reported for the morning.
			double transitMorning = toJulianCentury(fromJulianCentury(noonCentury) + transitTime / 1440.0);
			double eotMorning = equationOfTime(transitMorning);
			double transitAdjustedTime = 720.0 + (longitude - toDegrees(hourAngle(latitude, sunDeclination(transitMorning)))) * 4.0 - eotMorning;
			// The evening time repeats the same two passes from the same century. It uses
			// sunriseHourAngle, whose negative angle moves the time past noon, and setting is the
			// refined result.
			double sunriseSeed = toJulianCentury(julianDay);
			double sunriseMorning = toJulianCentury(julianDay + solarNoonMinutes(sunriseSeed, longitude) / 1440.0);
			double sunriseEot = equationOfTime(sunriseMorning);
			double sunriseTime = 720.0 + (longitude - toDegrees(sunriseHourAngle(latitude, sunDeclination(sunriseMorning)))) * 4.0 - sunriseEot;
			double sunriseEvening = toJulianCentury(fromJulianCentury(sunriseSeed) + sunriseTime / 1440.0);
			double sunriseEotEvening = equationOfTime(sunriseEvening);
			double setting = 720.0 + (longitude - toDegrees(sunriseHourAngle(latitude, sunDeclination(sunriseEvening)))) * 4.0 - sunriseEotEvening;
			// Local minutes are UTC minutes minus 60 times the offset, plus 60 in DST months. For
			// example, 780 with offset 7 becomes 360, shown as 6:00AM. Results at 1440 or above,
			// or below 0, make formatTime append a day of month.
			int sunriseInterval = 0;
			if (result.daylightSaving[i])
				sunriseInterval = 60;
			// sunrises gets the morning time and sunsets the evening time, both in local
			// minutes.
			result.sunrises[i] = formatTime(transitAdjustedTime - i2 * 60 + sunriseInterval, julianDay);
			result.sunsets[i] = formatTime(setting - i2 * 60 + sunriseInterval, julianDay);
		}
		return result;
	}

	/**
	 * Inverse of toJulianCentury: century 0 maps back to Julian day 2451545.0.
	 */
	private static double fromJulianCentury(double julianCentury) {
		return 36525.0D * julianCentury + 2451545.0D;
	}

	/**
	 * Returns the hour angle in radians at which the sun's zenith is 90.833 degrees. It uses cos H
	 * = cos(zenith)/(cos lat times cos decl) - tan lat times tan decl, and the result lies between
	 * 0 and pi.
	 */
	private static double hourAngle(double latitude, double declination) {
		double terms = toRadians(latitude);
		double declinationRadians = toRadians(declination);
		double cosTheta = Math.cos(toRadians(90.833000000000006D)) / (Math.cos(terms) * Math.cos(declinationRadians)) - Math.tan(terms)
				* Math.tan(declinationRadians);
		// When cosTheta is beyond 1 in size, Math.acos returns NaN. The NaN flows through the
		// arithmetic, and formatTime then prints 12:00AM, because (int) of NaN is 0.
		return Math.acos(cosTheta);
	}

	/**
	 * Returns the declination in degrees. The mean longitude plus the equation of center (a sine
	 * series in the mean anomaly) gives trueLongitude, and sin decl = sin(obliquity) times
	 * sin(trueLongitude).
	 */
	private static double sunDeclination(double julianCentury) {
		double meanObliquity = meanObliquity(julianCentury);
		double meanLongitude = meanLongitude(julianCentury);
		double meanAnomaly = meanAnomaly(julianCentury);
		double anomalyRadians = toRadians(meanAnomaly);
		double sinAnomaly = Math.sin(anomalyRadians);
		double sinDoubleAnomaly = Math.sin(2.0 * anomalyRadians);
		double sinTripleAnomaly = Math.sin(3.0 * anomalyRadians);
		double equationOfCenter = sinAnomaly * (1.914602 - (0.004817 + 1.4e-005 * julianCentury) * julianCentury)
				+ sinDoubleAnomaly * (0.019993 - 0.000101 * julianCentury) + sinTripleAnomaly * 0.000289;
		double trueLongitude = meanLongitude + equationOfCenter - 0.00569 - Math.sin(toRadians(125.04 - 1934.136 * julianCentury))
				* 0.00478;
		double sinDeclination = Math.sin(toRadians(meanObliquity)) * Math.sin(toRadians(trueLongitude));
		return toDegrees(Math.asin(sinDeclination));
	}

	/**
	 * Uses the same formula as hourAngle but returns the negated angle, so the caller's
	 * longitude-minus-angle term adds the angle's size instead.
	 */
	private static double sunriseHourAngle(double latitude, double declination) {
		double terms = toRadians(latitude);
		double declinationRadians = toRadians(declination);
		double cosTheta = Math.cos(toRadians(90.833000000000006D)) / (Math.cos(terms) * Math.cos(declinationRadians)) - Math.tan(terms)
				* Math.tan(declinationRadians);
		return -Math.acos(cosTheta);
	}

	/**
	 * Returns the equation of time in minutes. The series yields radians, which are converted to
	 * degrees and multiplied by 4 minutes per degree. y is tan squared of half the obliquity, and
	 * the eccentricity is a polynomial in the century.
	 */
	private static double equationOfTime(double julianCentury) {
		double meanObliquity = meanObliquity(julianCentury);
		double meanLongitude = meanLongitude(julianCentury);
		double eccentricity = 0.016708634 - (4.2037e-005 + 1.267e-007 * julianCentury) * julianCentury;
		double meanAnomaly = meanAnomaly(julianCentury);
		double y = Math.tan(toRadians(meanObliquity) / 2.0);
		y *= y;
		double timeAdjust = y * Math.sin(2.0 * toRadians(meanLongitude)) - 2.0 * eccentricity * Math.sin(toRadians(meanAnomaly))
				+ 4.0 * eccentricity * Math.sin(toRadians(meanAnomaly)) * y * Math.cos(2.0 * toRadians(meanLongitude))
				- 0.5 * (y * y) * Math.sin(4.0 * toRadians(meanLongitude)) - 1.25 * (eccentricity * eccentricity)
				* Math.sin(2.0 * toRadians(meanAnomaly));
		return toDegrees(timeAdjust) * 4.0;
	}

	/**
	 * Turns minutes into h:mmAM or h:mmPM, rounding up to the next minute when the leftover
	 * seconds reach 30. For example, 750 becomes hour 12 and minute 30, shown as 12:30PM. For -30
	 * the hour is -1, which wraps to 23, julianDay moves back one day, and the result is 11:30PM
	 * followed by a space and that previous day's two-digit date.
	 */
	private static String formatTime(double minutes, double julianDay) {
		String result = "";
		double timeOfDay = minutes / 60;
		int hour = (int) Math.floor(timeOfDay);
		timeOfDay = (timeOfDay - Math.floor(timeOfDay)) * 60;
		int minute = (int) Math.floor(timeOfDay);
		double localMinutes = timeOfDay - Math.floor(timeOfDay);
		int seconds = (int) Math.floor(localMinutes * 60);
		// Rounding can reach minute 60, as with 59 minutes and 45 seconds; the next check carries
		// it into the hour.
		if (seconds >= 30) {
			minute++;
		}
		if (minute >= 60) {
			minute -= 60;
			hour++;
		}
		boolean tomorrow = false;
		if (hour > 23) {
			hour -= 24;
			tomorrow = true;
			julianDay += 1;
		}
		if (hour < 0) {
			hour += 24;
			julianDay -= 1;
			tomorrow = true;
		}
		// 12-hour form: hours 13 to 23 become 1 to 11 PM, 12 stays 12 PM, and 0 becomes 12 AM.
		boolean pm = false;
		if (hour > 12) {
			hour -= 12;
			pm = true;
		}
		if (hour == 12) {
			pm = true;
		}
		if (hour == 0) {
			pm = false;
			hour = 12;
		}
		result = hour + ":";
		if (minute < 10)
			result += "0" + minute + (pm ? "PM" : "AM");
		else {
			result += minute + (pm ? "PM" : "AM");
		}
		if (tomorrow) {
			result += " ";
			// day of month from the Julian day
			double z = Math.floor(julianDay + 0.5);
			double f = julianDay + 0.5 - z;
			double a;
			if (z < 2299161.0) {
				a = z;
			} else {
				double alpha = Math.floor((z - 1867216.25) / 36524.25);
				a = z + 1.0 + alpha - Math.floor(alpha / 4.0);
			}
			double b = a + 1524.0;
			double c = Math.floor((b - 122.1) / 365.25);
			double d = Math.floor(365.25 * c);
			double e = Math.floor((b - d) / 30.6001);
			int day = (int) (b - d - Math.floor(30.6001 * e) + f);
			if (day < 10) {
				result += "0";
			}
			result += day;
		}

		return result;
	}

	/**
	 * Mean obliquity in degrees: 23 degrees plus (26 plus a cubic in seconds)/60, divided by 60,
	 * plus 0.00256 times cos(omega). At century 0 this is about 23.4393 - 0.0015, or 23.438.
	 */
	private static double meanObliquity(double julianCentury) {
		double seconds = 21.448 - julianCentury
				* (46.814999999999998D + julianCentury
						* (0.00059000000000000003D - 0.001813D * julianCentury));
		double epsilon0 = 23.0 + (26.0 + seconds / 60.0) / 60.0;
		double omega = 125.04 - 1934.136 * julianCentury;
		return epsilon0 + 0.00256 * Math.cos(toRadians(omega));
	}

	/**
	 * Mean longitude in degrees, reduced by the loops into 0 to 360. Century 0 gives 280.46646
	 * unchanged.
	 */
	private static double meanLongitude(double julianCentury) {
		double meanLongitude = 280.46646 + julianCentury
				* (36000.769829999997D + 0.0003032 * julianCentury);
		while (meanLongitude > 360.0) {
			meanLongitude -= 360.0;
		}
		while (meanLongitude < 0.0) {
			meanLongitude += 360.0;
		}
		return meanLongitude;
	}

	/**
	 * Left unreduced, because callers only take sines of it.
	 */
	private static double meanAnomaly(double julianCentury) {
		return 357.52910999999999D + julianCentury
				* (35999.050289999999D - 0.00015369999999999999D * julianCentury);
	}

	private static double toDegrees(double radians) {
		return 180.0D * radians / 3.141592653589793D;
	}

	private static double toRadians(double degrees) {
		return 3.141592653589793D * degrees / 180.0D;
	}

	/**
	 * Exact, case-sensitive key lookup, such as "Boston, MA". Any other string, null included,
	 * returns null.
	 */
	public final CityLocation getCity(String city)	{	
	  	if (this.cities.containsKey(city))
	  		return (CityLocation)this.cities.get(city);
	  	else 
	  		return null;
	  	}

	public SunCalculator() {
		if (this.cities.size() == 0) {
			this.cities.clear();
			this.cities.put("Albuquerque, NM", new CityLocation("Albuquerque, NM",
					35.0833F, 106.65F, 7));
			this.cities.put("Anchorage, AK", new CityLocation("Anchorage, AK", 61.217F,
					149.9F, 9));
			this.cities.put("Atlanta, GA", new CityLocation("Atlanta, GA", 33.733F,
					84.383F, 5));
			this.cities.put("Austin, TX", new CityLocation("Austin, TX", 30.283F,
					97.733F, 6));

			this.cities.put("Birmingham, AL", new CityLocation("Birmingham, AL",
					33.521F, 86.802499999999995F, 6));
			this.cities.put("Bismarck, ND", new CityLocation("Bismarck, ND", 46.817F,
					100.783F, 6));
			this.cities.put("Boston, MA", new CityLocation("Boston, MA", 42.35F,
					71.049999999999997F, 5));
			this.cities.put("Boulder, CO", new CityLocation("Boulder, CO", 40.125F,
					105.23699999999999F, 7));
			this.cities.put("Chicago, IL", new CityLocation("Chicago, IL", 41.850000000000001F,
					87.650000000000005F, 6));

			this.cities.put("Dallas, TX", new CityLocation("Dallas, TX", 32.460000000000001F,
					96.469999999999999F, 6));
			this.cities.put("Denver, CO", new CityLocation("Denver, CO", 39.732999999999997F,
					104.983F, 7));
			this.cities.put("Detroit, MI", new CityLocation("Detroit, MI", 42.332999999999998F,
					83.049999999999997F, 5));
			this.cities.put("Honolulu, HI", new CityLocation("Honolulu, HI", 21.300000000000001F,
					157.84999999999999F, 10));
			this.cities.put("Houston, TX", new CityLocation("Houston, TX", 29.75F,
					95.349999999999994F, 6));

			this.cities.put("Indianapolis, IN", new CityLocation("Indianapolis, IN",
					39.767000000000003F, 86.150000000000006F, 5));
			this.cities.put("Jackson, MS", new CityLocation("Jackson, MS", 32.283000000000001F,
					90.183000000000007F, 6));
			this.cities.put("Kansas City, MO", new CityLocation("Kansas City, MO",
					39.082999999999998F, 94.566999999999993F, 6));
			this.cities.put("Los Angeles, CA", new CityLocation("Los Angeles, CA",
					34.049999999999997F, 118.23299999999999F, 8));
			this.cities.put("Menomonee Falls, WI", new CityLocation("Menomonee Falls, WI",
					43.109999999999999F, 88.099999999999994F, 6));

			this.cities.put("Miami, FL", new CityLocation("Miami, FL", 25.766999999999999F,
					80.183000000000007F, 5));
			this.cities.put("Minneapolis, MN", new CityLocation("Minneapolis, MN",
					44.966999999999999F, 93.25F, 6));
			this.cities.put("New Orleans, LA", new CityLocation("New Orleans, LA",
					29.949999999999999F, 90.066999999999993F, 6));
			this.cities.put("New York City, NY", new CityLocation("New York City, NY",
					40.716700000000003F, 74.016700000000000F, 5));
			this.cities.put("Oklahoma City, OK", new CityLocation("Oklahoma City, OK",
					35.482999999999997F, 97.533000000000001F, 6));

			this.cities.put("Philadelphia, PA", new CityLocation("Philadelphia, PA",
					39.950000000000003F, 75.150000000000006F, 5));
			this.cities.put("Phoenix, AZ", new CityLocation("Phoenix, AZ", 33.432999999999999F,
					112.06699999999999F, 7));
			this.cities.put("Pittsburgh, PA", new CityLocation("Pittsburgh, PA",
					40.432999999999999F, 79.983300000000000F, 5));
			this.cities.put("Portland, ME", new CityLocation("Portland, ME", 43.665999999999997F,
					70.283000000000001F, 5));
			this.cities.put("Portland, OR", new CityLocation("Portland, OR", 45.517000000000003F,
					122.65000000000001F, 8));

			this.cities.put("Raleigh, NC", new CityLocation("Raleigh, NC", 35.783000000000001F,
					78.650000000000006F, 5));
			this.cities.put("Richmond, VA", new CityLocation("Richmond, VA",
					37.566700000000004F, 77.450000000000003F, 5));
			this.cities.put("Saint Louis, MO", new CityLocation("Saint Louis, MO",
					38.616700000000002F, 90.183300000000003F, 6));
			this.cities.put("San Antonio, TX", new CityLocation("San Antonio, TX",
					29.530000000000001F, 98.469999999999999F, 6));
			this.cities.put("San Diego, CA", new CityLocation("San Diego, CA",
					32.766700000000000F, 117.2167F, 8));

			this.cities.put("San Francisco, CA", new CityLocation("San Francisco, CA",
					37.766700000000000F, 122.4167F, 8));
			this.cities.put("Seattle, WA", new CityLocation("Seattle, WA", 47.600000000000001F,
					122.31699999999999F, 8));
			this.cities.put("Washington DC", new CityLocation("Washington DC",
					38.883299999999998F, 77.033299999999997F, 5));
		}
	}
}

package com.smarthome.smartlinc;

/**
 * A city's coordinates, time zone and daylight saving dates. New instances start with daylight
 * saving on, from month 3 day 14 to month 1 day 11. Offsets and scales start at 0.
 */
public final class CityLocation {
	public String name;
	public int hoursBehindUtc;
	public int dstStartDay;
	public int dstEndMonth;
	public int dstStartMonth;
	public boolean daylightSaving;
	public float latitude;
	public float longitude;
	public float offsetX;
	public float offsetY;
	public float scaleX;
	public float scaleY;
	public int dstEndDay;

	public CityLocation(String name, float latitude, float longitude, int hoursBehindUtc) {
		this.dstStartDay = 14;
		this.dstStartMonth = 3;
		this.dstEndDay = 11;
		this.dstEndMonth = 1;
		this.scaleY = 0.0F;
		this.scaleX = 0.0F;
		this.offsetY = 0.0F;
		this.offsetX = 0.0F;
		this.daylightSaving = true;
		this.name = name;
		this.longitude = longitude;
		this.latitude = latitude;
		this.hoursBehindUtc = hoursBehindUtc;
	}
}

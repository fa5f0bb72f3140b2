/*
 * Data for one list row, such as a scene or the thermostat and Add rows that RoomActivity builds
 * with negative types: a name, a type, an address, on and off times, and an int of flags whose
 * bits TimerFlag defines. The flag methods test, set and clear those bits, and each of the two
 * times has a set bit and a sun bit. Parcelling writes only the name, type, flags, address, times,
 * description and extra.
 */
package com.smarthome.smartlinc;

import android.os.Parcel;
import android.os.Parcelable;

public class Scene implements Parcelable {
	/**
	 * Raw Parcelable.Creator; it has to read the fields back in the order writeToParcel writes
	 * them.
	 */
	public static final Parcelable.Creator CREATOR = new SceneCreator();

	public Scene () {
		// Default values: name "scene", type 1, flags 1.
		this("scene", 1, 1);
	}
	
	public Scene (String iName, int type, int flags) {
		this.name = iName;
		this.type = type;
		this.flags = flags;
	}

	String name;
	String address = "";
	String onTime = "00:00";
	String offTime = "00:00";
	String description = "";
	String extra = "";
	private int lastLevel = -1;
	long timestamp = 0;
	boolean enabled = false;
	/**
	 * RoomActivity stores the temperature text here for the thermostat row.
	 */
	String thermostatId = "";
	/**
	 * Display state of a room row: the on-level text and whether a status read is pending.
	 */
	String status = "";
	boolean updating = false;
	
	int type;
	private boolean modified;
	int flags;
	
	public final String getName() {
		return name;
	}

	public final String getAddress() {
		return address;
	}
	
	public final String getOnTime() {
		return onTime;
	}

	public final String getOffTime() {
		return offTime;
	}
	
	public final String getDescription() {
		return description;
	}
	
	public final String getExtra() {
		return extra;
	}
	
	public final int getType() {
		return type;
	}
	
	public final int getFlags() {
		return flags;
	}
	
	public final boolean isOnTimeUnset () {
		// A zero OnTime bit means no on time is set, so isOnTimeOnly and isOnSunTime are both
		// false.
		return ((flags & TimerFlag.OnTime.getValue()) == 0);
	}

	public final void clearOnTime () {
		// XOR with 0x7fffffff flips the low 31 bits of the flag value, so for a flag in those bits
		// the AND clears it, keeps the other low 31 bits and also clears bit 31.
		flags &= TimerFlag.OnTime.getValue() ^ 0x7fffffff;
	}
	
	public final boolean isOnTimeOnly () {
		// The on time is set and the sun bit is clear; isOnSunTime is the same test with the sun
		// bit set, so at most one of the two is true.
		return (!isOnTimeUnset() && ((flags & TimerFlag.OnSun.getValue()) == 0));
	}
	
	public final void setOnTimeOnly () {
		flags |= TimerFlag.OnTime.getValue();
		// Sets the time bit first, then clears the sun bit with the same mask as clearOnTime.
		flags &= TimerFlag.OnSun.getValue() ^ 0x7fffffff;
	}

	public final boolean isOnSunTime () {
		return (!isOnTimeUnset() && ((flags & TimerFlag.OnSun.getValue()) != 0));
	}

	public final void setOnTimeAndSun () {
		flags |= TimerFlag.OnTime.getValue();
		flags |= TimerFlag.OnSun.getValue();
	}

	public final boolean isOffTimeUnset () {
		return ((flags & TimerFlag.OffTime.getValue()) == 0);
	}
	
	public final void clearOffTime () {
		flags &= TimerFlag.OffTime.getValue() ^ 0x7fffffff;
	}
	
	public final boolean isOffTimeOnly () {
		return (!isOffTimeUnset() && ((flags & TimerFlag.OffSun.getValue()) == 0));
	}
	
	public final void setOffTimeOnly () {
		flags |= TimerFlag.OffTime.getValue();
		flags &= TimerFlag.OffSun.getValue() ^ 0x7fffffff;
	}

	public final boolean isOffSunTime () {
		return (!isOffTimeUnset() && ((flags & TimerFlag.OffSun.getValue()) != 0));
	}
	
	public final void setOffTimeAndSun () {
		flags |= TimerFlag.OffTime.getValue();
		flags |= TimerFlag.OffSun.getValue();
	}
	
	public final void markModified () {
		this.modified = true;
	}

	public final void setFlags (int flags) {
		this.flags = flags;
	}
	
	public final void setName (String iName) {
		name = iName;
	}
	
	public final void setOnTime (String iTime) {
		onTime = iTime;
	}
	
	public final void setOffTime (String iTime) {
		offTime = iTime;
	}
	
	public final void setAddress (String iAddr) {
		address = iAddr;
	}
	
	public final void setExtra (String iExtra) {
		extra = iExtra;
	}
	
	public final void setDescription (String iDescription) {
		description = iDescription;
	}
	
	public final boolean isOn () {
		return ((flags & TimerFlag.On.getValue()) != 0);
	}
	
	public final boolean isOff () {
		return ((flags & TimerFlag.Off.getValue()) != 0);
	}
	
	public final boolean isBright () {
		return ((flags & TimerFlag.Bright.getValue()) != 0);
	}
	
	public final boolean isDim () {
		return ((flags & TimerFlag.Dim.getValue()) != 0);
	}
	
	public final boolean isCustomOn () {
		return ((flags & TimerFlag.CustomOn.getValue()) != 0);
	}
	
	public final boolean isCustomOff () {
		return ((flags & TimerFlag.CustomOff.getValue()) != 0);
	}
	
	public final boolean isIncremental () {
		return ((flags & TimerFlag.Incremental.getValue()) != 0);
	}
	
	public final boolean isCheckStatus () {
		return ((flags & TimerFlag.CheckStatus.getValue()) != 0);
	}
	
	public final boolean hasFlag (TimerFlag flag) {
		int value = flag.getValue();
		// Every bit of the flag must be set, so a flag whose value is 0 always matches.
		return ((flags & value) == value);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int parcelableFlags) {
		// Written in this order: name, type, flags, address, onTime, offTime, description, extra.
		// lastLevel, timestamp, enabled, thermostatId, status, updating and modified are not
		// written.
		dest.writeString(name);
		dest.writeInt(type);
		dest.writeInt(flags);
		dest.writeString(address);
		dest.writeString(onTime);
		dest.writeString(offTime);
		dest.writeString(description);
		dest.writeString(extra);
	}
}

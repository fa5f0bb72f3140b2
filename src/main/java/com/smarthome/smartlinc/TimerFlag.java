/*
 * Timer option bits, each a distinct power of two from 1 to 1048576, so several can be OR-ed into
 * one int mask. Unknown is 0 and sets no bit.
 */
package com.smarthome.smartlinc;

public enum TimerFlag
{
	On(1),
	CustomOn(2),
	Off(4),
	CustomOff(8),
	Bright(16),
	Dim(32),
	Incremental(64),
	CheckStatus(128),
	OnAmPm(256),
	OnTime(512),
	OnSun(1024),
	OffAmPm(2048),
	OffTime(4096),
	OffSun(8192),
	//days of week
	Monday(16384),
	Tuesday(32768),
	Wednesday(65536),
	Thursday(131072),
	Friday(262144),
	Saturday(524288),
	Sunday(1048576),
	Unknown(0);

	private final int value;

	private TimerFlag(int value) {
		this.value = value;
	}

	public final int getValue() {
		return value;
	}	

}

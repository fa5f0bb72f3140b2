/*
 * Abstract base that pairs a public byte array with a public int length for subclasses to fill.
 */
package com.smarthome.smartlinc;

abstract class Frame
{
	public byte[] data;
	public int length;
}

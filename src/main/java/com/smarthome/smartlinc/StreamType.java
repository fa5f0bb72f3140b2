/*
 * Plain enum of three stream kinds with no fields or behaviour.
 */
package com.smarthome.smartlinc;

public enum StreamType
{
	Html,
	Jpeg,
	Mjpeg;
}

/*
 * Receives the ConnectionInfo that ConnectionInfoTask hands back when its background fetch
 * finishes.
 */
package com.smarthome.smartlinc;

public abstract interface ConnectionInfoCallback {
	public abstract void onConnectionInfo(ConnectionInfo info);
}

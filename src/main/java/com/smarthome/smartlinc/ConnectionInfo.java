/*
 * Holds how to reach one hub: id, name, local host and port, hub login, remote host and port,
 * account login and setup flags. setAddress splits a "host:port" text into host and port. The
 * object travels between components as a Parcelable through CREATOR, and the reader must match the
 * field order of writeToParcel.
 */
package com.smarthome.smartlinc;

import android.os.Parcel;
import android.os.Parcelable;

public class ConnectionInfo implements Parcelable {
	String insteonId;
	String displayName;
	String host;
	int port;
	String hubUsername;
	String hubPassword;	
	String token;
	String remoteHost;
	String accountUsername;
	String accountPassword;
	int remotePort;
	boolean manualSetup;
	boolean hasRooms;
	boolean passwordProtected;
	boolean loginSaved;
	boolean useLocalAddress;
	ErrorCode connectResult;
	
	public ConnectionInfo() {
		this.insteonId = "";
		this.displayName = "";
		this.host = "";
		this.hubUsername = "";
		this.hubPassword = "";
		this.token = null;
		this.remoteHost = "";
		this.accountUsername = "";
		this.accountPassword = "";
		this.port = 80;
		this.remotePort = 80;
		this.manualSetup = false;
		this.hasRooms = false;
		this.passwordProtected = false;
		this.loginSaved = false;
		this.useLocalAddress = false;
		this.connectResult = ErrorCode.None;
	}
	
	public final void setAddress(String insteonId, String address) {
		this.insteonId = insteonId;
			
		// The split is at the last colon, so "hub:8080" gives host "hub" and port 8080. A text
		// with no colon, or one with the colon at index 0, becomes the host as a whole with port
		// 80.
		int pos = address.lastIndexOf(':');			
		if(pos > 0) {
			this.host = address.substring(0, pos);
			
			try {
				// A non-numeric port such as "hub:abc" still sets the host to "hub" but keeps the
				// port value that was there before.
				this.port = Integer.parseInt(address.substring(pos + 1));
			}
			catch(Exception e) {
				//Just ignore...
			}
		}
		else {
			this.host = address;
			this.port = 80;
		}
		
		// Every call sets useLocalAddress to true, whatever the form of the address.
		this.useLocalAddress = true;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * This write order is the parcel format, and the reader must follow it exactly. Booleans go as
	 * 1 or 0. token and connectResult are not written.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(insteonId);
		dest.writeString(displayName);
		dest.writeString(host);
		dest.writeInt(port);
		dest.writeString(hubUsername);
		dest.writeString(hubPassword);
		dest.writeString(remoteHost);
		dest.writeInt(remotePort);
		dest.writeString(accountUsername);
		dest.writeString(accountPassword);
		dest.writeInt(manualSetup ? 1 : 0);
		dest.writeInt(hasRooms ? 1 : 0);
		dest.writeInt(passwordProtected ? 1 : 0);
		dest.writeInt(loginSaved ? 1 : 0);		
		dest.writeInt(useLocalAddress ? 1 : 0);
	}
	
	public static final Parcelable.Creator CREATOR = new ConnectionInfoCreator();	
}

/*
 * Rebuilds a ConnectionInfo from a Parcel by reading its fields one by one in a fixed order.
 */
package com.smarthome.smartlinc;

import android.os.Parcel;

final class ConnectionInfoCreator
    implements android.os.Parcelable.Creator
{

    ConnectionInfoCreator()
    {
    }

    /**
     * Strings and ints are read in exactly the order the writer must have used, and any mismatch
     * shifts every later field; token and connectResult are not restored here.
     */
    public final Object createFromParcel(Parcel in) {
        ConnectionInfo info = new ConnectionInfo();
        info.insteonId = in.readString();
        info.displayName = in.readString();
        info.host = in.readString();
        info.port = in.readInt();
        info.hubUsername = in.readString();
        info.hubPassword = in.readString();
        info.remoteHost = in.readString();
        info.remotePort = in.readInt();
        info.accountUsername = in.readString();
        info.accountPassword = in.readString();
        // Each boolean travels as an int: any value above zero reads as true, zero or negative
        // reads as false.
        info.manualSetup = in.readInt()>0 ? true: false;
        info.hasRooms = in.readInt()>0 ? true: false;
        info.passwordProtected = in.readInt()>0 ? true: false;
        info.loginSaved = in.readInt()>0 ? true: false;
        info.useLocalAddress = in.readInt()>0 ? true: false;
        return info;
    }

    public final ConnectionInfo[] newArray( int size ) {
        return new ConnectionInfo[ size ];
    }
}

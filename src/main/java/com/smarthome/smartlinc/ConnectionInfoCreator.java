package com.smarthome.smartlinc;

import android.os.Parcel;

final class ConnectionInfoCreator
    implements android.os.Parcelable.Creator
{

    ConnectionInfoCreator()
    {
    }

    /**
     * Fields are read by position, so this order must match the write order. Booleans arrive as
     * ints, and any value above 0 means true.
     */
    public final Object createFromParcel(Parcel in) {
        ConnectionInfo s = new ConnectionInfo();
        s.insteonId = in.readString();
        s.displayName = in.readString();
        s.host = in.readString();
        s.port = in.readInt();
        s.hubUsername = in.readString();
        s.hubPassword = in.readString();
        s.remoteHost = in.readString();
        s.remotePort = in.readInt();
        s.accountUsername = in.readString();
        s.accountPassword = in.readString();
        s.manualSetup = in.readInt()>0 ? true: false;
        s.hasRooms = in.readInt()>0 ? true: false;
        s.passwordProtected = in.readInt()>0 ? true: false;
        s.loginSaved = in.readInt()>0 ? true: false;
        s.useLocalAddress = in.readInt()>0 ? true: false;
        return s;
    }

    public final ConnectionInfo[] newArray( int size ) {
        return new ConnectionInfo[ size ];
    }
}

/*
 * Rebuilds a Scene from a Parcel by reading its fields in a fixed order, and makes typed Scene
 * arrays for Android's Parcelable machinery.
 */
package com.smarthome.smartlinc;

import android.os.Parcel;
import android.os.Parcelable;

 final class SceneCreator
    implements Parcelable.Creator
{
    public final Object createFromParcel(Parcel p)
    {
        Scene scene = new Scene();
        // Parcel values are positional, so this read order must match the order the fields were
        // written.
        scene.name = p.readString();
        scene.type = p.readInt();
        scene.flags = p.readInt();
        scene.address = p.readString();
        scene.onTime = p.readString();
        scene.offTime = p.readString();
        scene.description = p.readString();
        scene.extra = p.readString();
        return scene;
    }
    
    public final Object[] newArray(int size)
    {
        return new Scene[size];
    }
}

package com.smarthome.smartlinc;

/**
 * connect gets the bitmap and the account type already encoded as strings.
 */
public interface VideoSource {

    void stop();

    void configure(String macAddress, String encodedBitmap, String encodedAccountType, BitmapListener bitmapListener);

    void start();

    StreamType getStreamType();

}

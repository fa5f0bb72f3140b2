package com.smarthome.smartlinc;

/**
 * A webcam frame source. configure gets the URL and the login as plain strings.
 */
public interface VideoSource {

    void stop();

    void configure(String url, String username, String password, BitmapListener frameListener);

    void start();

    StreamType getStreamType();

}

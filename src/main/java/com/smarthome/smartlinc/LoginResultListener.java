/*
 * Handles the result of the webcam login dialog. On success it stores the credentials on the
 * activity and then either starts a new WebcamLoadTask or, when reloadSource is false, restarts
 * the existing connection. On failure it hides the progress, image and HTML views and shows only
 * the error message.
 */
package com.smarthome.smartlinc;

import android.view.View;

final class LoginResultListener implements LoginCallback
{
    final RoomActivity activity;
    /**
     * Chooses between reloading the webcam source and restarting the current connection after a
     * successful login.
     */
    boolean reloadSource;
    
    public LoginResultListener(RoomActivity activity)
    {
        this.activity = activity;
        reloadSource = true;
    }
    
    public final void onLoginResult(boolean isOk, String username, String password, boolean showSaveOption, boolean saveLogin)
    {
        if (isOk) {
            // Keep the credentials for the webcam's HTTP Basic Auth
            activity.webcamUser = username;
            activity.webcamPassword = password;
    
            // The constructor leaves reloadSource true, so success starts a WebcamLoadTask.
            if (reloadSource) {
                activity.webcamLoadTask = new WebcamLoadTask(activity);
                activity.webcamLoadTask.execute(new String[1]);            
            } else {
                if (activity.connection != null) {
                    // HTML streams play in the WebView, and other stream types are drawn frame by
                    // frame through VideoStreamTask. Nothing restarts when there is no connection.
                    if (activity.connection.getStreamType() == StreamType.Html) {
                        activity.webcamHtml.loadUrl(activity.webcamUrl);
                    } else {
                        activity.videoStreamTask = new VideoStreamTask(activity);
                        activity.videoStreamTask.execute(new String[1]);            
                    }
                }
            }
        } else {
            // On login error, just show warning icon. Skip the error view.
        	this.activity.webcamProgress.setVisibility(View.GONE);
        	this.activity.webcamImage.setVisibility(View.GONE);
        	this.activity.webcamHtml.setVisibility(View.GONE);
        	this.activity.webcamErrorMsg.setVisibility(View.VISIBLE);
        }
    }
}

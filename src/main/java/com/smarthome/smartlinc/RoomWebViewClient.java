package com.smarthome.smartlinc;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the webcam page in the activity's WebView and answers its HTTP auth challenges.
 */
final class RoomWebViewClient extends WebViewClient
{
    final RoomActivity activity;
    
    RoomWebViewClient(RoomActivity activity)
    {
        this.activity = activity;
    }
    
    /* The video session will need the username/password saved here
     * to complete a request for HTTP Basic Auth protected content. 
     */
    public final void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm)
    {
        // If we already have login to the app, then proceed with that.
        // Test for valid login because user may cancel login.
        if (activity.webcamUser.length() > 0 && activity.webcamPassword.length() > 0) { // valid login
            handler.proceed(activity.webcamUser, activity.webcamPassword);            
        } else {
            // LoginResultListener restarts video
            (new LoginDialog(
                activity,
                R.string.loginMessageWebcam, 
                false,
                activity.webcamUser,                    
                null,
                new LoginResultListener(activity)
                )).show();
        }
    }
    
    public final void onPageFinished(WebView view, String url)
    {
        super.onPageFinished(view, url);
        // Once the page has loaded, only the web view stays visible.
        activity.webcamProgress.setVisibility(View.GONE);
        activity.webcamImage.setVisibility(View.GONE);
        activity.webcamHtml.setVisibility(View.VISIBLE);
    }
    
    public final void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        super.onPageStarted(view, url, favicon);
    }

    public final boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        // Links load inside this WebView; returning true marks the navigation as handled here.
        view.loadUrl(url);
        return true;
    }
}

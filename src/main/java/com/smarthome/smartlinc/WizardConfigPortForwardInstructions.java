/*
 * Shows the bundled Manual_UPNP.htm page in a WebView that fills the screen, with an up arrow in
 * the action bar.
 */
package com.smarthome.smartlinc;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WizardConfigPortForwardInstructions extends ChildActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.c();

		WebView wv = new WebView(this);

		setContentView(wv);

		// Initial scale 1, together with overview mode and a wide viewport, opens the page zoomed
		// out to the screen width.
		wv.setInitialScale(1);
		wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		wv.setScrollbarFadingEnabled(false);

		WebSettings settings = wv.getSettings();
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		wv.loadUrl("file:///android_asset/Manual_UPNP.htm");

		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
}

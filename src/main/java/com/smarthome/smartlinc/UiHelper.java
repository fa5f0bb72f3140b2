/*
 * Static screen helpers: they turn error codes into localized messages, pin an activity to its
 * current orientation, and build EditText filter arrays from the no-space, alphanumeric and MAC
 * address filters.
 */
package com.smarthome.smartlinc;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.text.InputFilter;

public final class UiHelper {
	
    public static String getErrorDetail(final Context context, final SmartLincException ex) {
		final String message = getErrorString(context, ex.getErrorType());		
		// An empty string from getErrorString means the code has no mapped resource, so the
		// exception's own text is shown.
		return (message.length() == 0) ? ex.getMessageText() : message;
    }
    
	public static String getErrorString(final Context context, final ErrorCode errorCode) {
		switch (errorCode) {
		case Unknown:
			return context.getString(R.string.errUnknown);
		case NoAccountFound:
			return context.getString(R.string.errNoConnectionInfo);
		case NoConnectivity:
		case UnknownHost:
			return context.getString(R.string.errConnectivity);
		case Timeout:
		case NoResponse:
			return context.getString(R.string.errConnectionTimedOut);
		case NoSmartLinc:
			return context.getString(R.string.errCantFindSmartLinc);
		}
		// Codes not listed in the switch reach this empty string.
		return "";
	}

	public static void setOrientationFromConfig(final Activity activity) {
		final Configuration config = activity.getResources().getConfiguration();		
		// Requesting the current orientation keeps the screen from rotating later; any other
		// value, such as undefined, leaves the requested orientation as it was.
		switch (config.orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		}		
	}
    
    /**
     * Each call builds a new array and filter, ready to pass to setFilters.
     */
    public static InputFilter[] createNoSpaceFilters() {
        return new InputFilter[] { new NoSpaceInputFilter() };
    }
    
    public static InputFilter[] createAlphanumericFilters() {
        return new InputFilter[] { new AlphanumericInputFilter() };
    }
    
    public static InputFilter[] createMacAddressFilters() {
        return new InputFilter[] { new MacAddressInputFilter() };
    }
    
}

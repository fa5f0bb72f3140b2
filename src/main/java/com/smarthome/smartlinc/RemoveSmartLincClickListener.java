/*
 * Confirm handler: it dismisses the dialog, logs an analytics event, removes the activity's
 * SmartLinc from the shared manager by id, then finishes the activity.
 */
package com.smarthome.smartlinc;

import android.content.DialogInterface;
import com.flurry.android.FlurryAgent;

final class RemoveSmartLincClickListener implements DialogInterface.OnClickListener
{
	final SmartLincInfoActivity activity;
	
	RemoveSmartLincClickListener(SmartLincInfoActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		FlurryAgent.logEvent("SmartLinc Details - Remove SmartLinc");
		SmartLincApplication.getManager().removeSmartLinc(activity.smartLincId);
		activity.finish();
	}
}

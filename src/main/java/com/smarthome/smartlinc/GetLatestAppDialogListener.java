/*
 * Button handler for the incompatible-controller dialog that opens a fixed web page through an
 * ACTION_VIEW intent, leaving the choice of app to the system.
 */
package com.smarthome.smartlinc;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class GetLatestAppDialogListener implements DialogInterface.OnClickListener
{
    final SearchSmartLincTask task;

    GetLatestAppDialogListener(SearchSmartLincTask searchsmartlinctask)
    {
        task = searchsmartlinctask;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://homehub.example/hardware-issue1-android.html"));
        // The intent is started from the search task's activity, since the listener has no context
        // of its own; the dialog itself is not dismissed here.
        task.activity.startActivity(intent);
    }
}

/*
 * Quit button of the incompatible-controller dialog, which returns to the main screen.
 */
package com.smarthome.smartlinc;

import android.content.DialogInterface;
import android.content.Intent;

final class QuitDialogListener implements DialogInterface.OnClickListener
{
    final SearchSmartLincTask task;

    QuitDialogListener(SearchSmartLincTask searchsmartlinctask)
    {
        task = searchsmartlinctask;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        Intent intent = new Intent(task.activity, MainActivity.class);
        // 0x4000000 is FLAG_ACTIVITY_CLEAR_TOP, so if MainActivity is already in the task the
        // screens above it are closed rather than a new copy being stacked on top.
        intent.setFlags(0x4000000);
        task.activity.startActivity(intent);
    }
}

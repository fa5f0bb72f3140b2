/*
 * Click handler that opens the multi-device un-link screen, passing along the controller id, the
 * scene group and the expected status id as extras.
 */
package com.smarthome.smartlinc;

import android.content.Intent;
import android.view.View;

final class MultiUnlinkClickListener implements View.OnClickListener
{

    final WizardConfigSceneUnlink activity;

    MultiUnlinkClickListener(WizardConfigSceneUnlink activity)
    {
        this.activity = activity;
    }

    public final void onClick(View view)
    {
        Intent intent = new Intent(activity, WizardConfigSceneMultiUnlink.class);
        intent.putExtra("sliid", activity.smartLinc.getInsteonId());
        intent.putExtra("group", activity.group);
        intent.putExtra("statusid", activity.statusId);
        // Request code 0; the new screen's result comes back to this activity.
        activity.startActivityForResult(intent, 0);
    }
}

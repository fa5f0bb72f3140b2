/*
 * Opens the import screen for the wizard's current ConnectionInfo with registration requested, and
 * waits for its result under request code 0.
 */
package com.smarthome.smartlinc;

import android.content.Intent;
import android.view.View;

final class ImportLaunchClickListener implements View.OnClickListener {
    final WizardFoundConfigured wizard;

    ImportLaunchClickListener(WizardFoundConfigured wizard)
    {
        this.wizard = wizard;
    }

    public final void onClick(View view)
    {
        Intent localIntent = new Intent(this.wizard, WizardImportSmartLinc.class);
        localIntent.putExtra("connectInfo", this.wizard.info);
        localIntent.putExtra("regAcct", true);
        this.wizard.startActivityForResult(localIntent, 0);
    }
}

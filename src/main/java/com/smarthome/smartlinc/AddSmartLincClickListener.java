/*
 * Handles a tap on the add button by creating a fresh RegisterTask, storing it on the wizard and
 * starting it.
 */
package com.smarthome.smartlinc;

import android.view.View;

final class AddSmartLincClickListener implements View.OnClickListener
{
    final WizardShowSmartLinc wizard;

    AddSmartLincClickListener(WizardShowSmartLinc wizard)
    {
        this.wizard = wizard;
    }

    public final void onClick(View view)
    {
        this.wizard.registerTask = new RegisterTask(this.wizard);
        this.wizard.registerTask.execute(new Void[1]);
    }
}

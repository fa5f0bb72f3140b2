package com.smarthome.smartlinc;

import android.view.View;

final class ResetAndFinishClickListener implements View.OnClickListener
{
    final WizardFoundNotConfigured wizard;

    ResetAndFinishClickListener(WizardFoundNotConfigured wizard)
    {
        this.wizard = wizard;
    }

    /**
     * The wizard result is set to 1 before finishing, so it is in place when the wizard closes.
     */
    public final void onClick(View view)
    {
        ((SmartLincApplication)this.wizard.getApplication()).setWizardResult(1);
        this.wizard.finish();
    }
}

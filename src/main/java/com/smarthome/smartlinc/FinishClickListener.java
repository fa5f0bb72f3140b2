package com.smarthome.smartlinc;

import android.view.View;

final class FinishClickListener implements View.OnClickListener
{
    final WizardFoundConfigured wizard;

    FinishClickListener(WizardFoundConfigured paramWizard)
    {
        this.wizard = paramWizard;
    }

    public final void onClick(View paramView)
    {
        // Closes the wizard; nothing is imported or saved here.
        this.wizard.finish();
    }
}

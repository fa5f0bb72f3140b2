package com.smarthome.smartlinc;

import android.view.View;

final class CloseClickListener implements View.OnClickListener
{
    final WizardShowSmartLinc wizard;

    CloseClickListener(WizardShowSmartLinc paramWizard)
    {
        this.wizard = paramWizard;
    }

    public final void onClick(View paramView)
    {
        // Closes the details screen without registering.
        this.wizard.finish();
    }
}

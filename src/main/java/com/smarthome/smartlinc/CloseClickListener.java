/*
 * Closes the show-SmartLinc wizard screen when the attached view is tapped, with no other state
 * change.
 */
package com.smarthome.smartlinc;

import android.view.View;

final class CloseClickListener implements View.OnClickListener
{
    final WizardShowSmartLinc wizard;

    CloseClickListener(WizardShowSmartLinc wizard)
    {
        this.wizard = wizard;
    }

    public final void onClick(View view)
    {
        this.wizard.finish();
    }
}

/*
 * Finishes the found-configured wizard screen when the attached view is tapped; no result is set
 * first.
 */
package com.smarthome.smartlinc;

import android.view.View;

final class FinishClickListener implements View.OnClickListener
{
    final WizardFoundConfigured wizard;

    FinishClickListener(WizardFoundConfigured wizard)
    {
        this.wizard = wizard;
    }

    public final void onClick(View view)
    {
        this.wizard.finish();
    }
}

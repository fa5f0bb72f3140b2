/*
 * Checks that the two password fields hold the same text before starting controller discovery; a
 * mismatch only shows an error dialog.
 */
package com.smarthome.smartlinc;

import android.view.View;

final class PasswordConfirmClickListener implements View.OnClickListener
{

    final WizardCreateLogin login;

    PasswordConfirmClickListener(WizardCreateLogin wizardcreatelogin)
    {
        login = wizardcreatelogin;
    }

    public final void onClick(View view)
    {
        if(login.passwordField.getText().toString().equals(login.confirmField.getText().toString()))
        {
            // A fresh task is made on every click, because an AsyncTask can execute only once; it
            // is kept in discoverTask.
            login.discoverTask = new DiscoverSmartLincsTask(login, null);
            login.discoverTask.execute(new String[1]);
        } else
        {
            WizardCreateLogin.showErrorDialog(login, "Password and Confirm Password do not match.");
        }
    }
}

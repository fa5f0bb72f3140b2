/*
 * Handles the login dialog result after an import returns Unauthorized. On success it stores a
 * token and username on the wizard's ConnectionInfo and restarts the import; otherwise it closes
 * the screen.
 */
package com.smarthome.smartlinc;

final class ImportLoginCallback implements LoginCallback
{
    final WizardImportSmartLinc wizard;

    ImportLoginCallback(WizardImportSmartLinc wizard)
    {
        this.wizard = wizard;
    }

    public final void onLoginResult(boolean isOk, String username, String password, boolean showSaveOption, boolean saveLogin)
    {
    	// Both flags are cleared before branching, so a retried import neither probes addresses
    	// nor registers an account.
    	this.wizard.getConn = false;
    	this.wizard.regAcct = false;
        if (isOk)
        {
            this.wizard.info.token = SmartLincManager.encodeAuthentication(username, password);
            this.wizard.info.hubUsername = username;
            if (showSaveOption && saveLogin)
                this.wizard.info.hubPassword = password;
            this.wizard.importTask = new ImportSmartLincTask(this.wizard, this.wizard.getConn, this.wizard.regAcct);
            this.wizard.importTask.execute(new ConnectionInfo[] { this.wizard.info });
        }
        else
        {
            this.wizard.finish();
        }
    }
}

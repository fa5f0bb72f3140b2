package com.smarthome.smartlinc;

final class ImportLoginCallback implements LoginCallback
{
    final WizardImportSmartLinc wizard;

    private ImportLoginCallback(WizardImportSmartLinc paramWizard)
    {
        this.wizard = paramWizard;
    }

    ImportLoginCallback(WizardImportSmartLinc paramWizard, byte paramByte)
    {
        this(paramWizard);
    }

    /**
     * Retries the import with the new credentials, with probing and registration turned off. A
     * failed login closes the wizard.
     */
    public final void onLoginResult(boolean paramBoolean1, String paramString1, String paramString2, boolean paramBoolean2, boolean paramBoolean3)
    {
    	// Cleared first because the new task is built from both flags.
    	this.wizard.getConn = false;
    	this.wizard.regAcct = false;
        if (paramBoolean1)
        {
            this.wizard.info.token = SmartLincManager.encodeAuthentication(paramString1, paramString2);
            this.wizard.info.hubUsername = paramString1;
            // The password is stored only when both flags are set.
            if (paramBoolean2 && paramBoolean3)
                this.wizard.info.hubPassword = paramString2;
            this.wizard.importTask = new ImportSmartLincTask(this.wizard, this.wizard.getConn, this.wizard.regAcct);
            this.wizard.importTask.execute(new ConnectionInfo[] { this.wizard.info });
        }
        else
        {
            this.wizard.finish();
        }
    }
}

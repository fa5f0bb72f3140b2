package com.smarthome.smartlinc;

final class IndexPageLoginCallback implements LoginCallback {
	final WizardShowSmartLinc wizard;

	/**
	 * Only a successful login has an effect; a failed or cancelled login leaves the wizard untouched.
	 */
	public final void onLoginResult(boolean isOk, String username, String password, boolean showSaveOption, boolean saveLogin) {
		if (isOk) {
			this.wizard.hubUsername = username;
			this.wizard.authToken = SmartLincManager.encodeAuthentication(username,password);
			// A new task is created because an AsyncTask instance can run only once.
			this.wizard.nameTask = new IndexPageTask(this.wizard);
			this.wizard.nameTask.execute(new String[1]);
		}
	}

	IndexPageLoginCallback(WizardShowSmartLinc wizard) {
		this.wizard = wizard;
	}
}

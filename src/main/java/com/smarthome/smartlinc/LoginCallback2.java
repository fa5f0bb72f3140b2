package com.smarthome.smartlinc;

final class LoginCallback2 implements LoginCallback {
	final WizardShowSmartLinc wizard;

	/**
	 * Only success has an effect; a failed or cancelled login leaves the wizard untouched.
	 */
	public final void onLoginResult(boolean success, String name, String password, boolean rememberLogin, boolean errorShown) {
		if (success) {
			this.wizard.name = name;
			this.wizard.address = SmartLincManager.encodeAuthentication(name,password);
			// A new task is created because an AsyncTask instance can run only once.
			this.wizard.nameTask = new IndexPageTask(this.wizard, (byte)0);
			this.wizard.nameTask.execute(new String[1]);
		}
	}

	private LoginCallback2(WizardShowSmartLinc wizard) {
		this.wizard = wizard;
	}

	LoginCallback2(WizardShowSmartLinc wizard, byte ignored) {
		this(wizard);
	}
}

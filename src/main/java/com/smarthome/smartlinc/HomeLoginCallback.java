/*
 * Handles the login dialog's result. On OK it stores the entered and encoded credentials on
 * currentHome, saves them if asked, and starts a new ConnectSmartLincTask for homeId; on cancel it
 * closes the activity.
 */
package com.smarthome.smartlinc;

final class HomeLoginCallback implements LoginCallback {
		private final HomeActivity activity;
		
		HomeLoginCallback(HomeActivity activity) {
			this.activity = activity;
		}
		
		@Override
		public void onLoginResult(boolean isOk, String username, String password, boolean showSaveOption, boolean saveLogin) {
			// currentHome must be non-null here; ConnectSmartLincTask fills it from its device before
			// showing the login dialog.
			if (isOk) {
				String encodedPassword = SmartLincManager.encodeAuthentication(username, password);
				activity.currentHome.setCredentials(username, password, encodedPassword);
				
				if (saveLogin) {
					activity.currentHome.pendingSave = true;
					activity.currentHome.getConnectionInfo().loginSaved = true;
					activity.homeRepository.saveSmartLinc(activity.currentHome.getInsteonId(), false);
				}
				
				// A new task is needed because an AsyncTask instance can be executed only once.
				activity.refreshTask = new ConnectSmartLincTask(activity, activity.currentHome);
				activity.refreshTask.execute(activity.homeId);
			} else {
				activity.finish();
			}
		}
	}

/*
 * Dialog button listener that only dismisses the dialog, whichever button was pressed.
 */
package com.smarthome.smartlinc;

import android.content.DialogInterface;

final class HomeMessageDismissListener implements DialogInterface.OnClickListener {	
		@SuppressWarnings("unused")
		private final HomeActivity activity;
		
		HomeMessageDismissListener(HomeActivity activity) {
			this.activity = activity;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

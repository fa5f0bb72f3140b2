package com.smarthome.smartlinc;

import android.content.DialogInterface;

/**
 * Button handler that only dismisses the dialog; the activity reference is never read.
 */
final class DismissClickListener3 implements DialogInterface.OnClickListener {	
		@SuppressWarnings("unused")
		private final HomeActivity activity;
		
		DismissClickListener3(HomeActivity activity) {
			this.activity = activity;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

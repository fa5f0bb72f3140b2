package com.smarthome.smartlinc;

import android.content.DialogInterface;

/**
 * Same as HomeMessageDismissListener: closes the dialog and ignores which button was pressed.
 */
final class RemoveRoomCancelListener implements DialogInterface.OnClickListener {
			@SuppressWarnings("unused")
			private final HomeActivity activity;
			
			RemoveRoomCancelListener(HomeActivity activity) {
				this.activity = activity;
			}
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}

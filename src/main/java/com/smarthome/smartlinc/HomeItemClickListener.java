/*
 * Handles taps on HomeActivity's room list. A tap that ends a left-to-right swipe, as reported by
 * the activity's FlingDetector, reveals that row's button and makes the row selectedIndex. Any
 * other tap clears the selection and opens RoomActivity for row type 0, ThermostatActivity for
 * type 1, or WizardConfigRoom for type 2 only when a free room number exists. The previously
 * revealed button is hidden first.
 */
package com.smarthome.smartlinc;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

final class HomeItemClickListener implements AdapterView.OnItemClickListener {
	final HomeActivity activity;

	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		if (this.activity.selectedIndex >= 0) {
			// getChildAt counts from the first visible row, so with row 7 selected and row 5 at
			// the top it returns child 2. A selected row that has scrolled off yields null and is
			// skipped.
			View vid = this.activity.roomList.getChildAt(this.activity.selectedIndex - this.activity.roomList.getFirstVisiblePosition());
			if (vid != null) {
				RowHolder holder = (RowHolder) vid.getTag();
				if ((holder != null) && (holder.button != null)) {
					holder.button.setVisibility(View.GONE);
					Log.i("onItemClick - llvv",holder.titleView.getText().toString());
				}
			}
		}
		RowHolder holder = (RowHolder) view.getTag();
		if (this.activity.flingDetector.isFlinged()) {
			if (holder.button != null) {
				holder.button.setVisibility(View.VISIBLE);
				this.activity.selectedIndex = position;
			}

			Log.i("onItemClick", "Left-to-Right swipe");
		} else {
			this.activity.selectedIndex = -1;
			if (holder.button != null) {
				holder.button.setVisibility(View.GONE);
			}
			Intent intent = null;
			int code = 0;
			int viewType = this.activity.adapter.getItemViewType(position);
			if (viewType == 0) {
				MenuEntry entry = this.activity.adapter.getRow(position);
				code = entry.code;
				intent = new Intent(this.activity, RoomActivity.class);
				intent.putExtra("parent", entry.title);
			} else if (viewType == 1) {
				intent = new Intent(this.activity, ThermostatActivity.class);
				MenuEntry entry = this.activity.adapter.getRow(position);
				intent.putExtra("parent", entry.title);
				if (this.activity.thermostat != null)
					intent.putExtra("iid", this.activity.thermostat.getDeviceId());
				else {
					intent.putExtra("iid", "");
				}
				code = entry.code;
			} else if (viewType == 2) {
				// A negative room number means no room is free, so no intent is built and a
				// message dialog is shown instead.
				code = this.activity.currentHome.nextFreeRoomNumber();
				if (code >= 0) {
					intent = new Intent(this.activity,
							WizardConfigRoom.class);
				} else {
					HomeActivity.showMessageDialog(activity, activity.getString(R.string.errNoRoomAvail));
				}
			}
			if (intent != null) {
				intent.putExtra("roomindex", code);
				intent.putExtra("sliid", this.activity.homeId);
				this.activity.startActivityForResult(intent, 0);
			}
		}
	}

	HomeItemClickListener(HomeActivity activity) {
		this.activity = activity;
	}
}

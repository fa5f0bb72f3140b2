/*
 * Handles long presses on the same room list. During a left-to-right swipe it reveals the row's
 * button, as a tap would. Otherwise it selects the row and, for room or thermostat rows (types 0
 * and 1), opens WizardConfigRoom with that row's title and room code. It returns true, consuming
 * the press, only in those two cases.
 */
package com.smarthome.smartlinc;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

final class HomeItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final HomeActivity activity;

	public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		if (this.activity.selectedIndex >= 0) {
			View vid = this.activity.roomList.getChildAt(this.activity.selectedIndex - this.activity.roomList.getFirstVisiblePosition());
			if (vid != null) {
				RowHolder holder = (RowHolder) vid.getTag();
				if ((holder != null) && (holder.button != null)) {
					holder.button.setVisibility(View.GONE);
					Log.i("onItemLongClick - llvv",holder.titleView.getText().toString());
				}
			}
		}
		boolean result = false;
		RowHolder holder = (RowHolder) view.getTag();
		if (this.activity.flingDetector.isFlinged()) {
			if (holder.button != null) {
				holder.button.setVisibility(View.VISIBLE);
				this.activity.selectedIndex = position;
			}
			
			Log.i("onItemLongClick", "Left-to-Right swipe");
			result = true;
		} else {
			// Unlike a plain tap, this keeps the pressed row as selectedIndex even though its
			// button stays hidden.
			this.activity.selectedIndex = position;
			if (holder.button != null) {
				holder.button.setVisibility(View.GONE);
			}
			MenuEntry entry;
			int viewType = this.activity.adapter.getItemViewType(position);
			// Any other row type, such as 2, falls through with false.
			if ((viewType == 0) || (viewType == 1)) {
				entry = this.activity.adapter.getRow(position);
				Intent intent = new Intent(this.activity,
						WizardConfigRoom.class);
				intent.putExtra("parent", entry.title);
				intent.putExtra("roomindex", entry.code);
				intent.putExtra("sliid", this.activity.homeId);
				this.activity.startActivityForResult(intent, 0);
				result = true;
			}
		}

		return result;
	}

	HomeItemLongClickListener(HomeActivity activity) {
		this.activity = activity;
	}
}

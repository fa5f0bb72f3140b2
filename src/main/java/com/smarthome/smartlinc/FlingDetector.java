/*
 * Touch listener that remembers whether the latest gesture was a left-to-right swipe, which the
 * list click handlers read through isFlinged. It never consumes an event.
 */
package com.smarthome.smartlinc;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public final class FlingDetector implements View.OnTouchListener {
	static final String LOG_TAG = "FlingDetector";
	private boolean flinged = false;
	private float downX;
	private float downY;
	private float upX;
	private float upY;

	public final boolean isFlinged() {
		return this.flinged;
	}

	public final boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		// Each new touch clears the previous swipe.
		case MotionEvent.ACTION_DOWN:
			this.downX = event.getX();
			this.downY = event.getY();
			this.flinged = false;
			break;
		case MotionEvent.ACTION_UP:
			this.upX = event.getX();
			this.upY = event.getY();

			// A vertical drift of more than 250 pixels disqualifies the gesture, so flinged stays
			// false, as it was reset on ACTION_DOWN.
			if (Math.abs(this.downY - this.upY) > 250) {
				return false;
			}

			// Down at x 50 and up at x 200 give -150, which is over 100 in size and negative, so
			// the gesture counts as a swipe.
			float distance = this.downX - this.upX;
			if (Math.abs(distance) > 100) {
				if (distance < 0) {
					Log.i(LOG_TAG, "Left to Right");
					this.flinged = true;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		}
		return false;
	}

}

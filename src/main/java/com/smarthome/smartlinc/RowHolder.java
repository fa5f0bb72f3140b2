package com.smarthome.smartlinc;

import android.widget.Button;
import android.widget.TextView;

/**
 * Holder for a row's title, subtitle and button views.
 */
final class RowHolder
{
	public TextView titleView = null;
	public TextView subtitleView = null;
	public Button button = null;

	RowHolder()
	{
	}
}

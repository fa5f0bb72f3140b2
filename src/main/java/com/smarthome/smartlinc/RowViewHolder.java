/*
 * Holds a row's label and optional detail view; text stays null when absent.
 */
package com.smarthome.smartlinc;

import android.widget.TextView;

public final class RowViewHolder
{
	public TextView label = null;
	public TextView text = null;
	
	public RowViewHolder() { }
}

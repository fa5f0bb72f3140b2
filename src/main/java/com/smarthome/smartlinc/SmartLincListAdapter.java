/*
 * Builds the list rows for SmartLinc search results, each showing one hub's id and its host and
 * port.
 */
package com.smarthome.smartlinc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

final class SmartLincListAdapter extends ArrayAdapter
{
	private LayoutInflater inflater;
	final WizardListSmartLincs wizard;
	
	public SmartLincListAdapter(WizardListSmartLincs wizard, Context context, List results) {
		super(context, R.layout.row_search_result, results);
		this.wizard = wizard;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public final View getView(int position, View convertView, ViewGroup parent)
	{
		View view;
		View viewRow;
		view = convertView;
		// A recycled row is reused when one is given, and a new row is inflated only otherwise.
		if(view == null)
			view = inflater.inflate(R.layout.row_search_result, null);
		// Rows are read by position from wizard.results rather than from the adapter's own list,
		// so the two must stay in step; a null entry leaves the old text of a recycled row in
		// place.
		ConnectionInfo result = (ConnectionInfo)wizard.results.get(position);
		if(result != null)
		{
			Object aobj[] = new Object[3];
			aobj[0] = result.insteonId;
			aobj[1] = result.host;
			aobj[2] = Integer.valueOf(result.port);
			String s = String.format(" ID: %s\n IP: %s:%d", aobj);
			viewRow = view.findViewById(R.id.result);
			((TextView)viewRow).setText(s);
		}
		return (view);
	}
}

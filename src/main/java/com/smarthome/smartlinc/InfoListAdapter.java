/*
 * Backs a list view with three row kinds held in one list of name/value pairs: plain info rows,
 * separator headers and tappable arrow rows. Separator and arrow rows also record their position
 * in a side list, and getItemViewType checks these lists to pick a layout. Rows must therefore be
 * appended in display order, and clear resets all three lists together. getView reuses recycled
 * views through a RowViewHolder kept in each view's tag.
 */
package com.smarthome.smartlinc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

final class InfoListAdapter extends BaseAdapter
{
	final SmartLincInfoActivity activity;
	
	/**
	 * Every row, in display order; separators have an empty value and arrow rows hold their action
	 * id as the value.
	 */
	private List rows = new ArrayList();
	/**
	 * Positions in rows of separator and arrow rows; a plain row is one whose position is in
	 * neither list.
	 */
	private List separatorIndexes = new ArrayList();
	private List arrowIndexes = new ArrayList();
	private LayoutInflater inflater;
	
	public InfoListAdapter(SmartLincInfoActivity activity, Context context) {
		this.activity = activity;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public final NameValuePair getPair(int index) {
		return (NameValuePair)rows.get(index);
	}
	
	public final void clear() {
		rows.clear();
		separatorIndexes.clear();
		arrowIndexes.clear();
	}
	
	public final void addSeparator(String separatorHeader) {
		rows.add(new BasicNameValuePair(separatorHeader, ""));
		// The index is taken right after adding, so it is the new row's position; e.g. with two
		// rows already present it records 2.
		separatorIndexes.add(Integer.valueOf(rows.size() - 1));
	}
	
	public final void addRow(String title, String details) {
		rows.add(new BasicNameValuePair(title, details));
	}
	
	public final void addArrowRow(String title, String symbolicActionId) {
		rows.add(new BasicNameValuePair(title, symbolicActionId));
		arrowIndexes.add(Integer.valueOf(rows.size() - 1));
	}
	
	@Override
	public final int getCount() {
		return rows.size();
	}
	
	@Override
	public final Object getItem(int position) {
		return getPair(position);
	}
	
	@Override
	public final long getItemId(int position) {
		return position;
	}
	
	// 2: arrow row, 1: separator, 0: info row
	@Override
	public final int getItemViewType(int position) {
		// A position in both lists would count as an arrow row; each contains call scans its list,
		// once per call.
		return arrowIndexes.contains(Integer.valueOf(position)) ? 2 :
				separatorIndexes.contains(Integer.valueOf(position)) ? 1 : 0;
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		final int rowType = getItemViewType(position);
		RowViewHolder viewHolder;
		// The list keeps recycled views apart by the type count below, so a reused view already
		// has the layout and holder for this row type.
		if (convertView == null)
		{
			viewHolder = new RowViewHolder();
			switch (rowType)
			{
				case 0:
					convertView = inflater.inflate(R.layout.row_about, null);
					convertView.setEnabled(false);
					viewHolder.label = (TextView)convertView.findViewById(R.id.about_row_label);
					viewHolder.text = (TextView)convertView.findViewById(R.id.about_row_text);
					break;
				case 1:
					convertView = inflater.inflate(R.layout.row_list_separator, null);
					convertView.setEnabled(false);
					viewHolder.label = (TextView)convertView.findViewById(R.id.listSeparatorText);
					break;
				case 2:
					convertView = inflater.inflate(R.layout.row_right_arrow, null);
					convertView.setEnabled(true);
					viewHolder.label = (TextView)convertView.findViewById(R.id.textLabel);
					break;
				default:
					break;
			}
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (RowViewHolder)convertView.getTag();
		}
		
		// Info rows fill both views; separator and arrow rows leave text null in their holder, so
		// the value is not shown for them.
		final NameValuePair pair = (NameValuePair)rows.get(position);
		if (pair != null)
		{
			viewHolder.label.setText(pair.getName());
			
			if (viewHolder.text != null) {
				viewHolder.text.setText(pair.getValue());
			}
		}
		return convertView;
	}
	
	@Override
	public final int getViewTypeCount() {
		// Must match the three values getItemViewType returns, so each row kind gets its own
		// recycle pool.
		return 3;
	}	
}

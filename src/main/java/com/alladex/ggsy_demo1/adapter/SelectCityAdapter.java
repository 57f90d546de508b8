/*
 * Shows a list of strings, one name per row. getItemId returns the position, so the id a click
 * reports indexes the caller's list directly.
 */
package com.alladex.ggsy_demo1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gjsy.weishoot.R;

import java.util.List;

/**
 * 省/市/区选择列表: one name per row, row position = index in the caller's list.
 */
public class SelectCityAdapter extends BaseAdapter {

	private List<String> list;
	private LayoutInflater inflater;

	public SelectCityAdapter(Context context, List<String> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The row layout's root must be a TextView. getView casts the whole row to TextView
			// and sets the name on it.
			convertView = inflater.inflate(R.layout.listitem_selectcity, parent, false);
		}
		((TextView) convertView).setText(list.get(position));
		return convertView;
	}
}

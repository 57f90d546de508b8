/*
 * Lists phone contact names as plain strings, one listitem_addphonecontact row each. Each row's
 * TextView is cached in a PCHolder kept as the view tag, so recycled rows only need setText.
 */
package com.alladex.ggsy_demo1.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gjsy.weishoot.R;

import java.util.ArrayList;
import java.util.List;

public class PhoneContactAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> mContactsName = new ArrayList<String>();

	public PhoneContactAdapter(Context context, List<String> mcontactname) {
		mContext = context;
		mContactsName = mcontactname;
	}

	@Override
	public int getCount() {
		return mContactsName.size();
	}

	@Override
	public Object getItem(int position) {
		return mContactsName.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The text is set on every call because a recycled row may have shown another contact's name.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PCHolder holder;
		if (convertView == null) {
			holder = new PCHolder();
			convertView = LinearLayout.inflate(mContext,
					R.layout.listitem_addphonecontact, null);
			holder.name = (TextView) convertView
					.findViewById(R.id.phone_contact_name);
			convertView.setTag(holder);
		} else {
			holder = (PCHolder) convertView.getTag();
		}
		holder.name.setText(mContactsName.get(position));
		return convertView;
	}

}

/*
 * Shows the saved search texts, one row per SearchHistoryTable, and passes each row's delete tap
 * to the handler the caller supplies. The adapter never edits the list. A row disappears only
 * after the caller changes the shared list and notifies the adapter.
 */
package com.alladex.ggsy_demo1.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alladex.ggsy_demo1.dbtable.SearchHistoryTable;
import com.gjsy.weishoot.R;

import java.util.List;

/**
 * 历史搜索列表. The delete button only tells the handler (what = 1, arg1 = position, obj = title);
 * the caller removes the row from the list and the db.
 */
public class SearchHistoryAdapter extends BaseAdapter {

	private List<SearchHistoryTable> list;
	private LayoutInflater inflater;
	private Handler handler;

	public SearchHistoryAdapter(Context context, List<SearchHistoryTable> list, Handler handler) {
		this.list = list;
		this.handler = handler;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_searchhistory, parent, false);
		}
		final String title = list.get(position).getTitle();
		((TextView) convertView.findViewById(R.id.listitem_searchhistory_title)).setText(title);
		// The listener is set again on every call. A recycled row therefore reports its current
		// position and title, not those of the row it was first inflated for.
		convertView.findViewById(R.id.listitem_searchhistory_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The message carries what 1, arg1 the row position, arg2 0 and obj the title. For
				// example, tapping the third row sends arg1 = 2.
				handler.sendMessage(handler.obtainMessage(1, position, 0, title));
			}
		});
		return convertView;
	}
}

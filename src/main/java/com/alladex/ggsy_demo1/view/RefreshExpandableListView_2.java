package com.alladex.ggsy_demo1.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

import com.alladex.ggsy_demo1.interfaceBack.OnRefreshListener;

/**
 * ExpandableListView with a pull-down header that calls onRefresh. The header is a header view,
 * so group positions are unchanged.
 */
public class RefreshExpandableListView_2 extends ExpandableListView {

	private final RefreshListView.PullHeader header;

	public RefreshExpandableListView_2(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new RefreshListView.PullHeader(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		header.listener = listener;
	}

	public void onRefreshFinish() {
		header.setState(RefreshListView.PullHeader.DONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return header.onTouchEvent(ev, super::onTouchEvent);
	}
}

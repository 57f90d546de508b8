package com.alladex.ggsy_demo1.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import com.alladex.ggsy_demo1.interfaceBack.OnRefreshListener;

/**
 * ListView with only a load-more footer: onLoadMoring is called when the list comes to rest on
 * it. No header, so adapter item n is row n.
 */
public class RefreshListViewOnlyLoadingMore extends ListView implements AbsListView.OnScrollListener {

	private final RefreshListView.LoadFooter footer;
	private OnRefreshListener listener;

	public RefreshListViewOnlyLoadingMore(Context context, AttributeSet attrs) {
		super(context, attrs);
		footer = new RefreshListView.LoadFooter(this);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void onRefreshFinish() {
		footer.setLoading(false);
	}

	/** false after the last page: the footer goes away and no more is loaded. */
	public void setRefreshable(boolean refreshable) {
		footer.setShown(refreshable);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && listener != null && footer.atEnd(this)) {
			footer.setLoading(true);
			listener.onLoadMoring();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}

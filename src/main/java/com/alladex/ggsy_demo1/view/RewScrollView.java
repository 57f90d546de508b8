/*
 * Passes each change of the scroll view's vertical offset to one listener, if set, after the
 * superclass has handled the change.
 */
package com.alladex.ggsy_demo1.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its vertical scroll position.
 */
public class RewScrollView extends ScrollView {

	public interface OnScrollListener {
		public void onScroll(int scrollY);
	}

	private OnScrollListener onScrollListener;

	public RewScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			// Only the new top offset is reported; the horizontal and old values are dropped.
			onScrollListener.onScroll(t);
		}
	}
}

/*
 * Extends ViewPager so that a confirmed single tap is reported together with the page shown and
 * the current index. Swipes still reach the pager as usual.
 */
package com.alladex.ggsy_demo1.libs.GalleryWidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * ViewPager of photos that reports a single tap on the current page.
 */
public class GalleryViewPager extends ViewPager {

	public interface OnItemClickListener {
		public void onItemClicked(View view, int position);
	}

	private OnItemClickListener mOnItemClickListener;
	private final GestureDetector mTapDetector;

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// With the GalleryWidget adapter, the reported view is the page it last marked as
				// primary. With any other adapter, the pager itself is passed.
				if (mOnItemClickListener != null && getAdapter() != null) {
					View page = getAdapter() instanceof BasePagerAdapter
							? ((BasePagerAdapter) getAdapter()).mCurrentView : GalleryViewPager.this;
					mOnItemClickListener.onItemClicked(page, getCurrentItem());
				}
				return true;
			}
		});
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every event reaches the detector first, even one a child page consumes. Its result is
		// ignored, so paging behaves as before.
		mTapDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
}

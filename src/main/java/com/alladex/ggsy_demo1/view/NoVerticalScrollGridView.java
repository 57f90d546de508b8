package com.alladex.ggsy_demo1.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Emoji grid of a pager page: measured to its full height, so it never scrolls vertically and
 * leaves horizontal swipes to the pager.
 */
public class NoVerticalScrollGridView extends GridView {

	public NoVerticalScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}

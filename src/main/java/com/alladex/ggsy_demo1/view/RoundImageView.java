package com.alladex.ggsy_demo1.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Round avatar of the chat and circle lists; drawn like CircleImageViewHome.
 */
public class RoundImageView extends CircleImageViewHome {

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

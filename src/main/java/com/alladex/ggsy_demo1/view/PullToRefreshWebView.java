package com.alladex.ggsy_demo1.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * Holder of the information page's WebView.
 */
public class PullToRefreshWebView extends FrameLayout {

	private final WebView webView;

	public PullToRefreshWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		webView = new WebView(context);
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public WebView getRefreshableView() {
		return webView;
	}
}

/*
 * Wraps a WebView in a frame that takes over downward drags once the page can scroll no higher.
 * The intercept step records the touch-down and decides when a pull begins. The touch step then
 * shifts the WebView by half the drag and, on release, reloads if that shift reached the refresh
 * distance, putting the page back either way.
 */
package com.alladex.ggsy_demo1.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * Holder of the information page's WebView. Pulling down while the page is at its top moves the page
 * down by half the pull; let go past 64dp, the page reloads.
 */
public class PullToRefreshWebView extends FrameLayout {

	private final WebView webView;
	private final float refreshDistance;
	private float downY;
	private boolean pulling;

	public PullToRefreshWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		webView = new WebView(context);
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// 64 dp in pixels; at density 2 this is 128 px, so a 256 px drag is needed.
		refreshDistance = 64 * getResources().getDisplayMetrics().density;
	}

	public WebView getRefreshableView() {
		return webView;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Every gesture starts unpulled, so a pull is taken only when a drag in the same gesture
		// passes the touch slop while the page is at its top.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			pulling = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !webView.canScrollVertically(-1)
				&& ev.getY() - downY > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
			pulling = true;
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Upward drags clamp to 0, so the page is never shifted above its place.
		float offset = Math.max(0, (ev.getY() - downY) / 2);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			webView.setTranslationY(offset);
			break;
		case MotionEvent.ACTION_UP:
			if (offset >= refreshDistance) {
				webView.reload();
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			// Also reached from ACTION_UP by fall-through, so every end of the gesture resets the
			// shift and the pull flag.
			webView.setTranslationY(0);
			pulling = false;
			break;
		}
		return true;
	}
}

package com.alladex.ggsy_demo1.uitls;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Path-style menu: the buttons in menu fly out of the menu button and back into it.
 */
public class UgcAnimations {

	/**
	 * Shows every child of menu at once (callers may hide one right after) and moves it out from
	 * the button, fading in; the button turns by 45 degrees.
	 */
	public static void startOpenAnimation(RelativeLayout menu, ImageView button, long durationMillis) {
		for (int i = 0; i < menu.getChildCount(); i++) {
			View child = menu.getChildAt(i);
			if (child == button) {
				continue;
			}
			child.clearAnimation();
			child.setVisibility(View.VISIBLE);
			AnimationSet set = new AnimationSet(true);
			set.addAnimation(fromButton(child, button, true));
			set.addAnimation(new AlphaAnimation(0f, 1f));
			set.setDuration(durationMillis);
			child.startAnimation(set);
		}
		rotate(button, 0f, 45f, durationMillis);
	}

	/**
	 * Moves the shown children back into the button, fading out, and hides them at the end. Does
	 * nothing to children already hidden.
	 */
	public static void startCloseAnimation(RelativeLayout menu, ImageView button, long durationMillis) {
		for (int i = 0; i < menu.getChildCount(); i++) {
			final View child = menu.getChildAt(i);
			if (child == button || child.getVisibility() != View.VISIBLE) {
				continue;
			}
			AnimationSet set = new AnimationSet(true);
			set.addAnimation(fromButton(child, button, false));
			set.addAnimation(new AlphaAnimation(1f, 0f));
			set.setDuration(durationMillis);
			set.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					child.setVisibility(View.GONE);
				}
			});
			child.startAnimation(set);
		}
		rotate(button, 45f, 0f, durationMillis);
	}

	/**
	 * Translation between the button's centre and the child's, in the child's coordinates.
	 */
	private static Animation fromButton(View child, View button, boolean open) {
		int[] c = new int[2];
		int[] b = new int[2];
		child.getLocationOnScreen(c);
		button.getLocationOnScreen(b);
		float dx = b[0] + button.getWidth() / 2f - c[0] - child.getWidth() / 2f;
		float dy = b[1] + button.getHeight() / 2f - c[1] - child.getHeight() / 2f;
		return open ? new TranslateAnimation(dx, 0f, dy, 0f) : new TranslateAnimation(0f, dx, 0f, dy);
	}

	private static void rotate(View button, float from, float to, long durationMillis) {
		RotateAnimation rotate = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(durationMillis);
		rotate.setFillAfter(true);
		button.startAnimation(rotate);
	}
}

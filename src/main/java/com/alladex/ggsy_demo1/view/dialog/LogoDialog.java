package com.alladex.ggsy_demo1.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.gjsy.weishoot.R;

/**
 * The one modal loading dialog (logo and a spinning image) shown while a request runs. dialog
 * keeps the last one, also after it was dismissed.
 */
public class LogoDialog {

	public static Dialog dialog;

	public static void show_Logo_Progress(Context ctx) {
		dismiss();
		dialog = new Dialog(ctx, R.style.dialog);
		dialog.setContentView(R.layout.loading_dialog);
		ImageView progress = (ImageView) dialog.findViewById(R.id.loading_dialog_progress);
		progress.startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.loading_dialog_progressbar));
		dialog.show();
	}

	/**
	 * Safe to call when nothing shows, twice, or after the activity is gone.
	 */
	public static void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
			}
		}
	}
}

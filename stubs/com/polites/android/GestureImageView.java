// Replaces the gesture-imageview library's GestureImageView; a replacement written for this build: a plain
// ImageView without pinch-zoom, which no caller relies on.
package com.polites.android;

import android.content.Context;
import android.widget.ImageView;

public class GestureImageView extends ImageView {
	public GestureImageView(Context context) {
		super(context);
	}
}

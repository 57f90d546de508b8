/*
 * Builds each page as a fresh ImageView and lets the shared ImageLoader fill it from the URL at
 * that position. The base adapter removes the view when the page is destroyed.
 */
package com.alladex.ggsy_demo1.libs.GalleryWidget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alladex.ggsy_demo1.uitls.Options;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * One page per image URL, loaded through the app's ImageLoader.
 */
public class UrlPagerAdapter extends BasePagerAdapter {

	/**
	 * One options object per adapter, reused for every page.
	 */
	private DisplayImageOptions options = Options.getTopicoptions();

	public UrlPagerAdapter(Context context, List<String> resources) {
		super(context, resources);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView image = new ImageView(mContext);
		// FIT_CENTER keeps the whole image visible at its own aspect ratio.
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		ImageLoader.getInstance().displayImage(mResources.get(position), image, options);
		container.addView(image);
		return image;
	}
}

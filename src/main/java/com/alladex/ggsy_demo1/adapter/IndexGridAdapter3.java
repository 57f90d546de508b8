/*
 * Shows photo URLs in a grid through the shared Universal Image Loader instance, with each cell's
 * height derived from the column width and the number of photos. AnimateFirstDisplayListener fades
 * an image in only the first time its URI finishes loading. It remembers those URIs in a static
 * list shared by every adapter instance for the life of the process.
 */
package com.alladex.ggsy_demo1.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gjsy.weishoot.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class IndexGridAdapter3 extends BaseAdapter {

	private Context mContext;
	private String[] photos;
	DisplayImageOptions options;

	/**
	 * Pixel width of one column, used as the cell width and as the base for the cell height.
	 */
	private int clumnWidth;

	public IndexGridAdapter3(Context mContext, String[] photos_list,
			int clumenwidth, DisplayImageOptions options) {
		this.mContext = mContext;
		this.photos = photos_list;
		this.options = options;
		this.clumnWidth = clumenwidth;
	}

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public int getCount() {
		return photos.length;

	}

	@Override
	public Object getItem(int position) {
		return photos[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Cell size is set only when a view is first inflated and recycled views keep it; that works
	 * because photos.length is fixed for this adapter.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridAllHolder holder;
		if (convertView == null) {
			holder = new GridAllHolder();
			convertView = LinearLayout
					.inflate(mContext, R.layout.griditem_all, null);
			holder.image = (ImageView) convertView
					.findViewById(R.id.griditem_iamge);
			holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Integer division runs first: a width of 300 gives 300 / 4 = 75, times 3 = 225, and
			// 301 also gives 225.
			if (photos.length < 3) {// 当数组长度小于3时候以四比三的比例显示。
				holder.image.setLayoutParams(new LinearLayout.LayoutParams(
						clumnWidth, clumnWidth / 4 * 3));
			} else if (photos.length == 3) {// 当数组长度等于3时候以3比4的比例显示
				// For exactly three photos the cell is taller than wide, e.g. 300 / 3 * 4 = 400.
				holder.image.setLayoutParams(new LinearLayout.LayoutParams(
						clumnWidth, clumnWidth / 3 * 4));
			} else if (photos.length < 5) {
				// Here photos.length is 4; five or more photos get the same square cell in the
				// else branch.
				holder.image.setLayoutParams(new LinearLayout.LayoutParams(
						clumnWidth, clumnWidth));
			} else {
				holder.image.setLayoutParams(new LinearLayout.LayoutParams(
						clumnWidth, clumnWidth));
			}
			convertView.setTag(holder);

		} else {
			holder = (GridAllHolder) convertView.getTag();
		}
		// Null entries are skipped without calling the loader.
		if (photos[position] != null) {
			imageLoader.displayImage(photos[position], holder.image, options,
					animateFirstListener);
		}
		return convertView;
	}

	class GridAllHolder {
		ImageView image;
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Synchronized because load callbacks and bindings can come from different threads; it
		 * gains one entry per new URI and is not cleared here.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// contains on a LinkedList scans every URI remembered so far.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}

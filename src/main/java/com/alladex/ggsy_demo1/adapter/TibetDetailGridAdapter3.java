/*
 * Fills a grid with image URLs from a fixed array and sizes every cell from the column width and
 * the photo count. Images are shown through the shared Universal Image Loader with the options
 * passed in. A listener shared by all instances fades each URI in only the first time its load
 * completes.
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

public class TibetDetailGridAdapter3 extends BaseAdapter {

	private Context mContext;
	private String[] photos;
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private int columnWidth;
	
	
	public TibetDetailGridAdapter3(Context context,String[] photos,DisplayImageOptions options,int columnWidth) {
		this.mContext = context;
		this.photos = photos;
		this.options = options;
		this.columnWidth = columnWidth;
	}
	
	@Override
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// New cells are inflated and sized once, and recycled cells keep that size; this stays
		// consistent because the photo count never changes for an adapter.
		if(convertView == null){
			holder = new Holder();
			convertView = LinearLayout.inflate(mContext, R.layout.griditem_all, null);
			holder.image = (ImageView) convertView.findViewById(R.id.griditem_iamge);
			holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Height depends on the count, with integer division first. With columnWidth 300, one
			// or two photos give 300/4*3 = 225, three give 300/3*4 = 400, and four or more give a
			// 300 square. With 301 the first case still gives 75*3 = 225.
			if(photos.length<3){
				holder.image.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, columnWidth / 4 *3));
			}else if (photos.length==3) {
				holder.image.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, columnWidth / 3 *4));
			}else {
				holder.image.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, columnWidth));
			}
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		// A null entry starts no load, so a recycled cell keeps whatever image it showed before.
		if(photos[position]!=null)
		imageLoader.displayImage(photos[position], holder.image,options, animateFirstListener);
		return convertView;
	}

	class Holder{
		ImageView image;
	}
	/**
	 * 加载图片监听器，实现图片渐渐呈现
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so the URIs already faded in are shared across every adapter
		 * and thread for the life of the process, and the list only grows.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Only a URI's first completed load fades in, over 500 ms; later loads of the same
				// URI, such as after scrolling back, appear at once.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}

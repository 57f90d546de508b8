/*
 * Backs a grid of locally stored photos picked for sending, with a trailing add tile while fewer
 * than nine are picked. Each photo cell decodes its file on a background thread, and the handler
 * applies the bitmap only if the cell is still bound to that path. Each cell's cancel button
 * removes its path from the list and refreshes the grid. The list is kept by reference, so these
 * removals also change the caller's list.
 */
package com.alladex.ggsy_demo1.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alladex.ggsy_demo1.uitls.ImageLoaderWithScale;
import com.alladex.ggsy_demo1.uitls.Options;
import com.alladex.ggsy_demo1.uitls.StaticAttribute;
import com.gjsy.weishoot.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

public class TibetGridAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	private List<String> photoUrlList;// 这个url是本地图片的地址

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	public TibetGridAdapter(Context context, List<String> photoUrlList) {
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
		this.photoUrlList = photoUrlList;
		options = Options.getTopicoptions();
	}

	@Override
	public int getCount() {
		// The extra item is the add tile: 5 photos give 6 cells with the tile at position 5, while
		// 9 photos give exactly 9 cells and no tile.
		return photoUrlList.size()<9?photoUrlList.size()+1:photoUrlList.size();
	}

	@Override
	public Object getItem(int position) {
		return photoUrlList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	GridviewHolder holder = null;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The add tile sits at index size, right after the last photo, and is inflated fresh on
		// every call instead of reusing convertView.
		if(position == photoUrlList.size()){
			convertView = inflater.inflate(R.layout.griditem_sendtibet_lastitem, null);
			ImageView add = (ImageView) convertView.findViewById(R.id.griditem_sendtibet_lastadd);
			add.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, StaticAttribute.ScreenWidth / 3));
		}else{
			GridviewHolder holder;
			if(convertView == null){
				holder = new GridviewHolder();
				convertView = inflater.inflate(R.layout.griditem_sendtibet, null);
				holder.photo = (ImageView) convertView.findViewById(R.id.tibet_photo);
				holder.cancel = (ImageView) convertView.findViewById(R.id.griditem_sendtibet_cancel);
				convertView.setTag("select");
				// Photo height is a third of the screen width, e.g. 360 for a 1080-wide screen,
				// matching the add tile.
				holder.photo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, StaticAttribute.ScreenWidth / 3));
				convertView.setTag(holder);
			}else{
				holder = (GridviewHolder) convertView.getTag();
				// A recycled add tile carries no tag, so the cast gives null and a photo cell is
				// inflated in its place.
				if(holder == null){
					holder = new GridviewHolder();
					convertView = inflater.inflate(R.layout.griditem_sendtibet, null);
					holder.photo = (ImageView) convertView.findViewById(R.id.tibet_photo);
					holder.cancel = (ImageView) convertView.findViewById(R.id.griditem_sendtibet_cancel);
					convertView.setTag("select");
					holder.photo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, StaticAttribute.ScreenWidth / 3));
					convertView.setTag(holder);
				}
			}
			holder.photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
			final ImageView iv = holder.photo;
			final String path = photoUrlList.get(position);
			// Tagging the view with its path before the load starts lets the handler tell whether
			// the cell was rebound while decoding.
			iv.setTag(path);
			try {
				if(position < photoUrlList.size()){
					if(photoUrlList.get(position)!=null){
						// Each bind starts a new decode thread, including rebinds of the same
						// path.
						new Thread(){
							public void run() {
								Uri uri =Uri.fromFile(new File(path));
								Bitmap bitmap = ImageLoaderWithScale.loadBitmapWithRotation(mContext, uri, 400, 40000);
								Message msg = new Message();
								// Bundles the bitmap, the target view and the path so the handler
								// can match the result to the cell.
								Entity entity = new Entity();
								entity.bitmap=bitmap;
								entity.iv=iv;
								entity.path=path;
								msg.obj=entity;
								handler.sendMessage(msg);
								
							};
						}.start();
						holder.cancel.setVisibility(View.VISIBLE);
					}
				}
			} catch (Exception e) {
			}
			holder.cancel.setOnClickListener(new View.OnClickListener() {							
				@Override
				public void onClick(View v) {
					// Uses the position captured at bind time; notifyDataSetChanged then rebinds
					// every cell, so removing one of 9 photos leaves 8 and the add tile reappears.
					photoUrlList.remove(position);
					notifyDataSetChanged();;
				}
			});
		}
		return convertView;
	}
	
	/**
	 * The default constructor ties this handler to the looper of the thread that creates the
	 * adapter, and the image view is updated there.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Entity entity = (Entity)msg.obj;
			if(entity!=null){
				Bitmap b = entity.bitmap;
				ImageView iv = entity.iv;
				// A recycled cell shows only the load of the path it was last bound to.
				if(b!=null&&iv!=null&&entity.path.equals(iv.getTag()))
				iv.setImageBitmap(b);
			}
		}
	};
	
	/**
	 * Message payload for one finished decode.
	 */
	class Entity {
    	Bitmap bitmap;
    	ImageView iv;
    	String path;
    }

	
	class GridviewHolder{
		ImageView photo;
		ImageView cancel;
	}
}

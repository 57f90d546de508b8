package com.alladex.ggsy_demo1.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alladex.ggsy_demo1.entity.AlbumPhotos;
import com.alladex.ggsy_demo1.uitls.Options;
import com.alladex.ggsy_demo1.uitls.StaticAttribute;
import com.gjsy.weishoot.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PhotoGridAdapter extends BaseAdapter {

	List<AlbumPhotos> imageUrl = new ArrayList<AlbumPhotos>();
	private Context mContext;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions headoptions;
	public OnItemClickClass onItemClickClass;

	public PhotoGridAdapter(List<AlbumPhotos> imageUrl, Context mContext,
			OnItemClickClass onItemClickClass) {
		this.imageUrl = imageUrl;
		this.onItemClickClass = onItemClickClass;
		this.mContext = mContext;
		headoptions = Options.getPhotoGridOptions();

	}

	@Override
	public int getCount() {
		return imageUrl.size();
	}

	@Override
	public Object getItem(int position) {
		return imageUrl.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		PhotoHolder holder;
		if (convertView == null) {
			holder = new PhotoHolder();
			convertView = LinearLayout.inflate(mContext,
					R.layout.griditem_photogrid, null);
			holder.photo = (ImageView) convertView
					.findViewById(R.id.photo);

			// A 1080 px screen gives image views 1080 / 3 = 360 px tall.
			holder.photo.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					StaticAttribute.ScreenWidth / 3));

			holder.checkPhoto = (ImageView) convertView
					.findViewById(R.id.check_photo);
			holder.backText=(TextView)convertView.findViewById(R.id.photogrid_textview_imageback);

			convertView.setTag(holder);
		} else {
			holder = (PhotoHolder) convertView.getTag();
		}
		// Both views get an explicit visibility on every bind, so a recycled cell never keeps
		// another photo's check state.
		if (imageUrl.get(position).isFalge() == false) {
			holder.checkPhoto.setVisibility(View.GONE);
			holder.backText.setVisibility(View.GONE);
		} else {
			holder.checkPhoto.setVisibility(View.VISIBLE);
			holder.backText.setVisibility(View.VISIBLE);
		}

		holder.photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
		try {

			imageLoader.displayImage("file://"
					+ imageUrl.get(position).getFileUrl(), holder.photo,
					headoptions);
		} catch (Exception e) {

		}
		return convertView;
	}

	class PhotoHolder {
		ImageView photo;
		ImageView checkPhoto;
		TextView backText;
	}

	/**
	 * Callback taking a selection flag, the grid position and the photo's file path.
	 */
	public interface OnItemClickClass {

		public void OnItemClick(boolean flage, int position, String filepath);
	}
}

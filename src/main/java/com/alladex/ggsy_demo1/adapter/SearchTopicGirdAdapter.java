/*
 * Shows in-memory bitmaps in griditem_searchtopic cells, caching each cell's ImageView in a holder
 * kept as the view tag. When the list holds fewer than two bitmaps, the image is switched to
 * wrap_content.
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

import java.util.ArrayList;
import java.util.List;

public class SearchTopicGirdAdapter extends BaseAdapter {
	private Context mContext;
	private List<Bitmap> listphoto = new ArrayList<Bitmap>();

	public SearchTopicGirdAdapter(Context mContext, List<Bitmap> listphoto) {
		this.mContext = mContext;
		this.listphoto = listphoto;
	}

	public int getCount() {
		return listphoto.size();

	}

	public Object getItem(int position) {
		return listphoto.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		GridAllHolder holder;
		if (convertView == null) {
			holder = new GridAllHolder();
			convertView = LinearLayout.inflate(mContext,
					R.layout.griditem_searchtopic, null);
			holder.image = (ImageView) convertView
					.findViewById(R.id.topic_iamge);

			// Checked only at inflate time; cells created for larger lists keep the layout's own
			// image size.
			if (listphoto.size() < 2) {// 只有一张图片时按原始尺寸显示
				holder.image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			convertView.setTag(holder);
		} else {
			holder = (GridAllHolder) convertView.getTag();
		}
		// Set on every bind with no null check, so each recycled cell takes this position's
		// bitmap.
		holder.image.setImageBitmap(listphoto.get(position));
		return convertView;
	}

	class GridAllHolder {
		ImageView image;
	}
}

/*
 * Feeds a ListView of photo albums from a list of Album entries, one row each with a cover
 * picture, a shortened name and a size text. Rows are recycled through the AlbumHolder kept in
 * each view's tag. Covers load from local paths through the shared Universal Image Loader
 * instance. The list is held by the reference passed in.
 */
package com.alladex.ggsy_demo1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alladex.ggsy_demo1.entity.Album;
import com.alladex.ggsy_demo1.uitls.Options;
import com.gjsy.weishoot.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 相册 adapter
 *
 */
public class AlbumAdapter extends BaseAdapter {

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private List<Album> albumlist;
	private LayoutInflater lInflater;
	private Context mContext;
	/**
	 * The same options from Options.getTopicoptions() are used for every cover.
	 */
	DisplayImageOptions headoptions;
	public AlbumAdapter(Context context, List<Album> albumlist) {
		this.albumlist = albumlist;
		mContext = context;
		lInflater = LayoutInflater.from(mContext);
		headoptions = Options.getTopicoptions();
	}

	@Override
	public int getCount() {

		return albumlist.size();
	}

	@Override
	public Object getItem(int position) {

		return albumlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AlbumHolder holder;
		// A row is inflated only when ListView offers none to recycle; otherwise its views come
		// from the tag without another findViewById.
		if (convertView == null) {
			holder = new AlbumHolder();
			convertView = lInflater.inflate(R.layout.listitem_albumselect, null);
			holder.image = (ImageView) convertView.findViewById(R.id.album_image);
			holder.fileName = (TextView) convertView.findViewById(R.id.album_fileName);
			holder.imageSize = (TextView) convertView.findViewById(R.id.album_imageNumber);
			convertView.setTag(holder);
		} else {
			holder = (AlbumHolder) convertView.getTag();
		}

		// Names over 10 characters show their first 10 plus "...", so a 14-character name becomes
		// 13 characters; a name of exactly 10 is shown whole.
		if (albumlist.get(position).getFileName().length() > 10) {
			String filename = albumlist.get(position).getFileName()
					.substring(0, 10);
			holder.fileName.setText(filename + "...");
		} else {
			holder.fileName.setText(albumlist.get(position).getFileName());
		}
		holder.imageSize.setText(albumlist.get(position).getSize());
		if (albumlist.get(position).getFistImageUrl() != null) {
			try {
				imageLoader.displayImage("file://" + albumlist.get(position).getFistImageUrl(),
						holder.image, headoptions);
			} catch (Exception e) {

			}
		}
		return convertView;
	}

	/**
	 * Caches one row's views so getView does not look them up again.
	 */
	class AlbumHolder {
		ImageView image;

		TextView fileName;

		TextView imageSize;
	}

}

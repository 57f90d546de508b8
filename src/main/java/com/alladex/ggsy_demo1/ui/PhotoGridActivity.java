/*
 * Shows the images of one album, passed as the Parcelable extra "date", in a grid and lets the
 * user toggle which ones are selected. Each tap recounts the selected entries and allows a new
 * selection only while StaticAttribute.CUR_PHOTO_NUM plus the current count stays below
 * StaticAttribute.MAX_PHOTO_NUM. Submit and preview both copy the selected entries into the shared
 * static list StaticAttribute.albumphotolist. Submit returns result code 1, and preview opens
 * ShowPhotoActivity, which reads that list.
 */
package com.alladex.ggsy_demo1.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alladex.ggsy_demo1.adapter.PhotoGridAdapter;
import com.alladex.ggsy_demo1.entity.AlbumPhotos;
import com.alladex.ggsy_demo1.entity.FileTraversal;
import com.alladex.ggsy_demo1.entity.PhotoEntity;
import com.alladex.ggsy_demo1.uitls.FileUtil;
import com.alladex.ggsy_demo1.uitls.StaticAttribute;
import com.gjsy.weishoot.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册列表详情
 */
public class PhotoGridActivity extends Activity {
	private List<PhotoEntity> photolist = new ArrayList<PhotoEntity>();
	private PhotoGridAdapter gAdapter;//PhotoGrid适配器
	private GridView gridView;
	/**
	 * One AlbumPhotos per album file; its flag marks the entry as selected.
	 */
	private List<AlbumPhotos> photos = new ArrayList<AlbumPhotos>();
	private FileTraversal fileTraversal;
	private TextView preview,albumName;
	private RelativeLayout sendOk;
	private Intent intent;
	private Bundle bundle;
	private RelativeLayout layout_back;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photogrid_layout);
		findbyId();
		click();
		intent = getIntent();
		bundle = intent.getExtras();
		// The caller must supply "date"; otherwise fileTraversal is null and the next line throws.
		fileTraversal = bundle.getParcelable("date");
		albumName.setText(fileTraversal.filename);
		// Walks the file list backwards so the last file shows first, and each entry keeps its
		// original index; with three files the grid order is 2, 1, 0.
		for (int i = fileTraversal.filecontent.size()-1; i >=0 ; i--) {
			AlbumPhotos ap = new AlbumPhotos();
			ap.setFalge(false);
			ap.setFileUrl(fileTraversal.filecontent.get(i));
			ap.setPosition(i);
			photos.add(ap);
		}

		//得到PhotoGrid的适配器
		gAdapter = new PhotoGridAdapter(photos, this, null);
		gridView.setAdapter(gAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Counts the selections made before this tap.
				int count = 0;
				for(int i=0;i<photos.size();i++){
					if( photos.get(i).isFalge()){
						count++;
					}
				}
				ImageView imageView = (ImageView) view.findViewById(R.id.check_photo);
				TextView imageBack = (TextView) view.findViewById(R.id.photogrid_textview_imageback);
				if(!photos.get(position).isFalge()){
					// For example, with MAX 9 and CUR 6, a tap is allowed at count 2 (8 < 9) and
					// refused at count 3 (9 is not below 9).
					if(StaticAttribute.CUR_PHOTO_NUM+count<StaticAttribute.MAX_PHOTO_NUM){
						imageView.setVisibility(View.VISIBLE);
						imageBack.setVisibility(View.VISIBLE);
						photos.get(position).setFalge(true);
					}else{
						Toast.makeText(PhotoGridActivity.this, getResources().getString(R.string.select_most)+""+StaticAttribute.MAX_PHOTO_NUM+getResources().getString(R.string.images), Toast.LENGTH_SHORT).show();
					}
				}else{
					imageView.setVisibility(View.GONE);
					imageBack.setVisibility(View.GONE);
					photos.get(position).setFalge(false);
				}
				// Counted again after the toggle so the preview label shows the new total, for
				// example Preview(3).
				int selectedCount=0;
				for(int i=0;i<photos.size();i++){
					if( photos.get(i).isFalge()){
						selectedCount++;
					}
				}
				if(selectedCount==0){
					preview.setEnabled(false);
					preview.setText(PhotoGridActivity.this.getResources().getString(R.string.preview));
				}else if(StaticAttribute.CUR_PHOTO_NUM+selectedCount<=StaticAttribute.MAX_PHOTO_NUM){
					preview.setEnabled(true);
					preview.setText(PhotoGridActivity.this.getResources().getString(R.string.preview)+"("+selectedCount+")");
				}
			}
		});
	}
	
	/**
	 * 定義控件
	 */
	private void findbyId() {
		gridView = (GridView) findViewById(R.id.photogrid_gridview);
		preview = (TextView) findViewById(R.id.photogrid_btn_preview);
		albumName = (TextView) findViewById(R.id.photogrid_textview_title);
		sendOk= (RelativeLayout) findViewById(R.id.photogrid_btn__submit);
		layout_back = (RelativeLayout) findViewById(R.id.back);
	}
	
	/**
	 * 设置点击事件
	 */
	private void click(){
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
			}
		});
		sendOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// removeAll with the list itself empties it before the current selection is copied
				// in.
				StaticAttribute.albumphotolist.removeAll(StaticAttribute.albumphotolist);
				for (int i = 0; i < photos.size(); i++) {
					if(photos.get(i).isFalge()){
						StaticAttribute.albumphotolist.add(photos.get(i));
					}
				}
				// Result code 1 is returned together with whatever the intent field holds at that
				// moment.
				setResult(1, intent);
				finish();
			}
		});
		preview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(PhotoGridActivity.this,ShowPhotoActivity.class);
				// Filled in the same way as for submit, because ShowPhotoActivity pages through
				// this shared list.
				StaticAttribute.albumphotolist.removeAll(StaticAttribute.albumphotolist);
				for (int i = 0; i < photos.size(); i++) {
					if(photos.get(i).isFalge()){
						StaticAttribute.albumphotolist.add(photos.get(i));
					}
				}
				FileUtil.cleanExternalCache(getApplicationContext());
				StaticAttribute.photoEntity=photolist;	
				startActivity(intent);
				
			}
		});
	}
	

}

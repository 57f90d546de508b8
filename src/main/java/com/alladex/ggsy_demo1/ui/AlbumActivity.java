/*
 * On start it walks the external storage tree, makes an Album row for each folder that holds
 * images, and opens PhotoGridActivity for the tapped folder. folders and albumlist are filled in
 * the same order, so a row's position indexes both. When the grid returns result code 1 for
 * request 1, this screen passes the same code on and closes.
 */
package com.alladex.ggsy_demo1.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alladex.ggsy_demo1.BaseActivity;
import com.alladex.ggsy_demo1.adapter.AlbumAdapter;
import com.alladex.ggsy_demo1.entity.Album;
import com.alladex.ggsy_demo1.entity.FileTraversal;
import com.gjsy.weishoot.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 本地相册: 外部存储中每个含图片的文件夹为一个相册, 点击进入PhotoGridActivity选图,
 * 选好的图片在StaticAttribute.albumphotolist中, 以结果码1返回
 */
public class AlbumActivity extends BaseActivity {
	private ListView listView;
	private List<FileTraversal> folders = new ArrayList<FileTraversal>();
	private List<Album> albumlist = new ArrayList<Album>();

	@Override
	public void initContentView() {
		setContentView(R.layout.album_layout);
		listView = (ListView) findViewById(R.id.album_listview);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
	}

	@Override
	public void initViews() {
		// The scan runs synchronously inside initViews, so the list appears only after the whole
		// tree has been walked.
		findImages(Environment.getExternalStorageDirectory());
		for (int i = 0; i < folders.size(); i++) {
			Album album = new Album();
			album.setFileName(folders.get(i).filename);
			album.setSize(String.valueOf(folders.get(i).filecontent.size()));
			// get(0) cannot fail, because findImages adds a folder only at the moment it stores
			// that folder's first path.
			album.setFistImageUrl(folders.get(i).filecontent.get(0));
			albumlist.add(album);
		}
		listView.setAdapter(new AlbumAdapter(this, albumlist));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(AlbumActivity.this, PhotoGridActivity.class);
				Bundle bundle = new Bundle();
				// The tapped folder travels whole as a Parcelable under the key "date".
				bundle.putParcelable("date", folders.get(position));
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 已在PhotoGridActivity选好图片, 把结果码1交给发布页面
		if (requestCode == 1 && resultCode == 1) {
			setResult(1);
			finish();
		}
	}

	// 递归查找图片(跳过隐藏文件夹), 每个含图片的文件夹加入folders
	private void findImages(File dir) {
		// listFiles returns null for a folder that cannot be read, and that branch then simply
		// ends.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		// Sorting fixes the order in which folders appear. Files compare by path with case
		// counted, so "Camera" sorts before "a.jpg". The Camera subfolder is then listed before
		// its parent.
		Arrays.sort(files);
		// One FileTraversal per directory, created lazily so that folders without images never
		// appear.
		FileTraversal folder = null;
		for (File file : files) {
			// Lowercasing serves only the checks below: ".JPG" counts as an image, while the
			// stored path keeps its real case.
			String name = file.getName().toLowerCase();
			// Names starting with a dot are skipped, files and folders alike, so hidden trees are
			// never searched.
			if (name.startsWith(".")) {
				continue;
			}
			if (file.isDirectory()) {
				findImages(file);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				if (folder == null) {
					folder = new FileTraversal();
					folder.filename = dir.getName();
					folders.add(folder);
				}
				folder.filecontent.add(file.getAbsolutePath());
			}
		}
	}
}

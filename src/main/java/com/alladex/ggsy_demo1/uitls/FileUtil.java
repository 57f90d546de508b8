/*
 * Static file helpers: recursive emptying of folders, single and list deletes, listing a folder's
 * files oldest first, loading a local picture, and clearing the app's external cache through the
 * same recursive emptying.
 */
package com.alladex.ggsy_demo1.uitls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 文件Uitls类
 */
public class FileUtil {

	/**
	 * 清空文件夹（含子文件夹）；文件夹本身保留，不存在时什么也不做
	 */
	public static void deleteAllFile(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] files = dir.listFiles();
		// listFiles gives null on an I/O error, which is treated like an empty folder.
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				// Children go first so the subfolder is empty when deleted, since File.delete only
				// removes empty directories.
				deleteAllFile(f);
			}
			f.delete();
		}
	}

	public static void deleteFile(String path) {
		if (path != null) {
			new File(path).delete();
		}
	}

	public static void deleteFiles(List<File> files) {
		for (File f : files) {
			f.delete();
		}
	}

	/**
	 * 文件夹中的文件，按修改时间从旧到新排序；文件夹不存在时为空列表
	 */
	public static List<File> getFileSort(String dirPath) {
		List<File> list = new ArrayList<File>();
		File[] files = new File(dirPath).listFiles();
		if (files == null) {
			return list;
		}
		for (File f : files) {
			// Subfolders are skipped; only plain files are listed.
			if (f.isFile()) {
				list.add(f);
			}
		}
		Collections.sort(list, new Comparator<File>() {
			@Override
			public int compare(File f1, File f2) {
				// Long.compare avoids the overflow that subtracting times could give; equal times
				// keep their listing order, as Collections.sort is stable.
				return Long.compare(f1.lastModified(), f2.lastModified());
			}
		});
		return list;
	}

	/**
	 * 读取本地图片；路径为空、文件不存在或无法解码时返回null
	 */
	public static Bitmap getImageBitmap(String path) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * 清除外部缓存（/sdcard/Android/data/包名/cache）
	 */
	public static void cleanExternalCache(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// getExternalCacheDir can return null; deleteAllFile returns at once on null.
			deleteAllFile(context.getExternalCacheDir());
		}
	}
}

/*
 * Image helpers for files and upload: JPEG saving, base64 of a file's raw bytes, base64 of a
 * downsampled JPEG for smaller uploads, and extension parsing.
 */
package com.alladex.ggsy_demo1.uitls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片Uitls类: saving, base64 for upload, extensions.
 */
public class ImageUtil {

	/**
	 * Longest side of an image uploaded on mobile data.
	 */
	private static final int SMALL_SIDE = 1280;

	public static void deleteFile(String path) {
		FileUtil.deleteFile(path);
	}

	/**
	 * 保存为JPEG，父文件夹不存在时创建
	 */
	public static void saveMyBitmap(String path, Bitmap bm) {
		File f = new File(path);
		// Creates missing parent folders; when they already exist mkdirs just returns false.
		f.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(f);
			// Quality 100 keeps the most detail, at the largest file size.
			bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 文件内容转base64（头像上传）
	 */
	public static String Base64(String path) {
		return GetImageStr(path);
	}

	/**
	 * 文件内容转base64（图片上传）；读取失败时返回null
	 */
	public static String GetImageStr(String path) {
		try {
			InputStream in = new FileInputStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The whole file is read into memory in 8 KB chunks; NO_WRAP gives one line with no
			// newlines.
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			return android.util.Base64.encodeToString(out.toByteArray(), android.util.Base64.NO_WRAP);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 缩小并压缩后转base64（移动网络下上传小图）；无法解码时返回null
	 */
	public static String StirngFileToBase64Samll(String path, Context context) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		// Pixel cap 1280 x 1280 = 1,638,400: a 4000 x 3000 photo gives ceil(sqrt(12,000,000 /
		// 1,638,400)) = 3, rounded up to sample size 4, so it decodes at 1000 x 750.
		o.inSampleSize = ImageLoaderWithScale.computeSampleSize(o, -1, SMALL_SIDE * SMALL_SIDE);
		o.inJustDecodeBounds = false;
		Bitmap bm = BitmapFactory.decodeFile(path, o);
		if (bm == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 70, out);
		// Recycled once compressed, since only the bytes are needed.
		bm.recycle();
		return android.util.Base64.encodeToString(out.toByteArray(), android.util.Base64.NO_WRAP);
	}

	/**
	 * 扩展名（不含点），没有时为""
	 */
	public static String fileExtension(String path) {
		int dot = path.lastIndexOf('.');
		// A dot before the last slash belongs to a folder: "a.b/c" gives "", "x/p.jpg" gives
		// "jpg", "p." gives "".
		if (dot < 0 || dot < path.lastIndexOf('/')) {
			return "";
		}
		return path.substring(dot + 1);
	}
}

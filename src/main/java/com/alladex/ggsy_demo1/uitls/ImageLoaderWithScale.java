package com.alladex.ggsy_demo1.uitls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Sampled decoding of local images, so large photos load within memory.
 */
public class ImageLoaderWithScale {

	/**
	 * Power-of-two sample size so that the decoded image keeps at least minSideLength on its
	 * shorter side and at most maxNumOfPixels pixels; -1 leaves either bound out. Options with no
	 * size (outWidth/outHeight 0) give 1.
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128
				: (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		if (upperBound < lowerBound) {
			return lowerBound;
		}
		if (maxNumOfPixels == -1 && minSideLength == -1) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}

	/**
	 * Sampled decode, turned upright from the EXIF orientation; null on failure.
	 */
	public static Bitmap loadBitmapWithRotation(Context context, Uri fileUri, int minSideLength, int maxNumOfPixels) {
		try {
			Bitmap bitmap = logBitmapImageWitchScale(context, fileUri, minSideLength, maxNumOfPixels);
			if (bitmap == null) {
				return null;
			}
			int degree = readDegree(fileUri.getPath());
			if (degree == 0) {
				return bitmap;
			}
			Matrix matrix = new Matrix();
			matrix.postRotate(degree);
			return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		} catch (Exception e) {
			return null;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * Sampled decode; null when the image can't be decoded.
	 */
	public static Bitmap logBitmapImageWitchScale(Context context, Uri uri, int minSideLength, int maxNumOfPixels)
			throws FileNotFoundException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(context, uri, options);
		options.inSampleSize = computeSampleSize(options, minSideLength, maxNumOfPixels);
		options.inJustDecodeBounds = false;
		return decode(context, uri, options);
	}

	/**
	 * Sampled decode scaled by the Matrix to the screen width.
	 */
	public static Bitmap cutSingleBitmap_byMatrix(Context context, String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0) {
			return null;
		}
		float scale = (float) context.getResources().getDisplayMetrics().widthPixels / options.outWidth;
		return cutBitmap(context, path, scale);
	}

	/**
	 * Decode scaled by scale (sampled first, then the Matrix for the rest).
	 */
	public static Bitmap cutBitmap(Context context, String path, float scale) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		while (scale * options.inSampleSize * 2 <= 1) {
			options.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		float rest = scale * options.inSampleSize;
		if (rest == 1) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postScale(rest, rest);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws FileNotFoundException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Rotation from the EXIF orientation; 0 when the file has none or can't be read.
	 */
	private static int readDegree(String path) {
		int orientation;
		try {
			orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
		} catch (IOException e) {
			return 0;
		}
		switch (orientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			return 90;
		case ExifInterface.ORIENTATION_ROTATE_180:
			return 180;
		case ExifInterface.ORIENTATION_ROTATE_270:
			return 270;
		default:
			return 0;
		}
	}
}

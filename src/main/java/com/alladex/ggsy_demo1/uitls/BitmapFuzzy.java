package com.alladex.ggsy_demo1.uitls;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 图片模糊处理
 */
public class BitmapFuzzy {

	private static final int RADIUS = 10;
	private static final int ITERATIONS = 3;

	/**
	 * Box blur of a copy of src (src is left as it is); null on failure.
	 */
	public static Drawable BoxBlurFilter(Bitmap src) {
		try {
			int width = src.getWidth();
			int height = src.getHeight();
			int[] in = new int[width * height];
			int[] out = new int[width * height];
			src.getPixels(in, 0, width, 0, 0, width, height);
			for (int i = 0; i < ITERATIONS; i++) {
				blur(in, out, width, height);
				blur(out, in, height, width);
			}
			Bitmap blurred = Bitmap.createBitmap(in, width, height, Bitmap.Config.ARGB_8888);
			return new BitmapDrawable(blurred);
		} catch (Exception e) {
			return null;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * One horizontal pass of a running-sum box blur over each row of in, written transposed to
	 * out, so that two calls blur both ways.
	 */
	private static void blur(int[] in, int[] out, int width, int height) {
		int div = RADIUS * 2 + 1;
		for (int y = 0; y < height; y++) {
			int row = y * width;
			int a = 0, r = 0, g = 0, b = 0;
			for (int i = -RADIUS; i <= RADIUS; i++) {
				int p = in[row + clamp(i, width)];
				a += p >>> 24;
				r += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
			}
			for (int x = 0; x < width; x++) {
				out[x * height + y] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);
				int p1 = in[row + clamp(x + RADIUS + 1, width)];
				int p0 = in[row + clamp(x - RADIUS, width)];
				a += (p1 >>> 24) - (p0 >>> 24);
				r += ((p1 >> 16) & 0xff) - ((p0 >> 16) & 0xff);
				g += ((p1 >> 8) & 0xff) - ((p0 >> 8) & 0xff);
				b += (p1 & 0xff) - (p0 & 0xff);
			}
		}
	}

	private static int clamp(int i, int size) {
		return i < 0 ? 0 : (i >= size ? size - 1 : i);
	}
}

/*
 * Memory-cache front for preview bitmaps, using a cache supplied by the caller. On a miss it
 * builds the bitmap with ImageLoaderWithScale, either single-image or multi-image cropping
 * depending on type, and stores the result under a key made from the type and the path.
 */
package com.alladex.ggsy_demo1.uitls;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class ImageLoader {

    private static final int TYPE_SINGLE = 0;
    private static final int TYPE_MULTI = 1;

    /**
     * LRUCache 中获取图片
     * 
     * @param filepath
     *            图片路径
     * @param type
     *            加载图片的类型，这里只有两种：单图和多图
     * @param context
     *            所在上下文
     * @return
     */
    public static Bitmap loadBitmap(String filepath, int type, Context context, LruCache<String, Bitmap> mMemoryCache) {
        // The type is prefixed to the path, so the same file loaded as single (0) and as multi (1)
        // gets two separate entries.
        String imageKey = type + filepath;
        // 从LruCache中取图片//需要为标题设置键值对
        Bitmap mBitmap = getBitmapFromMemoryCache(imageKey, mMemoryCache);
        if (mBitmap == null) {// 表明LruCache 中没有缓存图片
            // Any other type leaves mBitmap null, and that null is what gets passed on to be
            // cached.
            if (type == TYPE_SINGLE) {
                mBitmap = ImageLoaderWithScale.cutSingleBitmap_byMatrix(context, filepath);
            }
            else if (type == TYPE_MULTI) {
                mBitmap = ImageLoaderWithScale.cutBitmap(context, filepath, (float) 0.15);
            }
            addBitmapToMemoryCache(imageKey, mBitmap, mMemoryCache);
        }
        return mBitmap;
    }

    /**
     * 存入LruCache
     * 
     * @param key
     *            关键字
     * @param bitmap
     *            位图
     */
    public static void addBitmapToMemoryCache(String key, Bitmap bitmap, LruCache<String, Bitmap> mMemoryCache) {
        // Only inserts when the key is absent, so an existing entry is never replaced.
        if (getBitmapFromMemoryCache(key, mMemoryCache) == null) {// 如果没有找到对应的value就把图片添加到LruCache中
            mMemoryCache.put(key, bitmap);
        }
    }
    /**
     * 从LruCache中取图片
     * @param key
     *            缓存的键
     * @return 位图
     */
    public static Bitmap getBitmapFromMemoryCache(String key, LruCache<String, Bitmap> mMemoryCache) {
    	TestManager.Log("utils.ImageLoader------>从LruCache中取图片", key);
        // The cache is looked up twice; the result is whatever the second lookup returns.
        return mMemoryCache.get(key) == null ? null : mMemoryCache.get(key);
    }

}

/*
 * Loads a bitmap for a content Uri into one ImageView and keeps decoded bitmaps in a private
 * LruCache keyed by Uri. On a hit the cached bitmap is shown directly. On a miss it is decoded at
 * a reduced size through ImageLoaderWithScale, shown, and then cached. Cache size is fixed at
 * construction to one eighth of the heap limit, measured in kilobytes.
 */
package com.alladex.ggsy_demo1.uitls;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.io.FileNotFoundException;

public class ImageLoaderWithLruCache {
    /**
     * Counts insertions only; evictions are never subtracted, so it can exceed the number of
     * bitmaps actually held.
     */
    private int imageNumbers = 0;
    private Context mContext;// 获得上下文，为了后面根据URI取图片，生成位图
    private LruCache<Uri, Bitmap> mMemoryCache;
    private ImageView imageview;

    /**
     * 构造方法进行传参
     * 
     * @param context
     * @param imageview
     */
    public ImageLoaderWithLruCache(Context context, ImageView imageview) {
        this.mContext = context;
        this.imageview = imageview;
        buildCache();
    }

    /**
     * LruCache 参数传递
     */
    private void buildCache() {
        // Heap limit in KB, so a 64 MB limit gives 65536 here and a cache budget of 8192 KB.
        final int maxMemory = (int) Runtime.getRuntime().maxMemory() / 1024;// 获得最大可用内存（KB）
        final int cachesize = maxMemory / 8;
        mMemoryCache = new LruCache<Uri, Bitmap>(cachesize) {
            @Override
            protected int sizeOf(Uri key, Bitmap bitmap) {
                // Each entry is measured in KB to match the KB budget passed to the constructor.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * 把从文件中读取到的Bitmap添加到LruCache中
     * 
     * @param key
     * @param bitmap
     */
    private void addBitmapToMemoryCache(Uri key, Bitmap bitmap) {
        if (getBitmapFromMemCache(key) == null) {// 如果取出对应的value是空的，即表面此LruCache 中不包含想key对应的数据
            mMemoryCache.put(key, bitmap);
            imageNumbers++;
            TestManager.Log("utils.ImageLoaderWithLruCache", "已存入缓存的图片数量为++++++++++++++++"+String.valueOf(imageNumbers));
        }
    }

    /**
     * 从LruCache中取图片
     * 
     * @param key
     *            缓存的键
     * @return 位图
     */
    private Bitmap getBitmapFromMemCache(Uri key) {
        return mMemoryCache.get(key);
    }

    /**
     * 从LRUCache中按键（uri）读取图片，没有时从uri加载并缓存，展示图片在ImageView对象中
     */
    public void loadBitmap(Uri uri) {
        Bitmap bitmap = getBitmapFromMemCache(uri);
        if (bitmap != null) {
            imageview.setImageBitmap(bitmap);
        }
        else {
            try {
                // A FileNotFoundException from the decode skips the display and the caching below,
                // leaving the view with whatever it showed before.
                bitmap = ImageLoaderWithScale.logBitmapImageWitchScale(mContext, uri, 600, 1024 * 1024);
                imageview.setImageBitmap(null);
                imageview.setImageBitmap(bitmap);
                addBitmapToMemoryCache(uri, bitmap);
            } catch (FileNotFoundException e) {
            }
        }
    }
}

/*
 * Shows a list of image URLs as zoomable pages in a ViewPager, loading each picture through the
 * shared Universal Image Loader on its own background thread. Each position has one slot in the
 * view array and one MyHandler, both sized from the list in the constructor. instantiateItem fills
 * the requested slot and may prepare its neighbours. getPageView creates a view and starts a load
 * only for an empty slot, and that position's handler sets the bitmap on whatever view then
 * occupies the slot. destroyItem empties the slot, so late results for a dropped page are ignored.
 */
package com.alladex.ggsy_demo1.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.alladex.ggsy_demo1.uitls.Options;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.polites.android.GestureImageView;

import java.util.ArrayList;
import java.util.List;

public class ShowTopicPhotoAdapter extends PagerAdapter {
    private Context mContext;
    private List<String> url_list;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;
    private GestureImageView[] view;
    /**
     * One handler per position, indexed like view; initHandler fills it to the length of url_list
     * in the constructor.
     */
    private List<MyHandler> list_handler = new ArrayList<MyHandler>();


    public ShowTopicPhotoAdapter(List<String> photo_url_list,
                                 Context mContext) {
        this.url_list = photo_url_list;
        this.mContext = mContext;
        view = new GestureImageView[photo_url_list.size()];
        options = Options.getTopicoptions2();
        initHandler();
    }

    @Override
    public int getCount() {
        return url_list == null ? 0 : url_list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Nulling the slot forces a rebuild and reload on the page's next visit, and makes
        // MyHandler discard a bitmap that arrives afterwards.
        container.removeView(view[position]);
        if (view[position] != null) {
            view[position] = null;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Only the first visit prepares neighbours. Position 0 of 4 prepares slot 1, while
        // position 1 prepares only slot 2, because the left check needs position 2 or more.
        if (view[position] == null) {
            view[position] = getPageView(mContext, position);
            if (position >= 2) {
                view[position - 1] = getPageView(mContext, position - 1);
            }

            if (position < (view.length - 1)) {
                view[position + 1] = getPageView(mContext, position + 1);
            }
        }
        // With the slot filled, this returns the existing view and starts no new load.
        view[position] = getPageView(mContext, position);
        container.addView(view[position]);
        return view[position];
    }

    /**
     * image加载
     */

    @SuppressWarnings("deprecation")
    private GestureImageView getPageView(Context context, int position) {

        GestureImageView view;
        if (this.view[position] == null) {
            // 使用imageloader加载图片
            this.view[position] = new GestureImageView(mContext);
            try {
                // The try covers creating and starting the thread; the code inside run executes
                // later on the new thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // loadImageSync blocks this worker thread until the image is ready,
                        // targeting 800 by 800 with the shared display options.
                        Bitmap bitmap = imageLoader.loadImageSync(url_list.get(position), new ImageSize(800,800),options);
                        Message message = new Message();
                        message.what = position;
                        message.obj = bitmap;
                        // The message goes to this position's handler, and what carries the index
                        // back to the slot.
                        list_handler.get(position).sendMessage(message);
                    }
                }).start();
            } catch (Exception e) {
            }

            view = this.view[position];
        } else {
            view = this.view[position];
        }
        return view;
    }

    /**
     * Handlers made with the no-argument constructor run on the looper of the thread that creates
     * them, here the thread building the adapter.
     */
    class MyHandler extends Handler {
        public MyHandler() {
            super();
        }

        public MyHandler(Looper L) {
            super(L);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bitmap b = (Bitmap) msg.obj;
            // A null slot means the page was destroyed while loading, so the bitmap is dropped.
            if (b != null && view[msg.what] != null)
                view[msg.what].setImageBitmap(b);
        }
    }

    /**
     * Must run before any page loads, since each worker looks up list_handler by its position.
     */
    private void initHandler() {
        for (int i = 0; i < url_list.size(); i++) {
            list_handler.add(new MyHandler());
        }
    }

}

/*
 * Pages through album photos in a ViewPager, showing each one in a zoomable GestureImageView that
 * is decoded from its local file on a background thread. The view array has one slot per photo.
 * instantiateItem fills the slot for the requested page and may also prepare the pages next to it.
 * getPageView builds a view and starts a decode only when the slot is empty. The handler puts the
 * decoded bitmap into whatever view then sits in that slot, and destroyItem empties the slot, so a
 * decode that ends after its page was dropped is discarded.
 */
package com.alladex.ggsy_demo1.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alladex.ggsy_demo1.entity.AlbumPhotos;
import com.alladex.ggsy_demo1.uitls.ImageLoaderWithScale;
import com.alladex.ggsy_demo1.uitls.Options;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.polites.android.GestureImageView;

import java.io.File;
import java.util.List;

public class ShowPhotoAdapter extends PagerAdapter {
    private Context mContext;
    private List<AlbumPhotos> albumPhotos;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;
    private GestureImageView[] view;

    public ShowPhotoAdapter(List<AlbumPhotos> albumPhotos, Context mContext) {
        this.albumPhotos = albumPhotos;
        this.mContext = mContext;
        // Positions index this array directly, so its length is the list size at construction.
        view = new GestureImageView[albumPhotos.size()];
        options = Options.getTopicoptions2();
    }

    @Override
    public int getCount() {
        return albumPhotos == null ? 0 : albumPhotos.size();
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
        // Clearing the slot makes getPageView build a new view and decode again if the page
        // returns, and makes the handler ignore a late bitmap for this page.
        container.removeView(view[position]);
        if (view[position] != null) {
            view[position] = null;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Only the first visit to a page prepares its neighbours. For position 3 of 5, slots 2 and
        // 4 get views and start decoding. For position 1 the left neighbour is not prepared,
        // because the check needs position 2 or more.
        if (view[position] == null) {
            view[position] = getPageView(mContext, position);
            if (position >= 2) {
                view[position - 1] = getPageView(mContext, position - 1);
            }

            if (position < (view.length - 1)) {
                view[position + 1] = getPageView(mContext,position + 1);
            }
        }
        // For a filled slot getPageView returns the same view, so this adds the existing view
        // without starting another decode.
        view[position] = getPageView(mContext, position);
        container.addView(view[position]);
        return view[position];
    }

    /**
     * 加载图片
     */

    private GestureImageView getPageView(Context context, final int position){

        GestureImageView view;
        if (this.view[position] == null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                    (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.view[position] = new GestureImageView(mContext);
            this.view[position].setLayoutParams(params);
            // Decoding runs off the calling thread and only the handler touches the view; if
            // decoding throws, no message goes out and the page stays empty.
            new Thread() {
                @Override
                public void run() {
                    try {
                        Bitmap bitmap = ImageLoaderWithScale.loadBitmapWithRotation(mContext, Uri.fromFile(new File(albumPhotos.get(position).getFileUrl())),600, 640000);
                        Message message = new Message();
                        // The page index travels in what so the handler can find the slot.
                        message.what = position;
                        message.obj = bitmap;
                        handler.sendMessage(message);
                    }catch (Exception e){

                    }

                }
            }.start();

            view = this.view[position];
        } else {
            view = this.view[position];
        }
        return view;
    }


    /**
     * Built with the default constructor, so it handles messages on the looper of the thread that
     * creates the adapter.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            int position = msg.what;
            Bitmap b = (Bitmap)msg.obj;
            // The slot is null if the page was destroyed before its decode ended, and such a
            // bitmap is dropped.
            if(b!=null&&view[position]!=null)
                view[position].setImageBitmap(b);
        }
    };
}

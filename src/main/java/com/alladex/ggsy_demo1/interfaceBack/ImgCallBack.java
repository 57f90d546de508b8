/*
 * Callback that hands over a loaded Bitmap together with its target ImageView.
 */
package com.alladex.ggsy_demo1.interfaceBack;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 接口回调
 */
public interface ImgCallBack {
    void resultImgCall(ImageView imageView, Bitmap bitmap);
}

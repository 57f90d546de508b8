/*
 * Process-wide mutable static state shared between screens: screen size, photo-selection lists and
 * counters, fixed flags, and a dp-to-pixel helper.
 */
package com.alladex.ggsy_demo1.uitls;

import android.content.Context;
import android.graphics.Bitmap;

import com.alladex.ggsy_demo1.entity.AlbumPhotos;
import com.alladex.ggsy_demo1.entity.PhotoEntity;

import java.util.ArrayList;
import java.util.List;

public class StaticAttribute {
	public static int ScreenWidth=0;
	public static int ScreenHeight=0;
	public static int phtonNumber=0;
	public static List<AlbumPhotos> albumphotolist=new ArrayList<AlbumPhotos>();
	public static List<String> searchHistoryList=new ArrayList<String>();
	public static List<PhotoEntity> photoEntity = new ArrayList<PhotoEntity>();
	public static List<Bitmap> maplist = new ArrayList<Bitmap>();
	public static int MAX_PHOTO_NUM = 9;
	public static int CUR_PHOTO_NUM = 0;
	public final static boolean isCycle=false;//是否无限循环菜单，默认不循环
    public final static int BACK_DESTRTY=1;//按一次后退键即退出应用
    /**
     * Converts dp to pixels using the display density and rounds to the nearest pixel. For
     * example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0, which becomes 28.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
     }
	
}

/*
 * Pages through the photos held in StaticAttribute.albumphotolist, which the caller fills before
 * starting this screen. The adapter is built from that list, and the first page shown comes from
 * the "curIndex" extra.
 */
package com.alladex.ggsy_demo1.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.alladex.ggsy_demo1.adapter.ShowPhotoAdapter;
import com.alladex.ggsy_demo1.uitls.StaticAttribute;
import com.gjsy.weishoot.R;

/**
 * 多图浏览
 *
 */
public class ShowPhotoActivity extends Activity implements ViewPager.OnPageChangeListener {
	public static boolean flag = true;
	private ViewPager vp_guide;
	private int dotCount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showphoto_layout2);
		vp_guide = (ViewPager) findViewById(R.id.vp_guide2);
		// 设置ViewPager的滑动监听
		vp_guide.setOnPageChangeListener(this);
		// Records how many photos the shared list holds when the screen opens.
		dotCount = StaticAttribute.albumphotolist.size();
		setPage();
	}
	
	private void setPage() {
		vp_guide.setAdapter(new ShowPhotoAdapter(StaticAttribute.albumphotolist, this));
		// -1 stands for a missing extra, and in that case the pager starts at the first photo.
		int curIndex = this.getIntent().getIntExtra("curIndex", -1);
		if(curIndex!=-1){
			vp_guide.setCurrentItem(curIndex);
		}else{
			vp_guide.setCurrentItem(0);			
		}
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}
	@Override
	public void onPageSelected(int arg0) {
		
	}

}

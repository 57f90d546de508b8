/*
 * Sets up the one shared ImageLoader with its default configuration when the process starts,
 * before any screen asks it to display an image.
 */
package com.alladex.ggsy_demo1;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/** 应用入口: 初始化全局的图片加载器 (the screens use ImageLoader.getInstance()) */
public class WeiSheApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}

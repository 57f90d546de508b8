/*
 * Builds Universal Image Loader display settings and loader instances for the app's avatar and
 * topic images. Each options getter returns a new DisplayImageOptions; they differ in placeholder
 * drawable (head image or topic background), whether disk caching is on, and scaling or decoding
 * settings. The two loader factories each create a separate ImageLoader and initialize it with a
 * disk cache folder named after the current user's code in SQLTable.userinfo, so that field must
 * be loaded first. No state is kept between calls.
 */
package com.alladex.ggsy_demo1.uitls;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.gjsy.weishoot.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

public class Options {

	/**
	 * The same default head image covers the loading, empty-URI and failure cases, and results are
	 * kept in memory and on disk.
	 */
	public static DisplayImageOptions getHeadOptions(){
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_headimage) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.default_headimage)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.default_headimage) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.displayer(new FadeInBitmapDisplayer(100))// 是否图片加载好后渐入的动画时间
				.build();
	}
	
	/**
	 * Same settings as getHeadOptions, but with the topic background as the placeholder for all
	 * three cases.
	 */
	public static DisplayImageOptions getTopicoptions(){
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.topic_back) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.topic_back)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.topic_back) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.displayer(new FadeInBitmapDisplayer(100))// 是否图片加载好后渐入的动画时间
				.build();
	}
	
	/**
	 * Without cacheOnDisk the library default applies, so downloaded avatars are kept only in the
	 * memory cache and are fetched again once evicted.
	 */
	public static DisplayImageOptions getHeadOptionsNoDisk(){
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_headimage) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.default_headimage)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.default_headimage) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.displayer(new FadeInBitmapDisplayer(100))// 是否图片加载好后渐入的动画时间
				.build();
	}
	
	public static DisplayImageOptions getTopicoptionsNoDisk(){
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.topic_back) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.topic_back)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.topic_back) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.displayer(new FadeInBitmapDisplayer(100))// 是否图片加载好后渐入的动画时间
				.build();
	}
	
	/**
	 * Memory-only topic options that also pass fixed bitmap decoding options to the loader.
	 */
	public static DisplayImageOptions getPhotoGridOptions() {
		// The sample size is computed once here from an empty Options object, not from each image,
		// so every image decoded with these options uses the same value.
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inSampleSize = ImageLoaderWithScale.computeSampleSize(o, 400, 400*100);

	return new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.topic_back) // 设置图片在下载期间显示的图片
			.showImageForEmptyUri(R.drawable.topic_back)// 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.topic_back) // 设置图片加载/解码过程中错误时候显示的图片
			.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
			.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
			.displayer(new FadeInBitmapDisplayer(100))// 是否图片加载好后渐入的动画时间
			.decodingOptions(o).build(); // 设置图片解码配置
		}
	
	/**
	 * Has no placeholder images and no fade-in. EXACTLY_STRETCHED scales the decoded bitmap to
	 * exactly the target view size, enlarging it if needed.
	 */
	public static DisplayImageOptions getTopicoptions2(){
		return new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)// 设置图片以如何的编码方式显示
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.build();
	}
	
	/**
	 * Same settings as getTopicoptionsNoDisk.
	 */
	public static DisplayImageOptions getTopicoptionsNoSD(){
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.topic_back) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.topic_back)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.topic_back) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.displayer(new FadeInBitmapDisplayer(100))// 是否图片加载好后渐入的动画时间
				.build();
	}
	
	
	/**
	 * Avatar images are cached under /weishe/<uCode>/friends_dheadimage/ in the app's own cache
	 * folder. SQLTable.userinfo must be non-null when this is called.
	 */
	public static ImageLoader getFriendImageImageLoader(Context context){
		// The anonymous subclass gives a separate instance with its own configuration instead of
		// the shared ImageLoader.getInstance() singleton.
		ImageLoader imageloder=new ImageLoader(){};
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
	    .threadPriority(Thread.NORM_PRIORITY - 2)
	    .denyCacheImageMultipleSizesInMemory()
	    .diskCacheFileNameGenerator(new Md5FileNameGenerator())
	    .diskCacheSize(50 * 1024 * 1024) // 50 Mb
	    .tasksProcessingOrder(QueueProcessingType.LIFO)
	    .discCache(new UnlimitedDiscCache(StorageUtils.getOwnCacheDirectory(context, "/weishe/"+SQLTable.userinfo.uCode+SQLTable.FRIENDS_HEADIMAGE)))
	    .writeDebugLogs()
	    .build();

		// init must run before the loader can display anything.
		imageloder.init(config);
		return imageloder;
	}
	
	/**
	 * Same configuration as getFriendImageImageLoader, but it caches in the user's root folder
	 * /weishe/<uCode>/.
	 */
	public static ImageLoader getMyImageImageLoader(Context context){
		ImageLoader imageloder=new ImageLoader(){};
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
	    .threadPriority(Thread.NORM_PRIORITY - 2)
	    .denyCacheImageMultipleSizesInMemory()
	    .diskCacheFileNameGenerator(new Md5FileNameGenerator())
	    .diskCacheSize(50 * 1024 * 1024) // 50 Mb
	    .tasksProcessingOrder(QueueProcessingType.LIFO)
	    .discCache(new UnlimitedDiscCache(StorageUtils.getOwnCacheDirectory(context, "/weishe/"+SQLTable.userinfo.uCode+"/")))
	    .writeDebugLogs()
	    .build();

		imageloder.init(config);
		return imageloder;
	}
}

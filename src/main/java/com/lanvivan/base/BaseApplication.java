/*
 * Sets up the shared Universal Image Loader when the process starts and empties its memory cache
 * when the system reports low memory. The static display options become the loader's defaults, so
 * a display call that passes no options gets the placeholder drawable, both caches and RGB_565
 * bitmaps, which take 2 bytes per pixel instead of 4.
 */
package com.lanvivan.base;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.lanvivan.base.util.BaseCONST;
import com.lanvivan.coldjoke.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class BaseApplication extends Application {
	
	private static String TAG = "BaseApplication";

	protected static DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
	.showStubImage(R.drawable.default_top_ad_pic)
	.showImageOnFail(R.drawable.default_top_ad_pic)
	.showImageForEmptyUri(R.drawable.default_top_ad_pic)
	.delayBeforeLoading(100)
	.resetViewBeforeLoading(false)
	.cacheOnDisc(true)
	.cacheInMemory(true)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();

	private Context context;

	@Override
	public void onCreate() {
		super.onCreate();

		this.context = this.getApplicationContext();
		initImageLoader(context);
	}

	/**
	 * ImageLoader配置
	 * @param context
	 */
	public static void initImageLoader(Context context){
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, BaseCONST.DIR.CACHE);
		// The memory cache holds at most 4 * 1024 * 1024 = 4,194,304 bytes of bitmaps. The disc
		// cache has no size cap and names files by the MD5 of the image URI. Only one decoded size
		// per URI is kept in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.threadPriority(4)
		.memoryCache(new LruMemoryCache(4 * 1024 * 1024))
		.threadPoolSize(3)
		.discCache(new UnlimitedDiscCache(cacheDir, new Md5FileNameGenerator()))
		.denyCacheImageMultipleSizesInMemory()
		.defaultDisplayImageOptions(imageOptions)
		.build();
		// init must run before any ImageLoader display call, and onCreate does this at process
		// start.
		ImageLoader.getInstance().init(config);
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Only the memory cache is dropped; images already written to the disc cache stay and are
		// reloaded from there.
		ImageLoader.getInstance().clearMemoryCache();
		System.gc();
	}

	public Context getAppContext(){
		return this.context;
	}
}

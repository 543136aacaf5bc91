/*
 * Loads bitmaps for ImageViews off the UI thread, either from a URL or from a local path; for a
 * URL it first downloads into a folder when the file is missing. Both methods share one map of
 * soft references. A cache hit is returned at once. A miss returns null and starts a worker thread
 * that decodes a 96x96 thumbnail or a display-bounded image, caches it and posts it through a
 * Handler to the caller's callback. Failures are silent, and the callback is then never called.
 */
package com.lanvivan.coldjoke.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.lanvivan.base.manager.BaseBitmapManager;
import com.lanvivan.base.manager.BaseDisplayManager;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;

/**
 * imageloader
 */
public class AsyncImgLoader {
	private static AsyncImgLoader instance = null;
	// cache
	// key+value 用途:用于判断是否缓存过；key带上是否缩略图。工作线程写入，界面线程读取
	private ConcurrentHashMap<String, SoftReference<Bitmap>> imageCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
	/**
	 * 单例
	 * 
	 * @return
	 */
	public static AsyncImgLoader getInstance() {
		if (instance == null) {
			synchronized (AsyncImgLoader.class) {
				if (instance == null) {
					instance = new AsyncImgLoader();
				}
			}
		}
		return instance;
	}
	private AsyncImgLoader() {
	}
	/**
	 * 通过url获取图片
	 * 
	 * @param context
	 * @param imageUrl
	 * @param imageView
	 * @param imageCallback
	 * @param folder
	 * @param isNeedThumbnail
	 * @return
	 */
	@SuppressLint("HandlerLeak")
	public Bitmap loadDrawableByUrl(final Context context,
			final String imageUrl, final ImageView imageView,
			final UrlImageCallback imageCallback, final File folder,
			final boolean isNeedThumbnail) {
		//缓存里有直接返回
		if (imageCache.containsKey(imageUrl + isNeedThumbnail)) {
			// The key is the URL with the boolean appended, so "a.jpg" as a thumbnail is stored
			// under "a.jpgtrue" and the full image under "a.jpgfalse", which keeps both sizes
			// apart.
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl + isNeedThumbnail);
			// The garbage collector may clear the soft reference under memory pressure; get then
			// yields null and the code falls through to a reload.
			Bitmap bitmap = softReference.get();
			if (bitmap != null) {
				return bitmap;
			}
		}
		//缓存里没有，通过handle机制获取
		final Handler urlHandler = new Handler() {
			// handleMessage runs on the thread that called loadDrawableByUrl, because the
			// no-argument Handler binds to that thread's Looper, so this method must be called
			// from a Looper thread such as the UI thread.
			@Override
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Bitmap) message.obj, imageView,
						imageUrl);
			}
		};
		//启动一个新的线程去获取资源放到handle中
		new Thread() {
			// Every early return below ends the load without caching or posting, so the callback
			// fires only with a non-null bitmap.
			public void run() {
				Bitmap bitmap = null;
				try {
					//获取本地imagefileName，判断是否有
					String fileName = BaseBitmapManager.getInstance()
							.getFileNameByUrl(imageUrl);
					// Without a local file name there is nothing to look up or download into, so
					// the load is dropped with no callback.
					if (fileName == null) {
						return;
					}
					//获取已经缓存的图片file
					File bitmapFile = new File(folder + File.separator
							+ fileName);
					// The file under folder acts as a disk cache: the download runs only when the
					// file is missing, and later calls for the same URL decode the stored file.
					if (bitmapFile == null || !bitmapFile.exists()) {
						//下载图片,result返回是否成功标识
						boolean result = BaseBitmapManager.getInstance()
								.downBitmapByUrl(context, imageUrl, bitmapFile);
						if (!result) {
							return;
						}
					}
					//下载完了下载的bitmapFile也载入进来就行了
					if (isNeedThumbnail) {
						//获取缩略图
						bitmap = BaseBitmapManager.getInstance()
								.getThumbnailByPath(context,
										bitmapFile.getAbsolutePath(), 96, 96);
					} else {
						//获取图片，按屏幕尺寸缩放
						bitmap = BaseBitmapManager.getInstance()
								.getBitmapByFile(
										context,
										bitmapFile,
										BaseBitmapManager.getInstance()
												.getOptions(bitmapFile),
										BaseDisplayManager.getInstance()
												.getDisplayWidth(context),
										BaseDisplayManager.getInstance()
												.getDisplayHeight(context),
										true);
					}
					if (bitmap == null) {
						return;
					}
				} catch (Exception e) {
					// Exceptions from download or decode are swallowed here, so a failed load
					// looks the same to the caller as one still running.
					return;
				}
				// new SoftReference(bitmap)-->使用软引用特性
				imageCache.put(imageUrl + isNeedThumbnail, new SoftReference<Bitmap>(bitmap));
				//发送到handle中处理
				Message message = urlHandler.obtainMessage(0, bitmap);
				// The bitmap was cached just before this, so a repeat call after the callback gets
				// it synchronously; the message carries it as obj with what set to 0.
				urlHandler.sendMessage(message);
			}
		}.start();
		// Null means the image is not ready yet; the caller gets it later through imageCallback.
		return null;
	}
	/**
	 * 通过本地文件获取图片
	 * 
	 * @param context
	 * @param imagePath
	 * @param imageView
	 * @param imageCallback
	 * @param isNeedThumbnail
	 * @return
	 */
	@SuppressLint("HandlerLeak")
	public Bitmap loadDrawableByPath(final Context context,
			final String imagePath, final ImageView imageView,
			final FileImageCallback imageCallback,
			final boolean isNeedThumbnail) {
		//判断是否有缓存
		if (imageCache.containsKey(imagePath + isNeedThumbnail)) {
			// Same key rule as for URLs, path plus the boolean, in the same map that URL entries
			// use.
			SoftReference<Bitmap> softReference = imageCache.get(imagePath + isNeedThumbnail);
			Bitmap bitmap = softReference.get();
			if (bitmap != null) {
				return bitmap;
			}
		}
		// 消息截获
		final Handler pathHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				//返回更新操作
				imageCallback.imageLoaded((Bitmap) message.obj, imageView,
						imagePath);
			}
		};
		// Unlike the URL path there is no download: a missing file ends the load with no callback.
		new Thread() {
			public void run() {
				Bitmap bitmap = null;
				try {
					File bitmapFile = new File(imagePath);
					if (bitmapFile == null || !bitmapFile.exists()) {
						return;
					}
					//是否带缩略图
					if (isNeedThumbnail) {
						bitmap = BaseBitmapManager.getInstance()
								.getThumbnailByPath(context,
										bitmapFile.getAbsolutePath(), 96, 96);
					} else {
						bitmap = BaseBitmapManager.getInstance()
								.getBitmapByFile(
										context,
										bitmapFile,
										BaseBitmapManager.getInstance()
												.getOptions(bitmapFile),
										BaseDisplayManager.getInstance()
												.getDisplayWidth(context),
										BaseDisplayManager.getInstance()
												.getDisplayHeight(context),
										true);
					}
					if (bitmap == null) {
						return;
					}
				} catch (Exception e) {
					return;
				}
				imageCache.put(imagePath + isNeedThumbnail, new SoftReference<Bitmap>(bitmap));
				Message message = pathHandler.obtainMessage(0, bitmap);
				pathHandler.sendMessage(message);
			}
		}.start();
		return null;
	}
	/*
	 * 通过url下载的回调函数(下载完成后调用刷新加载)
	 */
	public interface UrlImageCallback {
		/**
		 * Called on the Handler's thread with a non-null bitmap, plus the same imageView and URL
		 * that were passed to loadDrawableByUrl.
		 */
		public void imageLoaded(Bitmap image, ImageView imageView, String imageUrl);
	}
	/*
	 * 通过文件获取回调函数(加载完成后调用刷新加载)
	 */
	public interface FileImageCallback {
		public void imageLoaded(Bitmap image, ImageView imageView,
				String imagePath);
	}
}

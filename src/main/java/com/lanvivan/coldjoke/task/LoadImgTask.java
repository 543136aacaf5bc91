/*
 * Loads bitmaps for image views. When a copy is still held in the memory cache it is returned at
 * once; otherwise the image is fetched on a new thread and delivered later through ImageCallback.
 */
package com.lanvivan.coldjoke.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.lanvivan.base.util.LOG;
import com.lanvivan.coldjoke.util.ImageUtil;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public class LoadImgTask {
	private Context context;
	//建立软参照HashMap对象
	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	
	public LoadImgTask(Context context) {
		this.context = context;
	}
	
	/**
	 * Returns the cached bitmap right away, or returns null after starting a background load. In
	 * the null case the caller must wait for imageLoaded.
	 */
	public Bitmap loadDrawable(final String imageUrl, final ImageView imageView, final ImageCallback imageCallback, final File file, final boolean isNeedThumbnail) {
		//如果缓存过就从缓存中取出数据
		if(imageCache.containsKey(imageUrl)){
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
			// The garbage collector may have cleared a soft reference; in that case the image is
			// loaded again.
			Bitmap bitmap = softReference.get();
			if(bitmap != null){
				return bitmap;
			}
		}
		//缓存中没有图像，则从网络上取出数据，并将取出的数据缓存到内存中
		final Handler handler = new Handler(){
			public void handleMessage(Message message) {
			    LOG.i(context, "test0", String.valueOf(message.obj));
				imageCallback.imageLoaded((Bitmap) message.obj, imageView, imageUrl);
			};
		};
		new Thread(){
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = ImageUtil.getBitmap(context, imageUrl, file, isNeedThumbnail);
				} catch (Exception e) {
				    LOG.e(e);
				}
				// A failed load sends no message, so imageLoaded is never called for that image.
				if(bitmap != null){
					imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
					Message message = handler.obtainMessage(0, bitmap);
					handler.sendMessage(message);
				}
			};
		}.start();
		return null;
	}
	//回调接口
	public interface ImageCallback{
		public void imageLoaded(Bitmap bitmap, ImageView imageView, String imageUrl);
	}
}

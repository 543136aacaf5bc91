/*
 * Process-wide helper for decoding images and reading raw file bytes. Callers normally call
 * getOptions first to read only the bounds. They then pass those options to getBitmapByPath, which
 * picks a power-of-two sample from them and decodes again with a fresh Options. getThumbnailByPath
 * chains both steps. The singleton holds no state.
 */
package com.lanvivan.base.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class BaseBitmapManager {

	private static BaseBitmapManager instance = null;

	public static BaseBitmapManager getInstance() {
		if (instance == null) {
			synchronized (BaseBitmapManager.class) {
				if (instance == null) {
					instance = new BaseBitmapManager();
				}
			}
		}
		return instance;
	}

	private BaseBitmapManager() {
	}

	/**
	 * 只读取图片的尺寸
	 */
	public BitmapFactory.Options getOptions(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, no pixels are allocated. Only outWidth and outHeight are
		// filled, and they are -1 when the file cannot be decoded.
		BitmapFactory.decodeFile(path, options);
		return options;
	}

	public BitmapFactory.Options getOptions(File file) {
		return getOptions(file.getAbsolutePath());
	}

	/**
	 * 按目标尺寸缩小采样后读取图片；inSample为false时按原尺寸读取
	 */
	public Bitmap getBitmapByPath(Context context, String path, BitmapFactory.Options options, int width, int height,
			boolean inSample) {
		int sample = 1;
		// When the bounds are unknown (-1 after a failed bounds pass), the image is decoded at
		// full size with sample 1. Expects positive width and height.
		if (inSample && options.outWidth > 0 && options.outHeight > 0) {
			// Doubles the sample while either halved dimension still reaches the target. Example:
			// 4000x3000 with target 1080x1920: 2000>=1080 gives sample 2, then 1000<1080 and
			// 750<1920 stop the loop, so the image decodes at 2000x1500.
			while (options.outWidth / (sample * 2) >= width || options.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
		}
		BitmapFactory.Options decode = new BitmapFactory.Options();
		decode.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, decode);
	}

	public Bitmap getBitmapByFile(Context context, File file, BitmapFactory.Options options, int width, int height,
			boolean inSample) {
		return getBitmapByPath(context, file.getAbsolutePath(), options, width, height, inSample);
	}

	public Bitmap getBitmapByFile(Context context, File file) {
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	/**
	 * 缩略图：缩小到不小于width x height的最小采样
	 */
	public Bitmap getThumbnailByPath(Context context, String path, int width, int height) {
		return getBitmapByPath(context, path, getOptions(path), width, height, true);
	}

	public Bitmap getBitmapByResid(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	/**
	 * 读取文件从offset起的length个字节；length为-1时读到末尾
	 */
	public byte[] getBytesByFileName(String fileName, int offset, int length) {
		try {
			File file = new File(fileName);
			// A negative length means everything from offset to the end. Example: a 1000-byte file
			// with offset 100 gives 900 bytes.
			int size = length < 0 ? (int) file.length() - offset : length;
			byte[] bytes = new byte[size];
			InputStream in = new FileInputStream(file);
			try {
				in.skip(offset);
				int read = 0;
				// A single read may return fewer bytes than asked, so the loop keeps reading. At
				// end of stream it stops early and leaves the rest of the array zero.
				while (read < size) {
					int n = in.read(bytes, read, size - read);
					if (n < 0) {
						break;
					}
					read += n;
				}
			} finally {
				in.close();
			}
			return bytes;
		} catch (Exception e) {
			return null;
		}
	}

	public int dpToPx(Context context, int dp) {
		return BaseDisplayManager.dip2px(context, dp);
	}

	public boolean isGIF(String url) {
		// Compares only the lowercased ending, so ".GIF" matches but a URL with a query after
		// ".gif" does not.
		return url != null && url.toLowerCase().endsWith(".gif");
	}
}

/*
 * Disk cache in which each key is a file name under the app cache directory. Each file stores the
 * expiry time in milliseconds, then the object with Java serialization. put writes in that order,
 * and getAsObject reads in the same order, checking the expiry first. Every call to get makes a
 * new instance pointing at the same directory.
 */
package com.lanvivan.base.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 对象缓存：每个键一个文件，存放到期时间和序列化的对象
 */
public class ACache {

	private File cacheDir;

	public static ACache get(Context context) {
		return new ACache(new File(context.getCacheDir(), "ACache"));
	}

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
		cacheDir.mkdirs();
	}

	/**
	 * 保存对象，saveTime秒后过期
	 */
	public void put(String key, Serializable value, int saveTime) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(cacheDir, key)));
			try {
				// The 1000L keeps the product in long arithmetic so a large saveTime cannot
				// overflow. Example: saveTime 60 stores now plus 60000.
				out.writeLong(System.currentTimeMillis() + saveTime * 1000L);
				out.writeObject(value);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			// A failed write removes the partial file, so a later read does not find a truncated
			// entry.
			new File(cacheDir, key).delete();
		}
	}

	/**
	 * 读取对象；不存在或已过期返回null
	 */
	public Object getAsObject(String key) {
		File file = new File(cacheDir, key);
		if (!file.exists()) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			try {
				// An expired entry is deleted when it is read and reported as absent.
				if (in.readLong() < System.currentTimeMillis()) {
					file.delete();
					return null;
				}
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// A corrupt entry or a class that cannot be read back returns null, and the file stays
			// on disk.
			return null;
		}
	}

	public void clear() {
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}

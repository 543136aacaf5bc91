/*
 * Static logging front end switched on by init and off by quitLogcat or notifyStop. i, w and d
 * print only while that switch is on. Their tag joins the object's simple class name and the
 * method string, for example "HomeFragment.onCreate". e always logs with the fixed tag "LOG".
 */
package com.lanvivan.base.util;

import android.content.Context;
import android.util.Log;

/**
 * 日志工具：标签为调用者的类名加方法名
 */
public class LOG {

	private static boolean enabled = false;

	public static void init(Context context, int versionCode, int level, boolean enable) {
		enabled = enable;
	}

	public static void i(Object obj, String method, String msg) {
		if (enabled) {
			Log.i(tag(obj, method), msg);
		}
	}

	public static void w(Object obj, String method, String msg) {
		if (enabled) {
			Log.w(tag(obj, method), msg);
		}
	}

	public static void d(Object obj, String method, String msg) {
		if (enabled) {
			Log.d(tag(obj, method), msg);
		}
	}

	public static void e(Exception e) {
		Log.e("LOG", "exception", e);
	}

	public static void quitLogcat() {
		enabled = false;
	}

	public static int notifyStop() {
		quitLogcat();
		return 0;
	}

	private static String tag(Object obj, String method) {
		// A null object still produces a tag, for example "null.onCreate".
		String name = obj == null ? "null" : obj.getClass().getSimpleName();
		return name + "." + method;
	}
}

/*
 * A lazily created singleton that reads device locale and package details on demand. Each getter
 * queries the system again, stores the answer in its field and returns it. If the query throws,
 * the exception is swallowed and the field's previous value comes back. Before any successful
 * read, that value is null for the strings, 0 for the version code and "0" for the version name.
 */
package com.lanvivan.base.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lanvivan.coldjoke.R;

import java.util.Locale;

public class BaseConfManager {

	private static BaseConfManager instance = null;

	public static BaseConfManager getInstance() {
		if (instance == null) {
			synchronized (BaseConfManager.class) {
				if (instance == null) {
					instance = new BaseConfManager();
				}
			}
		}
		return instance;
	}

	private String language;
	private String country;
	private String channel;
	private int versionCode = 0;
	private String versionName = "0";

	private BaseConfManager() {
	}

	/**
	 * 得到系统默认语言
	 */
	public String getLanguage() {
		try {
			language = Locale.getDefault().getLanguage();
		} catch (Exception e) {
		}
		return language;
	}
	/**
	 * 得到系统默认国家
	 */
	public String getCountry() {
		try {
			country = Locale.getDefault().getCountry();
		} catch (Exception e) {
		}
		return country;
	}
	public String getChannel(Context context) {
		try {
			// getMetaData catches its own failures and returns null, so channel becomes null
			// rather than keeping an older value.
			channel = getMetaData(context, "UMENG_CHANNEL");
		} catch (Exception e) {
		}
		return channel;
	}
	public int getVersionCode(Context context) {
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					context.getApplicationContext().getPackageName(), 0);
			versionCode = packInfo.versionCode;
		} catch (Exception e) {
		}
		return versionCode;
	}
	public String getVersionName(Context context) {
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					context.getApplicationContext().getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (Exception e) {
		}
		return versionName;
	}
	public String getMetaData(Context context, String key) {
		String value = null;
		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			// A key absent from metaData yields the text "null", not null, because
			// String.valueOf(Object) turns null into that string. If the application has no
			// meta-data bundle at all, the caught exception leaves value null.
			value = String.valueOf(ai.metaData.get(key));
		} catch (Exception e) {
		}
		return value;
	}
	public String getAppName(Context context) {
		return context.getResources().getString(R.string.app_name);
	}
}

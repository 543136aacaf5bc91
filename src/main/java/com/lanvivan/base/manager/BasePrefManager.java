/*
 * Typed get and set wrappers over one private SharedPreferences file shared by every caller.
 * Getters return defValue when the key is absent. Reading a key stored with another type throws
 * ClassCastException. Setters call commit, which writes to disk before returning, so they should
 * stay off the UI thread for frequent writes.
 */
package com.lanvivan.base.manager;

import android.content.Context;
import android.content.SharedPreferences;

public class BasePrefManager {

	/**
	 * Renaming this file would leave every value written under the old name unreadable.
	 */
	private static final String PREFS_NAME = "prefs";

	private static BasePrefManager instance = null;

	public static BasePrefManager getInstance() {
		if (instance == null) {
			synchronized (BasePrefManager.class) {
				if (instance == null) {
					instance = new BasePrefManager();
				}
			}
		}
		return instance;
	}

	private BasePrefManager() {
	}

	private SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public String getStringFromPrefs(Context context, String key, String defValue) {
		return getPrefs(context).getString(key, defValue);
	}

	public void setStringToPrefs(Context context, String key, String value) {
		getPrefs(context).edit().putString(key, value).commit();
	}

	public boolean getBooleanFromPrefs(Context context, String key, boolean defValue) {
		return getPrefs(context).getBoolean(key, defValue);
	}

	public void setBooleanToPrefs(Context context, String key, boolean value) {
		getPrefs(context).edit().putBoolean(key, value).commit();
	}

	public int getIntFromPrefs(Context context, String key, int defValue) {
		return getPrefs(context).getInt(key, defValue);
	}

	public void setIntToPrefs(Context context, String key, int value) {
		getPrefs(context).edit().putInt(key, value).commit();
	}

	public long getLongFromPrefs(Context context, String key, long defValue) {
		return getPrefs(context).getLong(key, defValue);
	}

	public void setLongToPrefs(Context context, String key, long value) {
		getPrefs(context).edit().putLong(key, value).commit();
	}
}

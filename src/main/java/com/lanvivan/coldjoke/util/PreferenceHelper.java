/*
 * Saves the chosen theme's style id in preferences under one key and reads it back.
 */
package com.lanvivan.coldjoke.util;

import android.content.Context;

import com.lanvivan.base.manager.BasePrefManager;
import com.lanvivan.coldjoke.R;

/**
 * 保存的主题（日间 AppTheme_Default / 夜间 AppTheme_Another）
 */
public class PreferenceHelper {

	private static final String KEY_THEME = "theme";

	public static void setTheme(Context context, int styleId) {
		BasePrefManager.getInstance().setIntToPrefs(context, KEY_THEME, styleId);
	}

	public static int getTheme(Context context) {
		int theme = BasePrefManager.getInstance().getIntFromPrefs(context, KEY_THEME, R.style.AppTheme_Default);
		// Any stored value other than the night style, including a style id left from an earlier
		// build, maps to the day style.
		return theme == R.style.AppTheme_Another ? theme : R.style.AppTheme_Default;
	}
}

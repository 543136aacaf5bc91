/*
 * Reads the system brightness setting and returns 255 when the setting has no value.
 */
package com.lanvivan.base.util;

import android.content.Context;
import android.provider.Settings;

public class ScreenBrightUtil {

	/**
	 * 系统屏幕亮度（0-255）
	 */
	public static int getScreenBrightness(Context context) {
		return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
	}
}

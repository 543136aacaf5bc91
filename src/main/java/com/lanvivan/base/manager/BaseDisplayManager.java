/*
 * Singleton that reads screen size in pixels from the given context's display metrics, plus a
 * static dp-to-pixel conversion.
 */
package com.lanvivan.base.manager;

import android.content.Context;

public class BaseDisplayManager {

	private static BaseDisplayManager instance = null;

	public static BaseDisplayManager getInstance() {
		if (instance == null) {
			synchronized (BaseDisplayManager.class) {
				if (instance == null) {
					instance = new BaseDisplayManager();
				}
			}
		}
		return instance;
	}

	private BaseDisplayManager() {
	}

	public int getDisplayWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public int getDisplayHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int dip2px(Context context, float dip) {
		// Adding 0.5 rounds to the nearest pixel instead of truncating. For example, 3dp at
		// density 1.5 is 4.5, which becomes 5 instead of 4.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}

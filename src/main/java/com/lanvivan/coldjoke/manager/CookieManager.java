/*
 * Singleton whose context is replaced on every getInstance call. getSessionId therefore asks
 * UserManager using the context from the most recent caller.
 */
package com.lanvivan.coldjoke.manager;

import android.content.Context;

/**
 * 旧版任务取会话cookie（webpy_session_id）的入口；会话由UserManager保存
 */
public class CookieManager {

	private static CookieManager instance = null;
	private Context context;

	public static CookieManager getInstance(Context context) {
		if (instance == null) {
			synchronized (CookieManager.class) {
				if (instance == null) {
					instance = new CookieManager();
				}
			}
		}
		instance.context = context;
		return instance;
	}

	private CookieManager() {
	}

	public String getSessionId() {
		return UserManager.getSessionId(context);
	}
}

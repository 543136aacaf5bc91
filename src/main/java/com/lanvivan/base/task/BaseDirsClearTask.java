package com.lanvivan.base.task;

import android.content.Context;

import com.lanvivan.base.BaseThread;
import com.lanvivan.base.manager.BasePrefManager;
import com.lanvivan.base.manager.BaseStorageManager;

/**
 * Waits 3 seconds and then runs the storage clear at most once per versionCode, using
 * FOLDER_CLEARED in preferences as the marker. If it is interrupted during the wait, it does
 * nothing.
 */
public class BaseDirsClearTask extends BaseThread {
	private Context ctx;
	private int versionCode;

	public BaseDirsClearTask(Context ctx, int versionCode) {
		this.ctx = ctx;
		this.versionCode = versionCode;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			return;
		}
		// 每个版本只清理一次
		int old = BasePrefManager.getInstance().getIntFromPrefs(ctx,
				"FOLDER_CLEARED", 0);
		if (old != versionCode) {
			// The version is recorded before clear runs, so the clear is not repeated for this
			// version even if it ends early.
			BasePrefManager.getInstance().setIntToPrefs(ctx,
					"FOLDER_CLEARED", versionCode);
			BaseStorageManager.getInstance().clear(ctx);
		}
	}
}

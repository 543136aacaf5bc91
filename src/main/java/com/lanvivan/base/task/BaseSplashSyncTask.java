package com.lanvivan.base.task;

import android.content.Context;

import com.lanvivan.base.BaseThread;
import com.lanvivan.base.manager.BaseNetworkManager;
import com.lanvivan.base.manager.BaseSplashManager;

/**
 * Runs the splash sync on this thread: it calls the network manager's Wi-Fi check first, then
 * passes the context and URL to the splash manager.
 */
public class BaseSplashSyncTask extends BaseThread {
	private Context ctx;
	private String url;

	public BaseSplashSyncTask(Context context, String url) {
		this.ctx = context;
		this.url = url;
	}

	@Override
	public void run() {
		BaseNetworkManager.getInstance().isWifiConnected(ctx);
		BaseSplashManager.getInstance().splashSync(ctx, url);
	}
}

/*
 * Background thread that waits 2 seconds, then reports this device's identifiers and model to url
 * with an HTTP GET. run calls umengConfig before localConfig. An interrupt during the sleep logs
 * the exception and ends the thread with no report.
 */
package com.lanvivan.base.task;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lanvivan.base.manager.BaseNetworkManager;
import com.lanvivan.base.util.LOG;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class BaseConfReportTask extends Thread {

	private Context ctx;
	private String url;

	public BaseConfReportTask(Context ctx, String url) {
		this.ctx = ctx;
		this.url = url;
	}

	@Override
	public void run() {

		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			LOG.e(e);
			return;
		}

		LOG.i(this, "run", "start");

		umengConfig();

		localConfig();
	}

	private void localConfig() {
		TelephonyManager tManager = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = Settings.System.getString(ctx.getContentResolver(),
				Settings.Secure.ANDROID_ID);

		String IMEI = tManager.getDeviceId();
		String deviceType = Build.MODEL + " " + Build.VERSION.SDK + " "
				+ Build.VERSION.RELEASE;

		String strDeviceType = "unknown";
		try {
			strDeviceType = URLEncoder.encode(deviceType, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			LOG.e(e);
		}

		// Only devicetype is URL-encoded, so "MODEL SDK RELEASE" has its spaces sent as "+". If
		// encoding throws, "unknown" is sent. IMEI and deviceid are appended as returned.
		String fullUrl = url + "?" + "IMEI=" + IMEI + "&deviceid=" + deviceId
				+ "&devicetype=" + strDeviceType;

		BaseNetworkManager.getInstance().httpGET(ctx, fullUrl);

		LOG.i(this, "localConfig", "done");
	}

	private void umengConfig() {

		LOG.i(this, "umengConfig", "done");
	}
}

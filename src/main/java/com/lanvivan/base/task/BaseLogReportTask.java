/*
 * Background thread that waits 4 seconds, then uploads the error log file from BaseStorageManager
 * by HTTP POST to url, along with device, network and storage details. It sends only when
 * DISABLE_DIAGNOSIS is not set, LOG reports no earlier upload, LOG reports reporting is on, and
 * the file exists. After an upload attempt, LOG is marked reported and the file is deleted.
 */
package com.lanvivan.base.task;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.lanvivan.base.manager.BaseNetworkManager;
import com.lanvivan.base.manager.BasePrefManager;
import com.lanvivan.base.manager.BaseStorageManager;
import com.lanvivan.base.util.LOG;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

public class BaseLogReportTask extends Thread {

	private Context ctx;
	private String versionName;
	private String url;

	public BaseLogReportTask(Context ctx, String versionName, String url) {
		this.ctx = ctx;
		this.versionName = versionName;
		this.url = url;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(4 * 1000);
		} catch (InterruptedException e) {
			return;
		}

		LOG.i(this, "run", "start");

		// These checks run in order, and the first match ends the run. Only the final else branch
		// reads or sends anything.
		if (BasePrefManager.getInstance().getBooleanFromPrefs(ctx,
				"DISABLE_DIAGNOSIS", false)) {
			LOG.i(this, "run", "user do not help");
		} else if (LOG.isLogReported()) {
			LOG.i(this, "run", "reported");
		} else if (!LOG.isLogReporting()) {
			LOG.i(this, "run", "cool!!!");
		} else {

			File logerrfile = BaseStorageManager.getInstance().getLogErrFile();
			if (logerrfile == null || !logerrfile.exists()) {
				LOG.i(this, "run", "logerrfile not found");
			} else {
				try {

					StringBuilder sb = new StringBuilder();
					BufferedReader reader = new BufferedReader(new FileReader(
							logerrfile));
					// readLine drops line terminators, so the lines are joined with no separator
					// in the log parameter.
					String line = reader.readLine();
					while (line != null) {
						sb.append(line);
						line = reader.readLine();
					}
					reader.close();

					LOG.i(this, "run", "reporting");

					TelephonyManager tManager = (TelephonyManager) ctx
							.getSystemService(Context.TELEPHONY_SERVICE);
					ConnectivityManager cm = (ConnectivityManager) ctx
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					// getActiveNetworkInfo returns null when there is no active network. The
					// resulting exception on info is caught below and still reaches the finally
					// block.
					NetworkInfo info = cm.getActiveNetworkInfo();

					String networkOperator = tManager.getSimOperatorName()
							+ ";typeName=" + info.getTypeName()
							+ ";networkType=" + tManager.getNetworkType()
							+ ";host=" + Proxy.getHost(ctx) + ";port="
							+ Proxy.getPort(ctx);

					Map<String, String> paramsMap = new HashMap<String, String>();
					paramsMap.put("imei", tManager.getDeviceId());

					paramsMap.put("device_model", Build.MODEL + " "
							+ Build.VERSION.SDK + " " + Build.VERSION.RELEASE);
					paramsMap.put("network_operator", networkOperator);
					paramsMap.put("androidesk_version", versionName);
					paramsMap.put("android_version", Build.VERSION.RELEASE);
					paramsMap.put("internl_storage", String
							.valueOf(BaseStorageManager.getInstance()
									.getInternalAvailableStore()));
					paramsMap.put("external_storage", String
							.valueOf(BaseStorageManager.getInstance()
									.getSDAvailableStore()));
					paramsMap.put("log", sb.toString());

					BaseNetworkManager.getInstance().httpPOST(ctx, url,
							paramsMap);

				} catch (Exception e) {
					LOG.e(e);
				} finally {
					// Runs whether the POST succeeded or threw, so a failed upload is not retried.
					// Either way the file is deleted and the reported flag is set.
					LOG.setLogReported();
					logerrfile.delete();
					LOG.i(this, "run", "succ");
				}
			}
		}

	}
}

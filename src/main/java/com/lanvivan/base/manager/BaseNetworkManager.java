/*
 * Plain HTTP and connectivity helpers built on the Apache HttpClient bundled with older Android.
 * Every request builds a fresh client through createHttpClient. No cookies or connections
 * therefore carry from one call to the next. The GET and POST methods swallow every exception and
 * report failure or a non-200 status as null. They block the calling thread until done or timed
 * out, and the network checks read the active network from ConnectivityManager.
 */
package com.lanvivan.base.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class BaseNetworkManager {

	private static BaseNetworkManager instance = null;

	/**
	 * Twenty seconds, used both for opening the connection and for waiting between bytes of the
	 * response.
	 */
	private static final int TIMEOUT = 20 * 1000;

	public static BaseNetworkManager getInstance() {
		if (instance == null) {
			synchronized (BaseNetworkManager.class) {
				if (instance == null) {
					instance = new BaseNetworkManager();
				}
			}
		}
		return instance;
	}

	private BaseNetworkManager() {
	}

	/**
	 * 新建带超时的HttpClient，响应中的Cookie保存在它的CookieStore里
	 */
	public DefaultHttpClient createHttpClient(Context context) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		return new DefaultHttpClient(params);
	}

	/**
	 * GET请求，返回内容；失败返回null
	 */
	public String httpGET(Context context, String url) {
		try {
			HttpEntity entity = httpGETEntity(context, url);
			// EntityUtils uses the response's declared charset when there is one and falls back to
			// UTF-8 otherwise.
			return entity == null ? null : EntityUtils.toString(entity, "utf-8");
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * GET请求，返回实体；失败返回null
	 */
	public HttpEntity httpGETEntity(Context context, String url) {
		try {
			HttpResponse response = createHttpClient(context).execute(new HttpGet(url));
			// Only exactly 200 counts as success; any other status, including other 2xx codes,
			// yields null, as do connection errors and timeouts.
			if (response.getStatusLine().getStatusCode() == 200) {
				return response.getEntity();
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * POST表单，返回内容；失败返回null
	 */
	public String httpPOST(Context context, String url, Map<String, String> params) {
		try {
			List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
			// A null params map throws here, and the catch below turns it into a null result.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
			HttpPost post = new HttpPost(url);
			// The pairs are sent as an application/x-www-form-urlencoded body in UTF-8.
			post.setEntity(new UrlEncodedFormEntity(pairs, "utf-8"));
			HttpResponse response = createHttpClient(context).execute(post);
			if (response.getStatusLine().getStatusCode() == 200) {
				return EntityUtils.toString(response.getEntity(), "utf-8");
			}
		} catch (Exception e) {
		}
		return null;
	}

	private NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active, and also if the service is unavailable.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public boolean isMobileConnected(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// Requires an actually connected network, not one still connecting, of the cellular type.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	public boolean isWifiConnected(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 网络类型："WIFI"或"MOBILE"；无网络返回""
	 */
	public String getNetworkType(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		if (info == null) {
			return "";
		}
		// Does not check isConnected, and reports every non-Wi-Fi type as "MOBILE".
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
	}
}

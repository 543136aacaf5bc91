/*
 * Intercepts WebView navigation and turns each URL into a message for the handler supplied at
 * construction. A URL is decoded first. The part after the first '#' is scanned for command
 * tokens, and a native-tab command plus a web-tab command set an index and a pop flag. navigate
 * then posts what 307 carrying the part before '#', the index and the flag. The client also
 * resends form data on resubmission, shows an asset error page when loading fails, and can post
 * toast text as what 279.
 */
package com.lanvivan.base.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class BaseWebViewClient extends WebViewClient {
	private Handler handler;

	/**
	 * Host of the main URL, used as the cookie lookup key. It becomes an empty string if the URL
	 * cannot be parsed.
	 */
	private String domain;
	private CookieManager cookieManager;

	public BaseWebViewClient(Context ctx, Handler clientHandler,
			String mainHttpUrl) {
		handler = clientHandler;
		try {
			domain = new URL(mainHttpUrl).getHost();
		} catch (MalformedURLException e) {
			LOG.e(e);
			domain = "";
		}

		// Creates the cookie sync manager for this context before the cookie manager is fetched.
		CookieSyncManager.createInstance(ctx);
		cookieManager = CookieManager.getInstance();

	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		boolean isOverride = false;

		String decodedUrl;
		try {
			decodedUrl = URLDecoder.decode(url, "UTF-8");

		} catch (Exception e) {
			LOG.e(e);
			// If decoding fails, no navigate message is sent and returning false lets the WebView
			// load the URL itself.
			return false;
		}

		LOG.d(this, "shouldOverrideUrlLoading", decodedUrl);

		int cmdStartIndex = decodedUrl.indexOf("#");
		String realUrl;
		boolean isPop = false;
		int index = -1;
		// A URL with no '#' still posts a navigate message, with index -1 and pop false, while the
		// WebView loads the page normally.
		if (cmdStartIndex < 0) {
			realUrl = decodedUrl;
			isPop = false;
			index = -1;
			navigate(index, realUrl, isPop);
			isOverride = false;
		} else {
			// Only the text before the first '#' is forwarded, but commands are matched against
			// the whole decoded URL.
			realUrl = decodedUrl.substring(0, cmdStartIndex);
			List<String[]> cmds = getCmdsInUrl(decodedUrl);
			// A non-numeric value throws out of the loop and skips both switches. navigate still
			// runs with whatever index was set before the failure, and isOverride stays false.
			try {
				int webTab = -1;
				for (String[] param : cmds) {
					if (param.length > 0) {
						if (param.length >= 2 && param[0].equals("#t0")) {
							webTab = Integer.valueOf(param[1]);
						} else if (param.length >= 2 && param[0].equals("#t1")) {
							// holds the native tab until it is mapped below
							index = Integer.valueOf(param[1]);
						} else {
							// other commands must carry a numeric id; a malformed one aborts parsing
							Integer.valueOf(param[0].substring(param[0]
									.indexOf("t") + 1));
						}
					}
				}
				// Shifts the native tab value down by one and picks the flags. For example,
				// "#t1:0" gives index -1 with override and pop, and "#t1:-1" gives -2 and lets the
				// WebView load. Values above 0 or below -4 pass through unchanged, with override
				// and pop both false.
				switch (index) {
				case -4:
					isOverride = true;
					isPop = false;
					index = -5;
					break;
				case -3:
					isOverride = true;
					isPop = false;
					index = -4;
					break;
				case -2:
					isOverride = true;
					isPop = true;
					index = -3;
					break;
				case -1:
					isOverride = false;
					isPop = false;
					index = -2;
					break;
				case 0:
					isOverride = true;
					isPop = true;
					index = -1;
					break;
				default:
					break;
				}
				// Web tab 1 forces override with no pop, whatever the native tab mapping chose.
				switch (webTab) {
				case 1:
					isOverride = true;
					isPop = false;
					break;
				default:
					break;
				}
			} catch (Exception e) {
				LOG.e(e);
			}
			navigate(index, realUrl, isPop);
		}

		return isOverride;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		String mcookie = cookieManager.getCookie(domain);

		if (mcookie != null) {
			mcookie.contains("cookie=");
		}

		String decodedUrl;
		try {
			decodedUrl = URLDecoder.decode(url, "UTF-8");
			int cmdStartIndex = decodedUrl.indexOf("#");
			List<String[]> cmds = null;
			if (cmdStartIndex >= 0) {
				cmds = getCmdsInUrl(decodedUrl);
			}

			int nativeTab = -1;
			if(cmds != null){
				for (String[] param : cmds) {
					if (param.length > 0) {
						if (param.length >= 2 && param[0].equals("#t0")) {
							nativeTab = Integer.valueOf(param[1]);
						}
					}
				}
			}

			switch (nativeTab) {

			default:
				break;
			}
		}

		catch (Exception e) {
			LOG.e(e);
		}
	}

	@Override
	public void onFormResubmission(WebView view, Message dontResend,
			Message resend) {
		// Always resends the form data without asking, instead of the default of not resending.
		resend.sendToTarget();
	}

	/**
	 * Receivers read the keys "index", "newUrl" and "loadNew" under code 307, so these names must
	 * stay in step with them. The method always returns true.
	 */
	public boolean navigate(int index, String newUrl, boolean loadNew) {

		Message msg = new Message();
		msg.what = 307;

		Bundle mBundle = new Bundle();
		mBundle.putInt("index", index);
		mBundle.putString("newUrl", newUrl);
		mBundle.putBoolean("loadNew", loadNew);

		msg.setData(mBundle);
		msg.setTarget(handler);
		msg.sendToTarget();
		return true;
	}

	/**
	 * Posts the text under key "msg" with code 279 for the handler to show.
	 */
	public void ToastClient(String toastMSG) {
		LOG.i(this, "ToastClient", toastMSG);
		Message msg = new Message();
		msg.what = 279;

		Bundle mBundle = new Bundle();
		mBundle.putString("msg", toastMSG);
		msg.setData(mBundle);
		msg.setTarget(handler);
		msg.sendToTarget();
	}


	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {

		// Replaces the failed page with the bundled error page, so the failing URL is not shown.
		view.loadUrl("file:///android_asset/error.html");
	}

	/**
	 * Each regex match is split on ':' or ','. For example, a match "#t1:0" yields {"#t1", "0"},
	 * so element 0 is the command and element 1 its value.
	 */
	private List<String[]> getCmdsInUrl(String url) {
		Matcher m = BaseCONST.HTTP.CMD_PATTERN.matcher(url);
		List<String[]> params = new ArrayList<String[]>();
		while (m.find()) {
			params.add(m.group().split(":|,"));
		}
		return params;
	}
}

/*
 * Stand-in for the WeChat SDK, which no registry here serves and whose app is not on this host.
 * The API reports WeChat as installed and timeline-capable, and logs each registration and each
 * message under the tag "WXAPI" instead of handing it to the app.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	/**
	 * checkSignature is ignored here, unlike the SDK, which uses it to check the WeChat app's
	 * signature.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				Log.i("WXAPI", "registerApp " + id);
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return true;
			}

			@Override
			public int getWXAppSupportAPI() {
				// A fixed value, unlike the SDK, which reads it from the installed WeChat.
				return 0x21020001;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				WXMediaMessage msg = req.message;
				Log.i("WXAPI", "sendReq scene=" + req.scene + " title=" + msg.title + " description="
						+ msg.description + " url=" + ((WXWebpageObject) msg.mediaObject).webpageUrl
						+ " thumb=" + (msg.thumbData != null));
				return true;
			}
		};
	}
}

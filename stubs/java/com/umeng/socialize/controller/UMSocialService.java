/*
 * Stand-in for the social share SDK (newer API), which no registry here serves; Sina, Tencent
 * Weibo, Renren and QZone cannot be reached from this host. Authorising a platform succeeds at
 * once with a local uid and is remembered for the process (UMInfoAgent); a post is logged under
 * the tag "UMSocial" with its platform, text and whether it has a picture, and reported as sent
 * (code 200).
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.UMShareMsg;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class UMSocialService {
	private final Config config = new Config();

	public Config getConfig() {
		return config;
	}

	/**
	 * Completes at once without the sign-in page that the SDK opens; onError and onCancel are
	 * never called here.
	 */
	public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		UMInfoAgent.setOauthed(platform.name());
		Bundle value = new Bundle();
		value.putString("uid", "local-" + platform.name());
		listener.onComplete(value, platform);
	}

	public void postShare(Context context, SHARE_MEDIA platform, UMShareMsg msg,
			SocializeListeners.SnsPostListener listener) {
		listener.onStart();
		Log.i("UMSocial", "postShare " + platform + " text=" + msg.text + " image="
				+ (msg.getMedia() != null && msg.getMedia().getBytes() != null));
		listener.onComplete(platform, 200, new SocializeEntity());
	}

	public static class Config {
		private UMSsoHandler sinaSsoHandler;

		public void setSinaSsoHandler(UMSsoHandler handler) {
			sinaSsoHandler = handler;
		}

		public UMSsoHandler getSinaSsoHandler() {
			return sinaSsoHandler;
		}
	}
}

/*
 * Stand-in for the social share SDK (older API), which no registry here serves. It behaves as
 * UMSocialService: authorising succeeds with a local uid and is remembered (common.InfoAgent);
 * a post is logged under the tag "UMSocial" and reported as sent (code 200).
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.ULocation;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class SocializeController {
	public enum RequestType {
		SOCIAL
	}

	private String shareContent;

	public static SocializeController getController(String descriptor, RequestType type) {
		return new SocializeController();
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	/**
	 * Completes at once without the platform's sign-in page that the SDK opens, so onError is
	 * never called.
	 */
	public void doOauthVerify(Context context, OauthHelper.SHARE_MEDIA platform,
			SocializeListeners.OauthCallbackListener listener) {
		UMInfoAgent.setOauthed(platform.name());
		Bundle value = new Bundle();
		value.putString("uid", "local-" + platform.name());
		listener.onComplete(value, platform);
	}

	public void postShare(Context context, String content, byte[] image, OauthHelper.SHARE_MEDIA platform,
			ULocation location, SocializeListeners.SnsPostListener listener) {
		listener.onStart();
		Log.i("UMSocial", "postShare " + platform + " text=" + (content != null ? content : shareContent)
				+ " image=" + (image != null));
		listener.onComplete(platform, 200, new SocializeEntity());
	}
}

/*
 * Stand-in for the Weibo SDK's single sign-on; sign-in with Weibo cannot be had on this host.
 * authorize() completes at once with a local identity (token, expiry, uid).
 */
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

public class SsoHandler {
	public static final String UID = "1000001";

	public SsoHandler(Activity activity, Weibo weibo) {
	}

	public void authorize(WeiboAuthListener listener) {
		Bundle values = new Bundle();
		values.putString("access_token", "weibo-token-" + UID);
		values.putString("expires_in", "7776000");
		values.putString("uid", UID);
		listener.onComplete(values);
	}

	/**
	 * Empty, unlike the SDK, which finishes sign-in from this activity result.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}

/*
 * Stand-in for the QQ SDK, which no registry here serves; sign-in with QQ cannot be had on this
 * host. login() completes at once with a local identity (token, expiry, openid), requestAsync()
 * answers the user-info request with that identity's nickname and avatar, and shareToQQ() logs
 * the share under the tag "Tencent" and completes.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONObject;

public class Tencent {
	public static final String OPEN_ID = "qq-local-user";

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		try {
			JSONObject values = new JSONObject();
			values.put("access_token", "qq-token-" + OPEN_ID);
			values.put("expires_in", "7776000");
			values.put("openid", OPEN_ID);
			listener.onComplete(values);
		} catch (Exception e) {
			listener.onError(new UiError(-1, e.getMessage(), null));
		}
		return 0;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		Log.i("Tencent", "shareToQQ " + params);
		listener.onComplete(new JSONObject());
	}

	/**
	 * Empty, unlike the SDK, which hands the activity result to the pending login or share
	 * listener.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * The path, parameters and method are ignored: every request gets the same user-info answer.
	 */
	public void requestAsync(String graphPath, Bundle params, String httpMethod, IRequestListener listener, Object state) {
		try {
			JSONObject user = new JSONObject();
			user.put("nickname", "QQ用户");
			user.put("figureurl_qq_2", "");
			listener.onComplete(user, state);
		} catch (Exception e) {
			listener.onUnknowException(e, state);
		}
	}
}

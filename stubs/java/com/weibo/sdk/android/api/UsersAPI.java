/* Stand-in for the Weibo SDK's users API: show() answers with the signed-in identity's name. */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

public class UsersAPI {
	public UsersAPI(Oauth2AccessToken token) {
	}

	/**
	 * Answers at once on the caller's thread, with no network request as the SDK makes.
	 */
	public void show(long uid, RequestListener listener) {
		listener.onComplete("{\"id\":" + uid + ",\"name\":\"微博用户\",\"avatar_large\":\"\"}");
	}
}

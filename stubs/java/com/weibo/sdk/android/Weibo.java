/* Stand-in for the Weibo SDK, which no registry here serves: see sso.SsoHandler. */
package com.weibo.sdk.android;

public class Weibo {
	/**
	 * A new object each call, unlike the SDK's single shared instance.
	 */
	public static Weibo getInstance(String appKey, String redirectUrl) {
		return new Weibo();
	}
}

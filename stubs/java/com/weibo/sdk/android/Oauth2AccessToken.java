/* Stand-in for the Weibo SDK's access token: valid while its expiry (seconds) is ahead. */
package com.weibo.sdk.android;

public class Oauth2AccessToken {
	private String token;
	private long expiresAt;

	public Oauth2AccessToken(String token, String expiresIn) {
		this.token = token;
		this.expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
	}

	public boolean isSessionValid() {
		return token != null && System.currentTimeMillis() < expiresAt;
	}
}

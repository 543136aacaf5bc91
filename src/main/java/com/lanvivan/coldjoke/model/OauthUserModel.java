/*
 * Holds the result of a third-party sign-in: the access token, its expiry kept as text, the user's
 * id on that site, which site it is, and the display name, icon and sex to use. Every value is a
 * String.
 */
package com.lanvivan.coldjoke.model;

/**
 * 第三方登录的用户信息
 */
public class OauthUserModel {

	private String token;
	private String expires_in;
	private String uid;
	private String site;
	private String userName;
	private String userIcon;
	/**
	 * Write-only: there is a setter but no getter, so nothing outside this class can read it back.
	 */
	private String sex;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getExpires_in() {
		return expires_in;
	}

	public void setExpires_in(String expires_in) {
		this.expires_in = expires_in;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}
}

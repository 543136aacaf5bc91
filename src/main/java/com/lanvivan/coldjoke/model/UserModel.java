/*
 * Account data for email registration and login: user name, email and password, plus an icon and
 * an id. userIcon and userId have setters only, so they cannot be read back from outside the
 * class.
 */
package com.lanvivan.coldjoke.model;

public class UserModel {

	private String userName;
	private String email;
	private String password;
	private String userIcon;
	private String userId;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}

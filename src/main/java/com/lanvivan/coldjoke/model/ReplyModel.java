/*
 * One comment on a joke: the author's name, icon and id, the comment text and its time as a
 * string. userId and reply_time can be set but have no getters, so only the name, text and icon
 * can be read back.
 */
package com.lanvivan.coldjoke.model;

public class ReplyModel {

	private String userName;
	private String replyContent;
	private String userIcon;
	private String userId;
	private String reply_time;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setReply_time(String reply_time) {
		this.reply_time = reply_time;
	}
}

/*
 * Serializable carrier for one joke whose id is an int, holding the text, an image URL, the
 * author's id, name and icon, a type, a time kept as text, and the good, bad and reply counts. It
 * has no logic, so each field holds exactly what a caller last set.
 */
package com.lanvivan.coldjoke.model;

import java.io.Serializable;

/**
 * 一条笑话（旧版的列表、审核和离线下载用）；jokeId为整数
 */
public class JokeInfo implements Serializable {

	/**
	 * Fixed serial version, so data serialized earlier still reads back after compatible field
	 * changes; changing the value makes earlier serialized data unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * An int, unlike the String jokeId of JokeModel, so ids passed between the two types need
	 * converting.
	 */
	private int jokeId;
	private String userId;
	private String imgUrl;
	private String jokeText;
	private String userName;
	private String userIcon;
	private String type;
	private String time;
	private int goodNum;
	private int badNum;
	private int replyNum;

	public int getJokeId() {
		return jokeId;
	}

	public void setJokeId(int jokeId) {
		this.jokeId = jokeId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getJokeText() {
		return jokeText;
	}

	public void setJokeText(String jokeText) {
		this.jokeText = jokeText;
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getGoodNum() {
		return goodNum;
	}

	public void setGoodNum(int goodNum) {
		this.goodNum = goodNum;
	}

	public int getBadNum() {
		return badNum;
	}

	public void setBadNum(int badNum) {
		this.badNum = badNum;
	}

	public int getReplyNum() {
		return replyNum;
	}

	public void setReplyNum(int replyNum) {
		this.replyNum = replyNum;
	}
}

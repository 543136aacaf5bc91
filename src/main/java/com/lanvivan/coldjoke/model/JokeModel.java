/*
 * Serializable joke record with a String id, carrying the joke's text, image URIs, status, author
 * fields and counters, plus what the current viewer has done with it: like and dislike flags, read
 * and favorite. The accessors do no checking, so callers must keep the flag values themselves: -1
 * for not acted on, 0 once liked or disliked. read and favorite start false.
 */
package com.lanvivan.coldjoke.model;

import java.io.Serializable;

/**
 * 一条笑话。liked/disliked：0为已赞/已踩，-1为未操作
 */
public class JokeModel implements Serializable {

	/**
	 * Fixed serial version, so serialized jokes still read back after compatible field changes;
	 * changing it makes earlier serialized data unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String jokeId;
	private String time;
	private String jokeText;
	private String type;
	private String small_image_uri;
	private String status;
	private String imgUrl;
	private String userId;
	private String userName;
	private String userIcon;
	private int goodNum;
	private int badNum;
	private int replyNum;
	/**
	 * Starts at -1, so a newly constructed joke counts as not liked until a caller sets 0.
	 */
	private int liked = -1;
	/**
	 * Same convention as liked: -1 until a caller sets 0.
	 */
	private int disliked = -1;
	private boolean read;
	private boolean favorite;

	public String getJokeId() {
		return jokeId;
	}

	public void setJokeId(String jokeId) {
		this.jokeId = jokeId;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getJokeText() {
		return jokeText;
	}

	public void setJokeText(String jokeText) {
		this.jokeText = jokeText;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSmall_image_uri() {
		return small_image_uri;
	}

	public void setSmall_image_uri(String small_image_uri) {
		this.small_image_uri = small_image_uri;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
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

	public int getLiked() {
		return liked;
	}

	public void setLiked(int liked) {
		this.liked = liked;
	}

	public int getDisliked() {
		return disliked;
	}

	public void setDisliked(int disliked) {
		this.disliked = disliked;
	}

	public boolean getRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}
}

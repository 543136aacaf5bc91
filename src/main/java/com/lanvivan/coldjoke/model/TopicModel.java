/*
 * Serializable record of one topic (专题): id, title, summary, body content, a cover image URL, an
 * images field, type, creation time and a top cover URL. Every value, counts included, is a
 * String, so a caller that needs numbers must parse them and deal with null itself.
 */
package com.lanvivan.coldjoke.model;

import java.io.Serializable;

/**
 * 一个专题
 */
public class TopicModel implements Serializable {

	/**
	 * Fixed serial version, so serialized topics still read back after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String gatherId;
	private String title;
	private String summary;
	private String content;
	private String imgUrl;
	/**
	 * One String rather than a list; how several images are packed into it is up to whoever fills
	 * it.
	 */
	private String images;
	private String type;
	/**
	 * A String, unlike JokeModel's int counters; Integer.parseInt on null throws
	 * NumberFormatException.
	 */
	private String replyNum;
	private String timeCreated;
	private String topCoverUrl;

	public String getGatherId() {
		return gatherId;
	}

	public void setGatherId(String gatherId) {
		this.gatherId = gatherId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getReplyNum() {
		return replyNum;
	}

	public void setReplyNum(String replyNum) {
		this.replyNum = replyNum;
	}

	public String getTimeCreated() {
		return timeCreated;
	}

	public void setTimeCreated(String timeCreated) {
		this.timeCreated = timeCreated;
	}

	public String getTopCoverUrl() {
		return topCoverUrl;
	}

	public void setTopCoverUrl(String topCoverUrl) {
		this.topCoverUrl = topCoverUrl;
	}
}

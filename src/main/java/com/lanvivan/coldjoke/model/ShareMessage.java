/*
 * Serializable holder for one joke's share data: id, title, summary, share link, thumbnail URL and
 * topic flag.
 */
package com.lanvivan.coldjoke.model;

import java.io.Serializable;

public class ShareMessage implements Serializable
{
	public boolean isTopicJoke=false;
	public String joke_id;
	public String joke_title;
	public String joke_summary;
	public String joke_share_url;
	public String joke_small_img_url;
}

/*
 * A serializable holder for an announcement, made of public string fields that callers read and
 * set directly.
 */
package com.lanvivan.base.model;

import java.io.Serializable;

public class ADModel implements Serializable {
	/** 公告id */
	public String Adid;
	/** 公告内容 */
	public String content;
	/** 公告发布时间 */
	public String publish_time;
	/** 公告类型 */
	public String type;
	/** 网址 */
	public String url;
}

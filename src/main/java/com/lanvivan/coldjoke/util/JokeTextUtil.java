/*
 * Two static text normalizers for jokes and comments; both throw NullPointerException if the input
 * is null.
 */
package com.lanvivan.coldjoke.util;

/**
 * 笑话和评论文字的整理
 */
public class JokeTextUtil {

	/**
	 * 去掉回车和首尾空白，连续的空行只留一个
	 */
	public static String stringFilter(String str) {
		return str.replace("\r", "").replaceAll("\n\\s*\n+", "\n\n").trim();
	}

	/**
	 * 所有连续空白（含换行）换成一个空格
	 */
	public static String stringBlankFilter(String str) {
		return str.replaceAll("\\s+", " ");
	}
}

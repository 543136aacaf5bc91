package com.lanvivan.coldjoke.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegularUtil {

	/**
	 * 验证?回复内容是否为合法格式
	 * 
	 * @param reply
	 * @return
	 */
	public static boolean checkReply(String reply) {
		// 至少2个非空白字符，中间可有空格和换行
		Pattern IMG_PATTERN = Pattern.compile("(?s)(?=(\\s*\\S){2}).*");
		Matcher matcher = IMG_PATTERN.matcher(reply);
		boolean isMatched = matcher.matches();
		return isMatched;
	}

	/**
	 * 验证内容是否为合法格式
	 * 
	 * @param content
	 * @return
	 */
	public static boolean checkContent(String content) {
		// 至少10个非空白字符，中间可有空格和换行
		Pattern IMG_PATTERN = Pattern.compile("(?s)(?=(\\s*\\S){10}).*");
		Matcher matcher = IMG_PATTERN.matcher(content);
		boolean isMatched = matcher.matches();
		return isMatched;
	}

	/**
	 * 验证邮箱是否为合法格式
	 * 
	 * @param email
	 * @return
	 */
	public static boolean checkEmailAdress(String email) {
		Pattern IMG_PATTERN = Pattern
				.compile("^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$");
		Matcher matcher = IMG_PATTERN.matcher(email);
		boolean isMatched = matcher.matches();
		return isMatched;
	}

	/**
	 * 验证用户名
	 * 
	 * @param name
	 * @return
	 */
	public static boolean checkUserName(String name) {
		Pattern IMG_PATTERN = Pattern.compile("^[a-zA-Z0-9_\u4e00-\u9fa5]{2,12}$");
		Matcher matcher = IMG_PATTERN.matcher(name);
		boolean isMatched = matcher.matches();
		return isMatched;
	}

	/**
	 * 验证密码
	 * 
	 * @param pwd
	 * @return
	 */
	public static boolean checkPwd(String pwd) {
		Pattern IMG_PATTERN = Pattern.compile("^(?=.*[a-zA-Z0-9]).{6,60}$");
		Matcher matcher = IMG_PATTERN.matcher(pwd);
		boolean isMatched = matcher.matches();
		return isMatched;
	}
}

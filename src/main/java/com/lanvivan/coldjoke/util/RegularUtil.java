/*
 * Static checks on user input. Each method compiles its pattern on every call and requires the
 * whole string to match. A null argument throws instead of returning false.
 */
package com.lanvivan.coldjoke.util;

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
		Pattern pattern = Pattern.compile("(?s)(?=(\\s*\\S){2}).*");
		return pattern.matcher(reply).matches();
	}

	/**
	 * 验证内容是否为合法格式
	 * 
	 * @param content
	 * @return
	 */
	public static boolean checkContent(String content) {
		// 至少10个非空白字符，中间可有空格和换行
		Pattern pattern = Pattern.compile("(?s)(?=(\\s*\\S){10}).*");
		return pattern.matcher(content).matches();
	}

	/**
	 * 验证邮箱是否为合法格式
	 * 
	 * @param email
	 * @return
	 */
	public static boolean checkEmailAdress(String email) {
		Pattern pattern = Pattern
				.compile("^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$");
		return pattern.matcher(email).matches();
	}

	/**
	 * 验证用户名
	 * 
	 * @param name
	 * @return
	 */
	public static boolean checkUserName(String name) {
		Pattern pattern = Pattern.compile("^[a-zA-Z0-9_\u4e00-\u9fa5]{2,12}$");
		return pattern.matcher(name).matches();
	}

	/**
	 * 验证密码
	 * 
	 * @param pwd
	 * @return
	 */
	public static boolean checkPwd(String pwd) {
		// "______" fails because it has no letter or digit, while "_____1" passes; a newline fails
		// because . skips line terminators here.
		Pattern pattern = Pattern.compile("^(?=.*[a-zA-Z0-9]).{6,60}$");
		return pattern.matcher(pwd).matches();
	}
}

/*
 * Builds request URLs for the joke web API as plain strings. Login and OAuth URLs get their query
 * strings from URLEncodedUtils.format, while the other methods add caller values without encoding.
 * getAuthorizeUrl stores the OAuth user's token, expiry, uid, site, name and icon through
 * UserManager. The FromLocal methods and getAuthorizeLoginUrl read those stored values back, so
 * getAuthorizeUrl must run first for them to see the current user.
 */
package com.lanvivan.coldjoke.util;

import android.content.Context;

import com.lanvivan.base.manager.BasePrefManager;
import com.lanvivan.coldjoke.manager.UserManager;
import com.lanvivan.coldjoke.model.OauthUserModel;
import com.tencent.mm.algorithm.MD5;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class UrlUtil {

	private static String TAG = "UrlUtil";

	/**
	 * 获取话题集合的URL
	 * 
	 * @param topicType
	 *            话题类型
	 * @return url
	 */
	public static String getTopicsUrl(String topicType, int pageStart, int limit) {
		// topicType is added without encoding, so a value holding & or spaces changes the query;
		// pageStart and limit are written as decimal ints.
		return "http://api.jokes.example/jokeapi/gather?type=" + topicType
				+ "&action=getGathers&start=" + pageStart + "&limit=" + limit;
	}

	/**
	 * 获取登录的URL
	 * 
	 * @param email
	 * @param password
	 * @return url
	 */
	public static String getLoginUrl(String email, String password, String rememberMe) {
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("rememberme", rememberMe));
		params.add(new BasicNameValuePair("action", "login"));
		// Pairs are form-encoded in list order and joined with &, so the query reads email,
		// password, rememberme, action; a space inside a value becomes +.
		String param = URLEncodedUtils.format(params, "utf-8");
		return "http://api.jokes.example/jokeapi/profile?" + param;
	}

	/**
	 * 从本地获取登录的URL
	 * 
	 * @param context
	 * @return url
	 */
	public static String getLoginUrlFromLocal(Context context) {
		// Rebuilds the password login URL from credentials stored earlier through UserManager, not
		// from fresh input.
		String email = UserManager.getUserEmail(context);
		String password = UserManager.getUserPassword(context);
		String rememberMe = UserManager.getRememberMe(context);
		return getLoginUrl(email, password, rememberMe);
	}

	/**
	 * 获取注册的URL
	 * 
	 * @return url
	 */
	public static String getRegisterUrl() {
		return "http://api.jokes.example/jokeapi/register";
	}

	/**
	 * 获取本地化信息登录的URL
	 * 
	 * @param context
	 * @return url
	 */
	public static String getOauthLoginUrlFromLocal(Context context) {
		String accessToken = UserManager.getAccessToken(context);
		String accessExpires = UserManager.getAccessExpires(context);
		String uid = UserManager.getUid(context);
		String site = UserManager.getSite(context);
		// Sends the same four pairs in the same order as getAuthorizeUrl, but takes them from
		// stored values instead of an OauthUserModel.
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("accessToken", accessToken));
		params.add(new BasicNameValuePair("accessExpires", accessExpires));
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("site", site));
		return "http://api.jokes.example/jokeapi/oauth/authorize?" + URLEncodedUtils.format(params, "utf-8");
	}

	/**
	 * 获取授权第一步信息URL
	 * 
	 * @param context
	 * @param userModel
	 * @return url
	 */
	public static String getAuthorizeUrl(Context context, OauthUserModel userModel) {

		// The six values are stored before the URL is built because getAuthorizeLoginUrl reads
		// them back later. Without this step, that URL would carry whatever was stored before.
		UserManager.getInstance().setAccessToken(context, userModel.getToken());
		UserManager.getInstance().setAccessExpires(context, userModel.getExpires_in());
		UserManager.getInstance().setSite(context, userModel.getSite());
		UserManager.getInstance().setUid(context, userModel.getUid());
		UserManager.getInstance().setUserName(context, userModel.getUserName());
		UserManager.getInstance().setUserIcon(context, userModel.getUserIcon());

		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("accessToken", userModel.getToken()));
		params.add(new BasicNameValuePair("accessExpires", userModel.getExpires_in()));
		params.add(new BasicNameValuePair("uid", userModel.getUid()));
		params.add(new BasicNameValuePair("site", userModel.getSite()));
		String param = URLEncodedUtils.format(params, "utf-8");

		return "http://api.jokes.example/jokeapi/oauth/authorize?" + param;
	}

	/**
	 * 获取授权登录的URL
	 * 
	 * @param context
	 * @return url
	 */
	public static String getAuthorizeLoginUrl(Context context) {
		// The email and password are generated on every call and are not stored here. The password
		// is the MD5 digest of a second random UUID.
		String sEmail = UUID.randomUUID().toString() + "@mail.example";
		String sPassword = MD5.getMessageDigest(UUID.randomUUID().toString().getBytes());

		String accessToken = UserManager.getAccessToken(context);
		String accessExpires = UserManager.getAccessExpires(context);
		String uid = UserManager.getUid(context);
		String site = UserManager.getSite(context);
		String username = UserManager.getUserName(context);
		String usericon = UserManager.getUserIcon(context);

		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("accessToken", accessToken));
		params.add(new BasicNameValuePair("accessExpires", accessExpires));
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("site", site));
		params.add(new BasicNameValuePair("username", username));
		params.add(new BasicNameValuePair("password", sPassword));
		params.add(new BasicNameValuePair("email", sEmail));
		// sex is a fixed string, and headURL is the stored user icon.
		params.add(new BasicNameValuePair("sex", "保密"));
		params.add(new BasicNameValuePair("headURL", usericon));

		String param = URLEncodedUtils.format(params, "utf-8");
		return "http://api.jokes.example/jokeapi/oauth/login?" + param;
	}

	/**
	 * 提交文本笑话
	 * 
	 * @return url
	 */
	public static String getPostTextJokeUrl() {
		return "http://api.jokes.example/jokeapi/joke";
	}

	/**
	 * 笑话评価url
	 * 
	 * @return
	 */
	public static String getJudgeUrl() {
		return "http://api.jokes.example/jokeapi/judge";
	}

	/**
	 * 笑话评論url
	 * 
	 * @return
	 */
	public static String getCommentUrl() {
		return "http://api.jokes.example/jokeapi/log";
	}

	/**
	 * 用户信息修改url
	 * 
	 * @return
	 */
	public static String getProfileUrl() {
		return "http://api.jokes.example/jokeapi/profile";
	}

	/**
	 * 用户收藏url
	 * 
	 * @return
	 */
	public static String getFavoriteUrl() {
		return "http://api.jokes.example/jokeapi/favorite";
	}

	public static String getUserJokesUrl(String userJokeAction) {
		// userJokeAction goes in unencoded as the action value. The result already has a query, so
		// it can be passed to getJokesUrl.
		return "http://api.jokes.example/jokeapi/user-joke?action=" + userJokeAction;
	}

	/**
	 * 获取排序笑话URL
	 * 
	 * @param sort
	 * @return url
	 */
	public static String getSortJokesUrl(String sort) {
		// The result has no start or limit; pass it to getJokesUrl, which appends them.
		return "http://api.jokes.example/jokeapi/joke?action=getJokes&interval=weekly&sort="
				+ sort + "&type=text%7Cimage";
	}

	/**
	 * 获取排行笑话URL
	 * 
	 * @param interval
	 * @return url
	 */
	public static String getRankJokesUrl(String interval) {
		return "http://api.jokes.example/jokeapi/joke?action=getJokes&sort=popular&interval="
				+ interval + "&type=text%7Cimage";
	}

	/**
	 * 获取笑话的URL
	 * 
	 * @param url_action_or_sort
	 *            话题笑话请求URL action 数据URL
	 * @param pageStart
	 *            每页开始下标
	 * @param limit
	 *            请求笑话笑话数量
	 * @return url
	 */
	public static String getJokesUrl(String url_action_or_sort, int pageStart, int limit) {
		// The base must already contain a query, because only &start and &limit are added. For
		// example, getJokesUrl(getRankJokesUrl("daily"), 20, 10) ends with &start=20&limit=10.
		return url_action_or_sort + "&start=" + pageStart + "&limit=" + limit;
	}

	/**
	 * 获取当前笑话的URL
	 * 
	 * @param context
	 * @return url
	 */
	public static String getJudgeJokeUrl(Context context) {
		// currentjokeid is the id saved under JOKE_ID, or "0" when none is saved.
		return getJudgeUrl() + "?action=getJoke&currentjokeid="
				+ BasePrefManager.getInstance().getStringFromPrefs(context, "JOKE_ID", "0");
	}

	public static String getShowGifHtml(String imgPath) {
		// The path is placed unescaped inside a single-quoted src attribute, so imgPath must not
		// contain a single quote.
		String uriPath = "file://" + imgPath;
		return "<img src='" + uriPath + "'>";
	}

	/**
	 * 提交图文笑话
	 * 
	 * @return url
	 */
	public static String getPostImageTextJokeUrl() {
		return "http://api.jokes.example/jokeapi/insert-image-joke";
	}

}

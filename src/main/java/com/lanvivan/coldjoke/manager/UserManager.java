/*
 * Keeps the user's login data in preferences through BasePrefManager and runs the two login flows.
 * Static getters read each value by a fixed key with a null, false or "off" default, and the
 * setters write the same keys, so a key's text ties stored data to its readers. loginTask and
 * oauth_LoginTask start a task that reports LOGIN_* codes to a Handler made here; that Handler
 * updates the login flags, then forwards only LOGIN_SUCC or LOGIN_FAIL to the caller's Handler.
 * The OAuth flow can chain a binding request in between, reusing the same Handler.
 */
package com.lanvivan.coldjoke.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lanvivan.base.manager.BasePrefManager;
import com.lanvivan.base.util.Logger;
import com.lanvivan.coldjoke.task.LoginTask;
import com.lanvivan.coldjoke.task.OauthBindingTask;
import com.lanvivan.coldjoke.task.OauthLoginTask;
import com.lanvivan.coldjoke.util.UrlUtil;

import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

public class UserManager {
	public static UserManager getInstance() {
		// The single instance holds the login tasks and oauthHandler, so every caller shares them.
		if (instance == null) {
			synchronized (UserManager.class) {
				if (instance == null) {
					instance = new UserManager();
				}
			}
		}
		return instance;
	}

	private UserManager() {
	}

	private LoginTask loginTask;
	private OauthLoginTask oauthLoginTask;
	private OauthBindingTask bindingTask;
	/**
	 * A field, because the binding task started inside its own handleMessage must report to this
	 * same Handler; each oauth_LoginTask call replaces it.
	 */
	private Handler oauthHandler;
	private static UserManager instance = null;
	protected String TAG = "UserManager";

	public static final int UNLOGINED = 0;
	public static final int LOGINED = 1;
	/**
	 * LOGIN_* values are the message codes the login tasks send and, for success and failure, what
	 * the caller's Handler receives.
	 */
	public static final int LOGIN_SUCC = 2;
	public static final int LOGIN_FAIL = 3;
	public static final int LOGIN_BINDING_ACCOUNT = 4;
	public static final int LOGIN_BINDING_FAIL = 5;

	public static String getSessionId(Context context) {
		// This key is shared with both setSessionId overloads; its text must match exactly or
		// stored sessions are not found.
		return BasePrefManager.getInstance().getStringFromPrefs(context,
				"USER_SEESION_ID", null);
	}

	public static boolean isLogin(Context context) {
		return BasePrefManager.getInstance().getBooleanFromPrefs(context,
				"IS_LOGIN", false);
	}

	public static String getUserName(Context context) {
		return BasePrefManager.getInstance().getStringFromPrefs(context,
				"USER_NAME", null);
	}

	public static String getUserIcon(Context context) {
		return BasePrefManager.getInstance().getStringFromPrefs(context,
				"USER_ICON", null);
	}

	public static String getUserId(Context context) {
		return BasePrefManager.getInstance().getStringFromPrefs(context,
				"USER_ID", null);
	}

	public static String getUserEmail(Context context) {
		return BasePrefManager.getInstance().getStringFromPrefs(context,
				"USER_EMAIL", null);
	}

	public static String getRememberMe(Context context) {
		// Unlike the other string getters this one defaults to "off", so it never returns null
		// when nothing was stored.
		return BasePrefManager.getInstance().getStringFromPrefs(context,
				"USER_REMEMBER_PWD", "off");

	}

	public static String getUserPassword(Context context) {
		return BasePrefManager.getInstance().getStringFromPrefs(context,
				"USER_PASSWORD", null);
	}

	public static boolean getIsAutoLogin(Context context) {
		return BasePrefManager.getInstance().getBooleanFromPrefs(context,
				"IS_AUTO_LOGIN", false);
	}

	public static String getAccessToken(Context context) {
		return BasePrefManager.getInstance().getStringFromPrefs(context,
				"ACCESSTOKEN", null);
	}

	public static String getAccessExpires(Context context) {
		return BasePrefManager.getInstance().getStringFromPrefs(context,
				"ACCESSEXPIRES", null);
	}

	public static String getUid(Context context) {
		return BasePrefManager.getInstance().getStringFromPrefs(context, "UID",
				null);
	}

	public static String getSite(Context context) {
		return BasePrefManager.getInstance().getStringFromPrefs(context,
				"site", null);
	}

	public static boolean getIs_oauth_user(Context context) {
		return BasePrefManager.getInstance().getBooleanFromPrefs(context,
				"IS_OAUTH_USER", false);
	}

	public void setSessionId(Context context, String sessionId) {
		BasePrefManager.getInstance().setStringToPrefs(context,
				"USER_SEESION_ID", sessionId);
	}

	/**
	 * Static, unlike the other setters, so login state can be written without the instance, as the
	 * handlers below do.
	 */
	public static void setIsLogin(Context context, boolean isLogin) {
		BasePrefManager.getInstance().setBooleanToPrefs(context, "IS_LOGIN",
				isLogin);
	}

	public void setUserName(Context context, String userName) {
		BasePrefManager.getInstance().setStringToPrefs(context, "USER_NAME",
				userName);
	}

	public void setUserIcon(Context context, String userIcon) {
		BasePrefManager.getInstance().setStringToPrefs(context, "USER_ICON",
				userIcon);
	}

	public void setUserId(Context context, String userId) {
		BasePrefManager.getInstance().setStringToPrefs(context, "USER_ID",
				userId);
	}

	public void setUserEmail(Context context, String userEmail) {
		BasePrefManager.getInstance().setStringToPrefs(context, "USER_EMAIL",
				userEmail);
	}

	public void setUserPassword(Context context, String userPassword) {
		BasePrefManager.getInstance().setStringToPrefs(context,
				"USER_PASSWORD", userPassword);
	}

	public void setRememberMe(Context context, String isRememberMe) {
		BasePrefManager.getInstance().setStringToPrefs(context,
				"USER_REMEMBER_PWD", isRememberMe);
	}

	public void setIsAutoLogin(Context context, boolean isAutoLogin) {
		BasePrefManager.getInstance().setBooleanToPrefs(context,
				"IS_AUTO_LOGIN", isAutoLogin);
	}

	public void setSessionId(Context context, CookieStore cookieStore) {
		// Only a cookie named "webpy_session_id" with a non-null value is stored; if several
		// match, the last one wins, and with none the old session id stays.
		List<Cookie> cookies = cookieStore.getCookies();
		if (!cookies.isEmpty()) {
			for (int i = 0; i < cookies.size(); i++) {
				if ((cookies.get(i).getName()).equals("webpy_session_id")) {
					String temp = cookies.get(i).getValue();
					if (temp != null)
						setSessionId(context, temp);
				}
			}

		}
	}

	public void setAccessToken(Context context, String accesstoken) {
		BasePrefManager.getInstance().setStringToPrefs(context, "ACCESSTOKEN",
				accesstoken);
	}

	public void setAccessExpires(Context context, String access_expires) {
		BasePrefManager.getInstance().setStringToPrefs(context,
				"ACCESSEXPIRES", access_expires);
	}

	public void setUid(Context context, String uid) {
		BasePrefManager.getInstance().setStringToPrefs(context, "UID", uid);
	}

	public void setSite(Context context, String site) {
		BasePrefManager.getInstance().setStringToPrefs(context, "site", site);
	}

	public void setIs_oauth_user(Context context, boolean is_oauth_user) {
		BasePrefManager.getInstance().setBooleanToPrefs(context,
				"IS_OAUTH_USER", is_oauth_user);
	}

	@SuppressLint("HandlerLeak")
	public void oauth_LoginTask(final Context context,final Handler handler, String loginUrl,
			boolean isDialog) {
		// The no-argument Handler binds to the calling thread's Looper, so this method must be
		// called from a thread that has one, and replies are handled there.
		oauthHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// The user is marked logged in, auto-login and OAuth before the caller hears
				// LOGIN_SUCC, so its code can read these flags at once.
				case LOGIN_SUCC:
					UserManager.getInstance().setIsAutoLogin(context, true);
					UserManager.getInstance().setIs_oauth_user(context, true);
					UserManager.setIsLogin(context, true);
					// 登录成功
					handler.sendEmptyMessage(LOGIN_SUCC);
					break;
				case LOGIN_FAIL:
					// Failure clears the OAuth and login flags but leaves the auto-login flag as
					// it was.
					UserManager.getInstance().setIs_oauth_user(context, false);
					UserManager.setIsLogin(context, false);
					// 登录失败
					handler.sendEmptyMessage(LOGIN_FAIL);
					break;
				case LOGIN_BINDING_ACCOUNT:
					// The account needs binding: an OauthBindingTask posts to this same
					// oauthHandler, so its LOGIN_SUCC or LOGIN_BINDING_FAIL comes back through
					// this switch, and the caller gets no message for this step itself.
					bindingTask = new OauthBindingTask(context, oauthHandler,
							UrlUtil.getAuthorizeLoginUrl(context), true);
					bindingTask.start();

					break;
				case LOGIN_BINDING_FAIL:
					// The caller sees a binding failure as a plain LOGIN_FAIL; only the log keeps
					// the task's message.
					Logger.i(TAG, "绑定返回信息" + msg.obj);
					UserManager.setIsLogin(context, false);
					handler.sendEmptyMessage(LOGIN_FAIL);
					break;

				}
			}
		};
		oauthLoginTask = new OauthLoginTask(context, oauthHandler, loginUrl,
				isDialog);
		oauthLoginTask.start();
	}

	@SuppressLint("HandlerLeak")
	public void loginTask(final Context context,final Handler handler, String loginUrl,
			boolean isDialog) {
		Handler mhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case LOGIN_SUCC:
					UserManager.getInstance().setIsAutoLogin(context, true);
					// Same as the OAuth success path except the user is recorded as not an OAuth
					// user, so switching login kind flips this flag.
					UserManager.getInstance().setIs_oauth_user(context, false);
					UserManager.setIsLogin(context, true);
					// 登录成功
					handler.sendEmptyMessage(LOGIN_SUCC);
					break;
				case LOGIN_FAIL:
					// Only the login flag is cleared; the auto-login and OAuth flags keep their
					// stored values.
					UserManager.setIsLogin(context, false);
					// 登录失败
					handler.sendEmptyMessage(LOGIN_FAIL);
					break;
				}
			}
		};
		// The result handler is local here, and each call overwrites the loginTask reference.
		loginTask = new LoginTask(context, mhandler,
				 loginUrl, isDialog);
		loginTask.start();
	}

}

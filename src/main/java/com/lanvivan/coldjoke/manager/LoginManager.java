/*
 * Singleton that maps the older two-value login state onto UserManager's stored flag. checkLogin
 * calls back immediately when logged in. Otherwise it asks through showLoginDialog, which opens
 * LoginActivity on confirmation. loginTask delegates to UserManager and converts its Handler
 * message into LOGIN_SUCC or LOGIN_FAIL. Every entry point stores the application context that
 * getState and setState later use.
 */
package com.lanvivan.coldjoke.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.lanvivan.coldjoke.R;
import com.lanvivan.coldjoke.activity.LoginActivity;

/**
 * 旧版的登录状态：2 已登录，1 未登录。状态即UserManager保存的登录状态，登录本身也由UserManager完成；
 * 取状态用的是最近一次传进来的Context
 */
public class LoginManager {

	public static final int UNLOGINED = 1;
	public static final int LOGINED = 2;
	public static final int LOGIN_SUCC = 3;
	public static final int LOGIN_FAIL = 5;

	private static LoginManager instance = null;
	private Context context;

	public static LoginManager getInstance() {
		if (instance == null) {
			synchronized (LoginManager.class) {
				if (instance == null) {
					instance = new LoginManager();
				}
			}
		}
		return instance;
	}

	private LoginManager() {
	}

	public int getState() {
		// Until one of the methods below has stored a context, the state always reads as
		// UNLOGINED.
		return context != null && UserManager.isLogin(context) ? LOGINED : UNLOGINED;
	}

	public void setState(int state) {
		if (context != null) {
			// Any value other than LOGINED is stored as logged out, and without a stored context
			// nothing is stored at all.
			UserManager.setIsLogin(context, state == LOGINED);
		}
	}

	/**
	 * 询问是否登录，确定后打开登录页
	 */
	public void showLoginDialog(final Context context) {
		// The application context is kept so the singleton does not hold on to an activity, while
		// the dialog itself needs the activity context passed in.
		this.context = context.getApplicationContext();
		new AlertDialog.Builder(context).setTitle(R.string.tips).setMessage(R.string.login_no_email)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(context, LoginActivity.class));
					}
				}).setNegativeButton(R.string.cancel, null).create().show();
	}

	/**
	 * 已登录（包括在新版页面登录的）时回调，否则请用户登录
	 */
	public void checkLogin(Context context, CheckLoginCallback callback) {
		this.context = context.getApplicationContext();
		if (getState() == LOGINED) {
			callback.checkLoginDone();
		} else {
			// On this path the callback is never called. The user is sent through the login dialog
			// instead.
			showLoginDialog(context);
		}
	}

	/**
	 * 登录，结果以LOGIN_SUCC或LOGIN_FAIL回调
	 */
	public void loginTask(Context context, String loginUrl, final LoginCallback callback, boolean isDialog) {
		this.context = context.getApplicationContext();
		// A Handler made with no arguments is bound to the calling thread's Looper, so loginTask
		// must be called from a thread that has one, such as the main thread.
		UserManager.getInstance().loginTask(context, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Any message other than UserManager.LOGIN_SUCC is reported as LOGIN_FAIL.
				callback.loginDone(msg.what == UserManager.LOGIN_SUCC ? LOGIN_SUCC : LOGIN_FAIL);
			}
		}, loginUrl, isDialog);
	}

	public interface CheckLoginCallback {
		public void checkLoginDone();
	}

	public interface LoginCallback {
		public void loginDone(int resultState);
	}
}

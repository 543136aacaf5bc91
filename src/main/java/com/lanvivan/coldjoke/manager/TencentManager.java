/*
 * Wraps a caller-supplied Tencent instance: login requests the SCOPE permission list, and sharing
 * to QQ writes the app's site and name into the caller's bundle before handing it on. Results
 * reach the caller only through the IUiListener it passes in.
 */
package com.lanvivan.coldjoke.manager;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

//腾讯的分享管理
public class TencentManager {
	private static Activity mActivity;
	/**
	 * Comma-separated permission names passed unchanged to Tencent.login.
	 */
	private static final String SCOPE = "get_simple_userinfo,add_share,check_page_fans,"
			+ "add_t,add_pic_t,del_t,get_info";
	private static TencentManager instance = null;

	public static TencentManager getInstance() {
		if (instance == null) {
			synchronized (TencentManager.class) {
				if (instance == null) {
					instance = new TencentManager();
				}
			}
		}
		return instance;
	}

	private TencentManager() {
	}

	// 登录QQ
	public void onCheckLogin(Tencent mTencent,Activity mActivity,IUiListener mIUiListener) {
		mTencent.login(mActivity, SCOPE, mIUiListener);
	}

	public void onShareToQzone(Tencent mTencent, Activity mActivity,
			Bundle mParams,IUiListener mIUiListener) {
	}

	// 将应用分享到QQ好友
	public void onShareToQQ(Tencent mTencent, Activity mActivity,
			Bundle mParams,IUiListener mIUiListener) {
		// These puts overwrite any "site" or "appName" the caller placed in mParams, and the
		// bundle stays changed after the call.
		mParams.putString("site", "爱讲冷笑话YOUR_QQ_APP_ID");
		mParams.putString("appName","爱讲冷笑话");
		mTencent.shareToQQ(mActivity, mParams, mIUiListener);
	}

}

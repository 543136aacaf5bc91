/*
 * Older base activity: keeps itself as context and applies the saved theme before super.onCreate.
 * The theme must be set first to reach the views that are inflated later.
 */
package com.lanvivan.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lanvivan.coldjoke.util.PreferenceHelper;

/**
 * 旧版带Fragment页面的基类：套用保存的主题
 */
public class BaseFragmentActivity extends FragmentActivity {

	protected Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		context = this;
		setTheme(PreferenceHelper.getTheme(this));
		// 页面每次创建都重建自己的Fragment（带各自的数据管理），不从保存的状态恢复旧的Fragment
		super.onCreate(null);
	}
}

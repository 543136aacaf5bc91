/*
 * Applies the theme id stored through PreferenceHelper before super.onCreate, because setTheme
 * only affects views inflated afterwards, and remembers it in mTheme. Each onResume compares
 * mTheme with the stored value again. When another screen has changed the theme in the meantime,
 * reload relaunches this activity with its own intent.
 */
package com.lanvivan.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lanvivan.coldjoke.util.PreferenceHelper;

/**
 * 所有页面的基类：在布局之前套用保存的主题
 */
public class BaseActivity extends FragmentActivity {

	protected String TAG = getClass().getSimpleName();

	protected Context ctx;

	/** 当前主题：R.style.AppTheme_Default 或 R.style.AppTheme_Another */
	public int mTheme;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ctx = this;
		mTheme = PreferenceHelper.getTheme(this);
		setTheme(mTheme);
		super.onCreate(savedInstanceState);
	}

	/**
	 * 回到前台时，保存的主题已在别的页面改过，就以它重建
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (mTheme != PreferenceHelper.getTheme(this)) {
			reload();
		}
	}

	/**
	 * 以新主题重建当前页面
	 */
	public void reload() {
		Intent intent = getIntent();
		finish();
		// Zero enter and exit animations around the finish and the restart make the relaunch look
		// like a redraw in place.
		overridePendingTransition(0, 0);
		startActivity(intent);
		overridePendingTransition(0, 0);
	}
}

/*
 * Supplies BaseWebviewActivity with the address from the launching intent's "url" extra, which is
 * null when the extra is absent.
 */
package com.lanvivan.coldjoke.activity;

import com.lanvivan.base.BaseWebviewActivity;

/**
 * 网页页面：显示extra "url"
 */
public class WebInfActivity extends BaseWebviewActivity {

	@Override
	public String getURL() {
		return getIntent().getStringExtra("url");
	}
}

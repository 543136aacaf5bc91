/*
 * Shows one of two fixed web pages in an in-app WebView, with a matching title and a back button
 * that closes the screen. The launching intent's "url" extra picks the page. onCreate inflates the
 * layout, then initView resolves and loads the page, then setListener wires the back button.
 * setListener needs about_back_bt, which initView finds, so that order matters.
 */
package com.lanvivan.coldjoke.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvivan.base.BaseActivity;
import com.lanvivan.coldjoke.R;
import com.lanvivan.coldjoke.util.ActivityUtils;

public class AppFeaturesActivity extends BaseActivity {

	/** 标题 */
	private TextView title;

	/** 返回按钮 */
	private ImageView about_back_bt;

	/** 展示功能列表 */
	private WebView features_wv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_features);
		initView();
		setListener();
	}

	public void initView() {
		title = (TextView) findViewById(R.id.title);
		// Requires the launching intent to carry extras with a "url" entry.
		String type = getIntent().getExtras().getString("url");
		// Any other extra value leaves url empty and the title as the layout set it.
		String url = "";
		if ("http://m.jokesite.example/html/app-mobile.html".equals(type)) {
			// 功能介绍页面
			url = "http://m.jokesite.example/html/app-mobile.html";
			title.setText("功能介绍");
		} else if ("http://m.jokesite.example/accounts/forget".equals(type)) {
			// 忘记密码
			url = "http://m.jokesite.example/accounts/forget";
			title.setText("忘记密码");
		}

		about_back_bt = (ImageView) findViewById(R.id.about_back_bt);

		features_wv = (WebView) findViewById(R.id.features_wv);
		features_wv.getSettings().setJavaScriptEnabled(true);
		features_wv.loadUrl(url);
		features_wv.setWebViewClient(new HelloWebViewClient());
	}

	public void setListener() {
		about_back_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 关闭当前页面
				ActivityUtils.finishActivity(AppFeaturesActivity.this);
			}
		});
	}

	// 在当前 WebView 内打开链接
	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the link here and returning true keeps followed links inside this WebView
			// rather than handing them to another app.
			view.loadUrl(url);
			return true;
		}
	}

}

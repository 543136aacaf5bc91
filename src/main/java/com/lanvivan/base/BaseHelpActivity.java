/*
 * Shows the help page bundled as an app asset in a WebView with JavaScript enabled. The first back
 * key press finishes the screen.
 */
package com.lanvivan.base;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.lanvivan.coldjoke.R;

public class BaseHelpActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_help);
		WebView wView = (WebView) findViewById(R.id.setting2_help);
		wView.getSettings().setJavaScriptEnabled(true);
		wView.loadUrl("file:///android_asset/help.html");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always finishes the activity, even after the page has navigated, because WebView
		// history is never consulted.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}

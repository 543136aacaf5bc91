/*
 * Builds an about screen that shows the version reported by BaseConfManager and two lines of
 * tappable HTML links. It closes itself from either the back button view or the hardware back key.
 */
package com.lanvivan.base;

import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lanvivan.base.manager.BaseConfManager;
import com.lanvivan.base.util.LOG;
import com.lanvivan.coldjoke.R;

public class BaseAboutActivity extends BaseActivity {
	SpannableString msp = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			LOG.i(this,"onCreate","start");
			setContentView(R.layout.base_about);
			TextView versionName = (TextView) findViewById(R.id.versionName);
			// The label is the version string resource, then a space, then the version name that
			// BaseConfManager reports for ctx.
			versionName.setText(getResources().getString(R.string.version)+" "+BaseConfManager.getInstance().getVersionName(ctx));
			LOG.i(this,"onCreate","done");
			TextView textWeibo = (TextView) findViewById(R.id.textWeibo);
			String strWeibo = getResources().getString(R.string.weibo_title)
					+ "<a href='"+ "http://social-one.example/profile" + "'>"
					+ getResources().getString(R.string.weibo_sina) + "</a> "
					+ "<a href='"+ "http://social-two.example/profile"+ "'>"
					+ getResources().getString(R.string.weibo_qq);
			// LinkMovementMethod makes the anchors produced by Html.fromHtml respond to taps;
			// without it the links would render but do nothing.
			textWeibo.setMovementMethod(LinkMovementMethod.getInstance());
			textWeibo.setText(Html.fromHtml(strWeibo));
			TextView textMarket = (TextView) findViewById(R.id.textMarket);
			String strMarket = getResources().getString(R.string.market_title)
					+ "<a href='"+ "http://m.sc.hiapk.com/himarket?srcCode=YOUR_SRC_CODE&clientType=81002"+ "'>"
					+ getResources().getString(R.string.market_hiapk) + "</a>";
			textMarket.setMovementMethod(LinkMovementMethod.getInstance());
			textMarket.setText(Html.fromHtml(strMarket));
			findViewById(R.id.btn_back).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
		} catch (Exception e) {
			// Any failure during setup, such as a missing view, is only logged, so the screen may
			// be left partly filled.
			LOG.e(e);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Only the first back event is handled here; repeats from a held key fall through to the
		// base class.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}

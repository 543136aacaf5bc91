/*
 * Shows a swipeable run of five full-screen guide images and closes itself shortly after the user
 * reaches the last one. initView builds one ImageView per drawable and hands that list to the
 * pager adapter. setListener then watches page selection and posts a delayed message to the
 * handler, which decides where to go. isFromSplash, read from the launching intent, chooses
 * between opening MainActivity and simply finishing, each with its own exit animation.
 */
package com.lanvivan.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanvivan.base.util.NewBaseGuideAdapter;
import com.lanvivan.coldjoke.R;
import com.lanvivan.coldjoke.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class BaseGuideActivity extends BaseActivity {

	private boolean isFromSplash;

	private ViewPager guid_vp;
	private ArrayList<View> views;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.new_base_guide);
		// getExtras() must be non-null here, so the activity has to be started with an intent that
		// carries extras; a missing isFromSplash key reads as false.
		this.isFromSplash = this.getIntent().getExtras().getBoolean("isFromSplash");

		this.initView();
		this.setListener();
	}
	
	public void initView() {
		List<Integer> resIdList = new ArrayList<Integer>();
		resIdList.add(R.drawable.guid_01);
		resIdList.add(R.drawable.guid_02);
		resIdList.add(R.drawable.guid_03);
		resIdList.add(R.drawable.guid_04);
		resIdList.add(R.drawable.guid_05);
		
		views = new ArrayList<View>();
		for (int i = 0; i < resIdList.size(); i++) {
			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			iv.setImageResource(resIdList.get(i));
			views.add(iv);
		}
		
		// The same views list stays in the field, so onPageSelected can compare the page index
		// with its last position, index 4 for the five images.
		this.guid_vp = (ViewPager)this.findViewById(R.id.guid_vp);
		this.guid_vp.setAdapter(new NewBaseGuideAdapter(views));
		this.guid_vp.setCurrentItem(0);
	}
	
	public void setListener() {
		this.guid_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// Reaching the last page closes the guide 800 ms later. Swiping back does not
				// cancel the queued message; reaching it again replaces it.
				if (arg0 == views.size() - 1) {
					handler.removeMessages(0);
					handler.sendEmptyMessageDelayed(0, 800);
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	
	/**
	 * 处理当前页面的事件
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// overridePendingTransition comes right after finish, so the given exit animation
			// replaces the default transition.
			if (isFromSplash) {
				BaseGuideActivity.this.startActivity(new Intent(BaseGuideActivity.this, MainActivity.class));
				BaseGuideActivity.this.finish();
				overridePendingTransition(0, R.anim.popup_favorite_anim_out);
				return;
			}
			BaseGuideActivity.this.finish();
            overridePendingTransition(0, R.anim.base_guid_anim_out);
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// closed before the queued close ran (e.g. back): nothing more to start
		handler.removeMessages(0);
		if (views != null) {			
			views.clear();
			views = null;
		}
	}
}

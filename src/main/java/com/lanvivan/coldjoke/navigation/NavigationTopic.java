/*
 * Shows topic lists in a three-page ViewPager, with a radio sort bar kept in step with the current
 * page. A logo toggle shows or hides the bar. onCreate binds the views, then initData creates one
 * TopicsManager per content filter and one FragmentTopic per manager. Listeners are attached last.
 */
package com.lanvivan.coldjoke.navigation;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import com.lanvivan.base.BaseFragmentActivity;
import com.lanvivan.base.util.LOG;
import com.lanvivan.coldjoke.R;
import com.lanvivan.coldjoke.manager.TopicsManager;
import com.lanvivan.coldjoke.navigation.fragment.FragmentTopic;
import com.lanvivan.coldjoke.navigation.fragment.FragmentTopicAdater;

import java.util.ArrayList;
import java.util.List;

public class NavigationTopic extends BaseFragmentActivity {
	private ToggleButton logo;
	private RadioGroup sortBar;
	private ViewPager mPager;

	private TopicsManager topicsManagerAll;
	private TopicsManager topicsManagerArticle;
	private TopicsManager topicsManagerComic;
	/**
	 * List order fixes the page indices: 0 is all, 1 is article (text), 2 is comic (image). Both
	 * the pager listener and the sort bar listener hard-code these indices.
	 */
	private List<FragmentTopic> list;
	private FragmentTopicAdater fragmentTopicAdater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			LOG.i(this, "onCreate", "start");
			setContentView(R.layout.topic_fragment_activity);
			setUpView();
			initData();
			setUpListener();
		} catch (Exception e) {
			LOG.e(e);
		}
	}

	private void setUpView() {
		logo = (ToggleButton) findViewById(R.id.btn_logo);
		sortBar = (RadioGroup) findViewById(R.id.sort_bar);
		mPager = (ViewPager) findViewById(R.id.pager);
	}

	private void initData() {
		// The toggle is checked here, before setUpListener attaches its listener, so this call
		// does not fire it. The bar's starting visibility comes from the layout.
		logo.setChecked(true);
		// The filter is percent-encoded "text|image", so this manager covers both kinds. The other
		// two each take a single kind.
		topicsManagerAll = new TopicsManager("text%7Cimage", context);
		topicsManagerArticle = new TopicsManager("text", context);
		topicsManagerComic = new TopicsManager("image", context);
		list = new ArrayList<FragmentTopic>();
		list.add(new FragmentTopic(topicsManagerAll));
		list.add(new FragmentTopic(topicsManagerArticle));
		list.add(new FragmentTopic(topicsManagerComic));

		fragmentTopicAdater = new FragmentTopicAdater(getSupportFragmentManager(), list);
		mPager.setAdapter(fragmentTopicAdater);
	}

	private void setUpListener() {
		logo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					sortBar.setVisibility(RadioGroup.VISIBLE);
				} else {
					sortBar.setVisibility(RadioGroup.GONE);
				}
			}
		});

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Checking the button fires the sort bar listener, which calls setCurrentItem with
				// the index already shown. The two-way sync therefore settles after one round
				// trip.
				switch (position) {
				case 0:
					sortBar.check(R.id.btn_all);
					break;
				case 1:
					sortBar.check(R.id.btn_article);
					break;
				case 2:
					sortBar.check(R.id.btn_comic);
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		sortBar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any other checked id, including none, leaves the pager where it is.
				if (checkedId == R.id.btn_all) {
					mPager.setCurrentItem(0);
				} else if (checkedId == R.id.btn_article) {
					mPager.setCurrentItem(1);
				} else if (checkedId == R.id.btn_comic) {
					mPager.setCurrentItem(2);
				}
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// As on the other navigation screens, the first back press is returned unhandled and super
		// is skipped. Only repeats reach the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}

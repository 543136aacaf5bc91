/*
 * ViewPager adapter whose pages are the given views in list order. instantiateItem adds the view
 * itself to the pager and returns it as the page key. isViewFromObject is therefore a plain
 * identity check, and destroyItem removes that same view.
 */
package com.lanvivan.base.util;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 引导页和广告位的ViewPager适配器，每页一个View
 */
public class NewBaseGuideAdapter extends PagerAdapter {

	private ArrayList<View> views;

	public NewBaseGuideAdapter(ArrayList<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Each view must not already have another parent, because addView throws
		// IllegalStateException in that case.
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}

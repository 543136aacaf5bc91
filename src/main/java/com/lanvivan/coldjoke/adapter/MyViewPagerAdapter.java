/*
 * Pages a fixed list of XListView pages. Each page is added to the ViewPager when instantiated and
 * removed by position when destroyed. The view itself is the page key, so isViewFromObject
 * compares by identity. No pager state is saved or restored.
 */
package com.lanvivan.coldjoke.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lanvivan.coldjoke.ui.XListView;

import java.util.List;

public class MyViewPagerAdapter extends PagerAdapter {

	public List<XListView> mXListViews;

	public MyViewPagerAdapter(List<XListView> mXListViews) {
		this.mXListViews = mXListViews;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(mXListViews.get(position));
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {
		return mXListViews.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(mXListViews.get(position), 0);
		return mXListViews.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		// A null result means the pager keeps no adapter state across restarts.
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}
}

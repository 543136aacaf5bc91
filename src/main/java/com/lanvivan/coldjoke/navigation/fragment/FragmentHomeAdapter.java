/*
 * ViewPager adapter that serves a fixed list of fragments: page i is fragments.get(i), and the
 * page count is the list size.
 */
package com.lanvivan.coldjoke.navigation.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 旧版首页的ViewPager适配器，每页一个Fragment
 */
public class FragmentHomeAdapter extends FragmentPagerAdapter {

	/**
	 * Keeps the caller's list itself rather than a copy, so changing that list later changes what
	 * the pager reports.
	 */
	private List<? extends Fragment> fragments;

	public FragmentHomeAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}

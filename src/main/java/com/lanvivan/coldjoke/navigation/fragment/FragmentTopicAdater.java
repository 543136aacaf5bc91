/*
 * Paging behaves exactly as in FragmentHomeAdapter; this constructor just accepts only a list of
 * FragmentTopic pages.
 */
package com.lanvivan.coldjoke.navigation.fragment;

import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * 旧版专题页的ViewPager适配器
 */
public class FragmentTopicAdater extends FragmentHomeAdapter {

	public FragmentTopicAdater(FragmentManager fm, List<FragmentTopic> fragments) {
		super(fm, fragments);
	}
}

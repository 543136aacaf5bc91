/*
 * Base for fragments: a TAG taken from the runtime class, and empty initView and setListener hooks
 * to override. Its list scroll listener pauses image loading only while a list flings, not during
 * a slow drag.
 */
package com.lanvivan.base;

import android.support.v4.app.Fragment;
import android.widget.AbsListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

/**
 * 所有Fragment的基类
 */
public class BaseFragment extends Fragment {

	protected String TAG = getClass().getSimpleName();

	/** 列表滑动时暂停加载图片 */
	protected AbsListView.OnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), false, true);

	public void initView() {
	}

	public void setListener() {
	}
}

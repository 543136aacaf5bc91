/*
 * Adapts XListView to the older single-callback OnRefreshListener. The constructor turns off
 * pull-to-load. setOnRefreshListener forwards only refresh events. prepareForRefresh shows the
 * header refreshing for a refresh the code starts itself. onRefreshComplete hands back to
 * stopRefresh.
 */
package com.lanvivan.base.ui.pulltorefreshlist;

import android.content.Context;
import android.util.AttributeSet;

import com.lanvivan.coldjoke.ui.XListView;
import com.lanvivan.coldjoke.ui.XListViewHeader;

/**
 * The older version's pull-to-refresh list: XListView's pull-down header without its load-more
 * footer (the older screens add their own).
 */
public class PullToRefreshListView extends XListView {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPullLoadEnable(false);
	}

	public void setOnRefreshListener(final OnRefreshListener listener) {
		setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				listener.onRefresh();
			}

			// Nothing to do here, since the constructor disabled pull-to-load.
			@Override
			public void onLoadMore() {
			}
		}, 0);
	}

	/** Shows the header refreshing, for a refresh that the code starts itself. */
	public void prepareForRefresh() {
		mPullRefreshing = true;
		setHeaderHeight(mPullHeight);
		mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
	}

	public void onRefreshComplete() {
		stopRefresh();
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}
}

/*
 * All gesture logic is in onTouchEvent. Moves with the top row showing stretch the header, upward
 * moves at the last row add to mFooterPull, and the release decides whether to start a refresh or
 * a load. The list registers itself as its own scroll listener and passes scroll events on to the
 * listener the caller set. mPullRefreshing and mPullLoading stop a second start until stopRefresh
 * or stopLoadMore clears them.
 */
package com.lanvivan.coldjoke.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.lanvivan.base.manager.BaseDisplayManager;

/**
 * ListView with pull-down refresh (XListViewHeader) and pull-up or tap load-more (XListViewFooter).
 * Pulling past PULL_DP and releasing starts the listener's onRefresh or onLoadMore; the caller
 * ends them with stopRefresh and stopLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	private final static int PULL_DP = 60;
	/**
	 * Finger travel is divided by this, so the header grows more slowly than the finger moves: a
	 * 90 px move adds 50 px of header.
	 */
	private final static float PULL_RATIO = 1.8f;

	private IXListViewListener mListViewListener;
	private OnScrollListener mScrollListener;

	protected XListViewHeader mHeaderView;
	private XListViewFooter mFooterView;
	protected int mPullHeight;
	private int mHeaderHeight;

	private boolean mEnablePullRefresh = true;
	protected boolean mPullRefreshing = false;
	private boolean mEnablePullLoad = true;
	private boolean mPullLoading = false;

	/**
	 * -1 means no previous Y is known; onTouchEvent then takes the current Y, so the first delta
	 * is 0.
	 */
	private float mLastY = -1;
	/**
	 * Upward pull collected at the bottom of the list during one gesture, after PULL_RATIO; reset
	 * on down and after release.
	 */
	private int mFooterPull;

	public XListView(Context context) {
		super(context);
		initView(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		mPullHeight = BaseDisplayManager.dip2px(context, PULL_DP);
		mHeaderView = new XListViewHeader(context);
		addHeaderView(mHeaderView);
		mFooterView = new XListViewFooter(context);
		// A tap starts loading directly; setPullLoadEnable(false) turns this off by making the
		// footer unclickable.
		mFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
				if (mListViewListener != null) {
					mListViewListener.onLoadMore();
				}
			}
		});
		// Calls super because the override below only stores the caller's listener; this way the
		// list itself receives the scroll callbacks and relays them.
		super.setOnScrollListener(this);
	}

	@Override
	public void setAdapter(android.widget.ListAdapter adapter) {
		// The footer goes last, once.
		if (getFooterViewsCount() == 0) {
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterView.show(enable);
		mFooterView.setClickable(enable);
		if (enable) {
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	/**
	 * Callers must call this once onRefresh's work is done; until then mPullRefreshing stays true
	 * and pulls at the top are ignored.
	 */
	public void stopRefresh() {
		mPullRefreshing = false;
		setHeaderHeight(0);
		mHeaderView.setState(XListViewHeader.STATE_NORMAL);
	}

	public void startLoadMore() {
		mPullLoading = true;
		mFooterView.setState(XListViewFooter.STATE_LOADING);
	}

	public void stopLoadMore() {
		mPullLoading = false;
		mFooterView.setState(XListViewFooter.STATE_NORMAL);
	}

	protected void setHeaderHeight(int height) {
		// Clamped at 0 so an upward drag can't give a negative height: a 20 px header and a -54 px
		// move (-30 after the ratio) gives 0, not -10.
		mHeaderHeight = Math.max(height, 0);
		mHeaderView.setVisiableHeight(mHeaderHeight);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mFooterPull = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (getFirstVisiblePosition() == 0 && mEnablePullRefresh && !mPullRefreshing
					&& (mHeaderHeight > 0 || deltaY > 0)) {
				setHeaderHeight(mHeaderHeight + (int) (deltaY / PULL_RATIO));
				mHeaderView.setState(mHeaderHeight > mPullHeight ? XListViewHeader.STATE_READY
						: XListViewHeader.STATE_NORMAL);
				setSelection(0);
			} else if (getLastVisiblePosition() == getCount() - 1 && mEnablePullLoad && !mPullLoading
					&& deltaY < 0) {
				// deltaY is negative here, so subtracting adds distance: a 36 px upward move adds
				// 20.
				mFooterPull -= (int) (deltaY / PULL_RATIO);
				mFooterView.setState(mFooterPull > mPullHeight ? XListViewFooter.STATE_READY
						: XListViewFooter.STATE_NORMAL);
			}
			break;
		default:
			mLastY = -1;
			// A release past mPullHeight starts a refresh and holds the header at exactly
			// mPullHeight while it runs; a shorter pull closes the header.
			if (mEnablePullRefresh && !mPullRefreshing && mHeaderHeight > mPullHeight) {
				mPullRefreshing = true;
				setHeaderHeight(mPullHeight);
				mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
				if (mListViewListener != null) {
					mListViewListener.onRefresh();
				}
			} else if (!mPullRefreshing) {
				setHeaderHeight(0);
			}
			if (mEnablePullLoad && !mPullLoading && mFooterPull > mPullHeight) {
				startLoadMore();
				if (mListViewListener != null) {
					mListViewListener.onLoadMore();
				}
			}
			mFooterPull = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/**
	 * The id names the list; it keeps no state here.
	 */
	public void setXListViewListener(IXListViewListener l, int id) {
		mListViewListener = l;
	}

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}

/*
 * Shows a pull-to-refresh list of topics held by a TopicsManager and asks that manager for reset,
 * older or newer pages. The list field is the object returned by getListShow. It is wrapped in the
 * adapter in onCreate, and the adapter is attached to the list view in onActivityCreated, which
 * then starts the first load through the newer path. Each fetch passes a RefreshListCallback whose
 * refreshDone receives the manager's state code, rebinds the adapter to list and then ends the
 * pull refresh or updates the refreshing and click-to-refresh views.
 */
package com.lanvivan.coldjoke.navigation.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.lanvivan.coldjoke.R;
import com.lanvivan.coldjoke.adapter.TopicAdapter;
import com.lanvivan.coldjoke.manager.TopicsManager;

public class FragmentTopic extends BaseFragmentTopic {

	/**
	 * The manager goes into the inherited field before any lifecycle call, because initData reads
	 * it in onCreate.
	 */
	public FragmentTopic(TopicsManager topicsManager) {
		this.topicsManager = topicsManager;
	}

	/**
	 * Must run before onActivityCreated, which attaches this adapter. list keeps the manager's own
	 * list object, and no copy is made here, so the callbacks below only rebind the adapter to
	 * that same reference.
	 */
	private void initData() {
		list = topicsManager.getListShow();
		adapter = new TopicAdapter(getActivity(), list);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		pullToRefreshListView.setAdapter(adapter);
		initTopics();
	}

	@Override
	protected void fetchRefreshedTopics() {
		// Any state other than REFRESH_SUCC shows a toast. Both branches call onRefreshComplete,
		// so the pull gesture ends whatever the outcome.
		topicsManager.fetchTopicsTask(getActivity(), TopicsManager.REFRESHING_RESET,
				new RefreshListCallback() {

					@Override
					public void refreshDone(int state) {
						if (state == TopicsManager.REFRESH_SUCC) {
							adapter.setList(list);
							adapter.notifyDataSetChanged();
							pullToRefreshListView.onRefreshComplete();
						} else {
							Toast.makeText(getActivity(), R.string.home_tosat_refresh_fail,
									Toast.LENGTH_SHORT).show();
							pullToRefreshListView.onRefreshComplete();
						}
					}
				});
	}

	@Override
	protected void fetchOlderTopics() {
		topicsManager.fetchTopicsTask(getActivity(), TopicsManager.REFRESHING_OLDER,
				new RefreshListCallback() {

					@Override
					public void refreshDone(int state) {
						if (state == TopicsManager.REFRESH_SUCC) {
							adapter.setList(list);
							adapter.notifyDataSetChanged();
						} else {
							Toast.makeText(getActivity(), R.string.home_tosat_refresh_fail,
									Toast.LENGTH_SHORT).show();
						}
						// After an older-page load the refreshing view is always hidden. The
						// click-to-refresh view is shown only when list has at least one item, so
						// an empty list shows neither view.
						if (list.size() == 0) {
							refreshingView.setVisibility(View.GONE);
							clickToRefreshView.setVisibility(View.GONE);
						} else {
							refreshingView.setVisibility(View.GONE);
							clickToRefreshView.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	@Override
	protected void fetchNewerTopics() {
		topicsManager.fetchTopicsTask(getActivity(), TopicsManager.REFRESHING_NEWER,
				new RefreshListCallback() {

					@Override
					public void refreshDone(int state) {
						if (state == TopicsManager.REFRESH_SUCC) {
							adapter.setList(list);
							adapter.notifyDataSetChanged();
							pullToRefreshListView.onRefreshComplete();
						} else {
							Toast.makeText(getActivity(), R.string.home_tosat_refresh_fail,
									Toast.LENGTH_SHORT).show();
							pullToRefreshListView.onRefreshComplete();
						}
						// Same view rule as the older path, applied after the pull refresh has
						// been completed.
						if (list.size() == 0) {
							refreshingView.setVisibility(View.GONE);
							clickToRefreshView.setVisibility(View.GONE);
						} else {
							refreshingView.setVisibility(View.GONE);
							clickToRefreshView.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	@Override
	public void notifyDataChanged() {
		// Redraws from the current list without fetching anything.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void initTopics() {
		// Puts the list view into its refreshing state before the first fetch; the newer-path
		// callback later closes it with onRefreshComplete.
		pullToRefreshListView.prepareForRefresh();
		fetchNewerTopics();
	}
}

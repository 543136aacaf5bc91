package com.lanvivan.coldjoke.navigation.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.lanvivan.coldjoke.R;
import com.lanvivan.coldjoke.adapter.TopicAdapter;
import com.lanvivan.coldjoke.manager.TopicsManager;

public class FragmentTopic extends BaseFragmentTopic {

	public FragmentTopic(TopicsManager topicsManager) {
		this.topicsManager = topicsManager;
	}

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
		// fetch mode 1: refresh the current list
		topicsManager.fetchTopicsTask(getActivity(), 1,
				new RefreshListCallback() {

					@Override
					public void refreshDone(int state) {
						// 3 means the topics were read successfully
						if (state == 3) {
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
		// fetch mode 2: load older topics
		topicsManager.fetchTopicsTask(getActivity(), 2,
				new RefreshListCallback() {

					@Override
					public void refreshDone(int state) {
						if (state == 3) {
							adapter.setList(list);
							adapter.notifyDataSetChanged();
						} else {
							Toast.makeText(getActivity(), R.string.home_tosat_refresh_fail,
									Toast.LENGTH_SHORT).show();
						}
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
		// fetch mode 0: load newer topics
		topicsManager.fetchTopicsTask(getActivity(), 0,
				new RefreshListCallback() {

					@Override
					public void refreshDone(int state) {
						if (state == 3) {
							adapter.setList(list);
							adapter.notifyDataSetChanged();
							pullToRefreshListView.onRefreshComplete();
						} else {
							Toast.makeText(getActivity(), R.string.home_tosat_refresh_fail,
									Toast.LENGTH_SHORT).show();
							pullToRefreshListView.onRefreshComplete();
						}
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
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void initTopics() {
		pullToRefreshListView.prepareForRefresh();
		fetchNewerTopics();
	}
}

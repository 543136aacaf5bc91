/*
 * Provides the shared list view for topic fragments, wired the same way as the joke list. Pulling
 * down calls fetchNewerTopics and the footer prompt calls fetchOlderTopics. Tapping a topic opens
 * ViewTopicActivity. Subclasses provide loading, the manager, the adapter and the list.
 */
package com.lanvivan.coldjoke.navigation.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvivan.base.BaseFragment;
import com.lanvivan.base.ui.pulltorefreshlist.PullToRefreshListView;
import com.lanvivan.base.util.LOG;
import com.lanvivan.coldjoke.R;
import com.lanvivan.coldjoke.adapter.TopicAdapter;
import com.lanvivan.coldjoke.manager.TopicsManager;
import com.lanvivan.coldjoke.model.TopicModel;
import com.lanvivan.coldjoke.view.ViewTopicActivity;

import java.util.List;

/**
 * @description 专题Tab基本fragment
 */
public abstract class BaseFragmentTopic extends BaseFragment {
	protected PullToRefreshListView pullToRefreshListView;
	protected View mFooter;
	protected TextView clickToRefreshView;
	protected LinearLayout refreshingView;

	/**
	 * Declared only. A subclass must assign these before the list shows data.
	 */
	protected TopicsManager topicsManager;
	protected TopicAdapter adapter;
	protected List<TopicModel> list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_listview, null);

		pullToRefreshListView = (PullToRefreshListView) linearLayout.findViewById(R.id.joke_list);

		mFooter = LayoutInflater.from(getActivity()).inflate(R.layout.listview_footer, null);
		clickToRefreshView = (TextView) mFooter.findViewById(R.id.listview_click);
		refreshingView = (LinearLayout) mFooter.findViewById(R.id.listview_refresh);

		// The footer is added before any adapter, since older ListView versions refuse footers
		// once an adapter is set.
		pullToRefreshListView.addFooterView(mFooter);

		pullToRefreshListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				fetchNewerTopics();
			}
		});

		pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int item, long id) {
				// A -1 id comes from the wrapping adapter for the footer row, so a tap there is
				// ignored.
				if (-1 == id) {
					// Do nothing as we clicked on the footer row.
				} else {
					try {
						// Only the gather id, title and image URL are passed, as plain intent
						// extras. Errors are logged and the tap is dropped.
						TopicModel jokeGatherInfo = (TopicModel) parent.getItemAtPosition(item);
						Intent intent = new Intent();
						intent.setClass(getActivity(), ViewTopicActivity.class);
						intent.putExtra("gatherId", jokeGatherInfo.getGatherId());
						intent.putExtra("gatherTitle", jokeGatherInfo.getTitle());
						intent.putExtra("gatherUrl", jokeGatherInfo.getImgUrl());
						startActivity(intent);
					} catch (Exception e) {
						LOG.e(e);
					}
				}
			}
		});

		clickToRefreshView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows progress in place of the prompt. The fetchOlderTopics implementation has
				// to put the prompt back.
				clickToRefreshView.setVisibility(View.GONE);
				refreshingView.setVisibility(View.VISIBLE);
				fetchOlderTopics();
			}
		});

		return linearLayout;
	}

	/**
	 * 初始gather
	 * 
	 * @return void
	 */
	protected abstract void initTopics();

	/**
	 * 手动点击刷新gather
	 * 
	 * @return void
	 */
	protected abstract void fetchRefreshedTopics();

	/**
	 * 加载更老的gather
	 * 
	 * @return void
	 */
	protected abstract void fetchOlderTopics();

	/**
	 * 加载更新的gather
	 * 
	 * @return void
	 */
	protected abstract void fetchNewerTopics();

	/**
	 * 更新adapter
	 * 
	 * @return void
	 */
	protected abstract void notifyDataChanged();
}

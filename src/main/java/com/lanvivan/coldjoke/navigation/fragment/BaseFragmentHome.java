/*
 * Provides the shared list view for joke fragments. It inflates a pull-to-refresh list and a
 * footer that holds a "load more" prompt and a progress row, then routes user gestures to abstract
 * hooks. Pulling down calls fetchNewerJokes and tapping the footer prompt calls fetchOlderJokes.
 * Tapping a joke opens ViewJokeActivity with that joke's fields in a bundle. Subclasses own the
 * data fields and decide the footer's state after each load.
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
import com.lanvivan.coldjoke.adapter.HomeAdapter;
import com.lanvivan.coldjoke.manager.JokesManager;
import com.lanvivan.coldjoke.model.JokeInfo;
import com.lanvivan.coldjoke.view.ViewJokeActivity;

import java.util.List;

/**
 * @description 主界面的基本fragment
 */
public abstract class BaseFragmentHome extends BaseFragment {

	protected PullToRefreshListView pullToRefreshListView;
	protected View mFooter;
	protected TextView clickToRefreshView;
	protected LinearLayout refreshingView;

	/**
	 * The manager, adapter and list are only declared here. Subclasses must set them before the
	 * list is used.
	 */
	protected JokesManager jokesManager;
	protected HomeAdapter adapter;
	protected List<JokeInfo> list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_listview, null);

		pullToRefreshListView = (PullToRefreshListView) linearLayout.findViewById(R.id.joke_list);

		// The footer is added before any adapter is set, because older ListView versions reject
		// addFooterView after setAdapter. Subclasses should therefore attach the adapter only
		// after onCreateView.
		mFooter = LayoutInflater.from(getActivity()).inflate(R.layout.listview_footer, null);
		clickToRefreshView = (TextView) mFooter.findViewById(R.id.listview_click);
		refreshingView = (LinearLayout) mFooter.findViewById(R.id.listview_refresh);

		pullToRefreshListView.addFooterView(mFooter);

		pullToRefreshListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				fetchNewerJokes();
			}
		});

		pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, final int itemId, final long id) {
				// The wrapping adapter that ListView uses for header and footer views reports id
				// -1 for the footer row, so a -1 id identifies it.
				if (-1 == id) {
					// Do nothing as we clicked on the footer row.
				} else {
					try {
						// The cast assumes every data row is a JokeInfo. Any failure while reading
						// it or starting the activity is logged, and the tap is dropped.
						JokeInfo jokeInfo = (JokeInfo) parent.getItemAtPosition(itemId);
						Intent intent = new Intent();
						intent.setClass(getActivity(), ViewJokeActivity.class);
						Bundle b = new Bundle();
						b.putString("userName", jokeInfo.getUserName());
						b.putInt("jokeId", jokeInfo.getJokeId());
						b.putString("jokeText", jokeInfo.getJokeText());
						b.putInt("goodNum", jokeInfo.getGoodNum());
						b.putInt("badNum", jokeInfo.getBadNum());
						b.putString("userIcon", jokeInfo.getUserIcon());
						b.putString("uri", jokeInfo.getImgUrl());
						b.putString("time", jokeInfo.getTime());
						intent.putExtras(b);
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
				// The prompt is swapped for the progress row before the load starts. Restoring
				// them is left to the subclass's fetchOlderJokes callback.
				clickToRefreshView.setVisibility(View.GONE);
				refreshingView.setVisibility(View.VISIBLE);
				fetchOlderJokes();
			}
		});
		return linearLayout;
	}

	/**
	 * 初始笑话
	 * 
	 * @return void
	 */
	protected abstract void initJokes();

	/**
	 * 手动点击刷新笑话
	 * 
	 * @return void
	 */
	protected abstract void fetchRefreshedJokes();

	/**
	 * 加载更老的笑话
	 * 
	 * @return void
	 */
	protected abstract void fetchOlderJokes();

	/**
	 * 加载更新的笑话
	 * 
	 * @return void
	 */
	protected abstract void fetchNewerJokes();

	/**
	 * 更新adapter
	 * 
	 * @return void
	 */
	protected abstract void notifyDataChanged();
}

/*
 * Loads and shows the home joke list for the JokesManager given to the constructor. onCreate takes
 * the manager's show list and wraps it in a HomeAdapter. onActivityCreated runs after the base
 * onCreateView has built the list, so it can attach the adapter and start the first load of newer
 * jokes. Each fetch passes a mode (reset, older or newer) to the manager, and its callback updates
 * the adapter, refresh header and footer.
 */
package com.lanvivan.coldjoke.navigation.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.lanvivan.coldjoke.R;
import com.lanvivan.coldjoke.adapter.HomeAdapter;
import com.lanvivan.coldjoke.manager.JokesManager;

/**
 * @description 主界面的fragment
 */
public class FragmentHome extends BaseFragmentHome {
	public FragmentHome(JokesManager jokesManager) {
		this.jokesManager = jokesManager;
	}

	/**
	 * The list is fetched once. The callbacks below never reassign it, so they always read the
	 * object obtained here.
	 */
	private void initData() {
		list = jokesManager.getListShow();
		adapter = new HomeAdapter(getActivity(), list);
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
		initJokes();
	}

	@Override
	protected void initJokes() {
		// Puts the header into its refreshing state so the first load looks like a pull. The
		// fetchNewerJokes callback closes it.
		pullToRefreshListView.prepareForRefresh();
		fetchNewerJokes();
	}

	@Override
	protected void fetchRefreshedJokes() {
		// Reset mode leaves the footer rows as they are. Only the refresh header is closed.
		jokesManager.fetchJokesTask(getActivity(), JokesManager.REFRESHING_RESET, new RefreshListCallback() {
			@Override
			public void refreshDone(int refreshState) {
				// Only REFRESH_SUCC is treated as success. Both branches close the refresh header.
				if (refreshState == JokesManager.REFRESH_SUCC) {
					adapter.setList(list);
					adapter.notifyDataSetChanged();
					pullToRefreshListView.onRefreshComplete();
				} else {
					Toast.makeText(getActivity(), R.string.home_tosat_refresh_fail, Toast.LENGTH_SHORT).show();
					pullToRefreshListView.onRefreshComplete();
				}
			}
		});
	}

	@Override
	protected void fetchOlderJokes() {
		jokesManager.fetchJokesTask(getActivity(), JokesManager.REFRESHING_OLDER, new RefreshListCallback() {
			@Override
			public void refreshDone(int refreshState) {
				if (refreshState == JokesManager.REFRESH_SUCC) {
					adapter.setList(list);
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(getActivity(), R.string.home_tosat_refresh_fail, Toast.LENGTH_SHORT).show();
				}

				// An empty list hides both footer rows, so no prompt is offered. For example, a
				// failed first load with 0 items shows neither row, while any item brings the
				// prompt back.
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
	protected void fetchNewerJokes() {
		jokesManager.fetchJokesTask(getActivity(), JokesManager.REFRESHING_NEWER, new RefreshListCallback() {
			@Override
			public void refreshDone(int refreshState) {
				if (refreshState == JokesManager.REFRESH_SUCC) {
					adapter.setList(list);
					adapter.notifyDataSetChanged();
					pullToRefreshListView.onRefreshComplete();
				} else {
					Toast.makeText(getActivity(), R.string.home_tosat_refresh_fail, Toast.LENGTH_SHORT).show();
					pullToRefreshListView.onRefreshComplete();
				}

				// The same footer rule applies after a newer load, so the first non-empty result
				// reveals the "load more" prompt.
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
}

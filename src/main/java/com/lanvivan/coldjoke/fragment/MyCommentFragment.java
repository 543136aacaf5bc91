/*
 * Shows the jokes the user has commented on in a pull-to-refresh XListView, which is the only page
 * of a ViewPager under a title bar. The left button toggles MainActivity's sliding menu and the
 * right button opens PostJokeActivity. A JokeManager created in onCreate with the commented-jokes
 * URL owns the list. The adapter is given the manager's getListShow list, so after each fetch the
 * callbacks only need to stop the indicator and notify the adapter. The lifecycle builds the
 * manager, then the views and listeners, then loads data from the ACache entry or the network;
 * onDestroy saves that entry and cancels the fetch.
 */
package com.lanvivan.coldjoke.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvivan.base.BaseFragment;
import com.lanvivan.base.util.ACache;
import com.lanvivan.base.util.Logger;
import com.lanvivan.coldjoke.R;
import com.lanvivan.coldjoke.activity.JokeDetailActivity;
import com.lanvivan.coldjoke.activity.MainActivity;
import com.lanvivan.coldjoke.activity.PostJokeActivity;
import com.lanvivan.coldjoke.adapter.JokeBaseAdapter;
import com.lanvivan.coldjoke.adapter.MyViewPagerAdapter;
import com.lanvivan.coldjoke.manager.JokeManager;
import com.lanvivan.coldjoke.manager.RefreshListCallback;
import com.lanvivan.coldjoke.model.JokeModel;
import com.lanvivan.coldjoke.ui.XListView;
import com.lanvivan.coldjoke.util.ActivityUtils;
import com.lanvivan.coldjoke.util.CONST;
import com.lanvivan.coldjoke.util.UrlUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyCommentFragment extends BaseFragment {
	private LinearLayout view;
	private ImageView left_bt;
	private ImageView right_bt;
	private TextView title;
	private XListView my_comment_lv;
	private ArrayList<JokeModel> my_comment_List;
	private JokeBaseAdapter my_comment_Adapter;
	private JokeManager jokeManager;
	private String Tag = "MyCommentFragment";

	protected static final String TAG = "MyCommentFragment";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The manager gets the application context and the endpoint URL for this screen's jokes;
		// every later fetch goes through it.
		jokeManager = new JokeManager(getActivity().getApplicationContext(),
				UrlUtil.getUserJokesUrl("getCommentedJokes"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root is cast to LinearLayout because initView appends the ViewPager to it below the
		// title bar.
		this.view = (LinearLayout) inflater.inflate(R.layout.fragment_my_comment, null);
		// initView must run before setListener, which attaches listeners to the list and buttons
		// that initView creates or finds.
		initView();
		setListener();
		return this.view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Data loading waits until the activity exists, because initData calls getActivity for the
		// adapter and the cache.
		initData();
	}

	@Override
	public void setListener() {
		left_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).sm.toggle(); // 将左侧菜单滑出
			}
		});

		right_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), PostJokeActivity.class));
			}
		});

		// 为了不卡，快速滑动时暂停加载图片。
		my_comment_lv.setOnScrollListener(new PauseOnScrollListener(
				ImageLoader.getInstance(), false, true));

		// 给XListView设置监听事件，点击条目获取JokeModel 并传给JokeDetailActivity
		my_comment_lv
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Position 0 is skipped and the rest are shifted by one, so tapping row 1
						// opens list index 0.
						if (position != 0) {
							Bundle bundle = new Bundle();
							// The selected model is passed to JokeDetailActivity under the key
							// "jokemodel".
							bundle.putSerializable("jokemodel",
									(Serializable) my_comment_List.get(position - 1));
							ActivityUtils.startActivityWithExtras(
									getActivity(), JokeDetailActivity.class,
									bundle);
						}
					}
				});

		// 给XListView设置监听事件，下拉刷新和点击加载更多
		my_comment_lv
				.setXListViewListener(new XListView.IXListViewListener() {

					@Override
					public void onRefresh() {
						Logger.i(TAG, "下拉刷新被触发");
						// Pull-down asks the manager for the newest jokes; the manager updates the
						// shared list before the callback runs.
						jokeManager
								.getNewJokes(new RefreshListCallback() {

							@Override
							public void refreshDone(int state) {

								//一定要有，表示刷新结束
								my_comment_lv.stopRefresh();

								// Only REFRESH_SUCC redraws; the refresh indicator has already been
								// stopped for every state.
								if (state == JokeManager.REFRESH_SUCC) {
									my_comment_Adapter
											.notifyDataSetChanged();
								}
							}
						});
					}

					@Override
					public void onLoadMore() {
						Logger.i(TAG, "更多被点击");
						// Load-more asks the manager for older jokes, which are added to the same
						// list the adapter reads.
						jokeManager
								.getOldJokes(new RefreshListCallback() {

							@Override
							public void refreshDone(int state) {
								// Stopped for every state, so the load-more indicator never stays
								// spinning; only REFRESH_SUCC redraws.
								my_comment_lv.stopLoadMore();
								if (state == JokeManager.REFRESH_SUCC) {
									my_comment_Adapter
											.notifyDataSetChanged();
								}

							}
						});

					}
				}, CONST.XListViewID.MY_COMMENT_JOKE_XLISTVIEW);

	}

	@Override
	public void initView() {
		// 创建viewPager的view集合
		List<XListView> xListViews = new ArrayList<XListView>();
		// The list is built in code instead of the layout, so it can be handed to the ViewPager
		// adapter as its only page.
		my_comment_lv = new XListView(getActivity());
		xListViews.add(my_comment_lv);

		// viewpager，实例化适配器，绑定并关联View!
		ViewPager viewpager = new ViewPager(getActivity());
		MyViewPagerAdapter myViewPagerAdapter = new MyViewPagerAdapter(
				xListViews);
		viewpager.setAdapter(myViewPagerAdapter);
		view.addView(viewpager);

		my_comment_lv.setPullRefreshEnable(true);
		my_comment_lv.setPullLoadEnable(true);

		// 初始化标题栏
		left_bt = (ImageView) view.findViewById(R.id.bt_left);
		right_bt = (ImageView) view.findViewById(R.id.bt_right);
		title = (TextView) view.findViewById(R.id.title);

		title.setText("我的评论");
	}

	public void initData() {
		// The field and the adapter share the manager's list object, so changes the manager makes
		// show up after notifyDataSetChanged without handing over a new list.
		my_comment_List = jokeManager.getListShow();

		my_comment_Adapter = new JokeBaseAdapter(getActivity(),
				my_comment_List);

		my_comment_lv.setAdapter(my_comment_Adapter);

		// 加载本地缓存数据
		Object cacheData = ACache.get(getActivity()).getAsObject(
				"MY_COMMENT_JOKE_CacheData");
		if (cacheData != null) {
			jokeManager.resetList((ArrayList<JokeModel>) cacheData);
			my_comment_Adapter.notifyDataSetChanged();
		} else {
			// With no cache, the load-more indicator is shown while the first network fetch runs,
			// and the callback below stops it.
			my_comment_lv.startLoadMore();
			jokeManager
					.getNewJokes(new RefreshListCallback() {

				@Override
				public void refreshDone(int state) {
					// 此时需要到用户自己的listView加载网络数据了
					my_comment_lv.stopLoadMore();
					if (state == JokeManager.REFRESH_SUCC) {
						my_comment_Adapter.notifyDataSetChanged();
					}
				}
			});
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// 将缓存的数据保存到本地。
		jokeManager.saveCacheData("MY_COMMENT_JOKE_CacheData");

		jokeManager.cancleGetJokeTask();
		// The manager is dropped after its task is cancelled, so no further fetch is started
		// through this fragment.
		jokeManager = null;

	}
}

/*
 * Shows the jokes the user has published in a pull-to-refresh XListView, which is the only page of
 * a ViewPager under a title bar with a menu toggle and a post button. A JokeManager created with
 * the my-jokes URL owns the list. A PublishJokeBaseAdapter, built with an extra true flag, reads
 * the manager's getListShow list directly. Data comes first from the ACache entry, or from the
 * network if there is none. Refresh and load-more callbacks stop their indicator and notify the
 * adapter. onDestroy cancels the pending fetch and saves the list, but only while the manager
 * still exists.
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
import com.lanvivan.coldjoke.R;
import com.lanvivan.coldjoke.activity.JokeDetailActivity;
import com.lanvivan.coldjoke.activity.MainActivity;
import com.lanvivan.coldjoke.activity.PostJokeActivity;
import com.lanvivan.coldjoke.adapter.MyViewPagerAdapter;
import com.lanvivan.coldjoke.adapter.PublishJokeBaseAdapter;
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

public class MyPublishFragment extends BaseFragment {
	private LinearLayout view;
	private ImageView left_bt;
	private ImageView right_bt;
	private TextView title;
	private XListView my_publish_lv;
	private ArrayList<JokeModel> publishList;
	private PublishJokeBaseAdapter publishAdapter;
	private JokeManager jokeManager;
	private String TAG = "MyPostFragment";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The manager is bound to the endpoint for the user's own jokes; all fetches and the cache
		// save go through it.
		jokeManager = new JokeManager(getActivity().getApplicationContext(),UrlUtil.getUserJokesUrl("getMyJokes"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cast to LinearLayout is required because initView adds the ViewPager to this root.
		this.view = (LinearLayout) inflater.inflate(
				R.layout.fragment_my_publish, null);
		// initView must come first, because setListener attaches listeners to the list and buttons
		// that initView sets up.
		initView();
		setListener();
		return this.view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Loading waits until the activity exists, because initData uses getActivity for the
		// adapter and the cache.
		initData();
	}

	public void initData() {

		
		// publishList is the manager's own list, so later fetches change what the adapter shows
		// without a new setAdapter call.
		publishList = jokeManager.getListShow();
		
		publishAdapter = new PublishJokeBaseAdapter(
				getActivity(), publishList,true);

		my_publish_lv.setAdapter(publishAdapter);

		// 加载本地缓存数据
		Object cacheData = ACache.get(getActivity()).getAsObject(
				"MY_PUBLISH_JOKE_CacheData");
		if (cacheData != null) {
			// The cast is unchecked; the entry must hold an ArrayList<JokeModel>, as saved by
			// onDestroy under this key.
			jokeManager.resetList((ArrayList<JokeModel>) cacheData);
			publishAdapter.notifyDataSetChanged();
		} else {
			// With no cache, the load-more indicator is shown during the first fetch, and the
			// callback stops it for any state.
			my_publish_lv.startLoadMore();
			jokeManager
					.getNewJokes(new RefreshListCallback() {

				@Override
				public void refreshDone(int state) {
					// 此时需要到我的发表的 ListView加载网络数据了
					my_publish_lv.stopLoadMore();
					if (state == JokeManager.REFRESH_SUCC) {
						publishAdapter.notifyDataSetChanged();
					}
				}
			});
		}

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
		my_publish_lv
				.setOnScrollListener(new PauseOnScrollListener(ImageLoader
						.getInstance(), false, true));

		// 发表的笑话中，点击条目获取JokeModel 并传给JokeDetailActivity
		my_publish_lv
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Position 0 is ignored and the rest are shifted by one, so tapping row 1
						// opens publishList index 0.
						if (position != 0) {
							Bundle bundle = new Bundle();
							// The model is passed to JokeDetailActivity under the key "jokemodel".
							bundle.putSerializable("jokemodel", (Serializable) publishList
									.get(position - 1));
							ActivityUtils.startActivityWithExtras(getActivity(),
									JokeDetailActivity.class, bundle);
						}
					}
				});

		my_publish_lv
				.setXListViewListener(new XListView.IXListViewListener() {

					@Override
					public void onRefresh() {
						// A pull-down fetches the newest published jokes into the shared list.
						jokeManager
								.getNewJokes(new RefreshListCallback() {

							@Override
							public void refreshDone(int state) {
								// Stopped for every state, so the pull indicator never stays open;
								// only REFRESH_SUCC redraws.
								my_publish_lv.stopRefresh();
								if (state == JokeManager.REFRESH_SUCC) {
									// 框架成功获取完Model后，JokeModelList
									// 缓存在jokeManager内了，
									// 此时传递引用给Adapter，只需要Adpater
									// notifyDataSetChanged()
									// 即可调用getView方法，使用JokeModelList
									// 来显示真实数据显示ListView。

									publishAdapter
											.notifyDataSetChanged();
								}

							}
						});
					}

					@Override
					public void onLoadMore() {

						// Load-more fetches older published jokes into the same list the adapter
						// reads.
						jokeManager
								.getOldJokes(new RefreshListCallback() {

							@Override
							public void refreshDone(int state) {
								// Stopped for every state; only REFRESH_SUCC redraws.
								my_publish_lv.stopLoadMore();
								if (state == JokeManager.REFRESH_SUCC) {
									publishAdapter
											.notifyDataSetChanged();
								}

							}
						});

					}
				}, CONST.XListViewID.MY_PUBLISH_JOKE_XLISTVIEW);

	}

	@Override
	public void initView() {
		// 创建viewPager的view集合
		ArrayList<XListView> xListViews = new ArrayList<XListView>();
		// The list is made in code so it can be handed to the ViewPager adapter as its single
		// page.
		my_publish_lv = new XListView(getActivity());
		xListViews.add(my_publish_lv);

		// viewpager，实例化适配器，绑定并关联View!
		ViewPager viewpager = new ViewPager(getActivity());
		MyViewPagerAdapter myViewPagerAdapter = new MyViewPagerAdapter(
				xListViews);
		viewpager.setAdapter(myViewPagerAdapter);
		view.addView(viewpager);

		// Enabling both modes is what makes XListView call onRefresh and onLoadMore above.
		my_publish_lv.setPullRefreshEnable(true);
		my_publish_lv.setPullLoadEnable(true);

		// 初始化标题栏
		left_bt = (ImageView) view.findViewById(R.id.bt_left);
		right_bt = (ImageView) view.findViewById(R.id.bt_right);
		title = (TextView) view.findViewById(R.id.title);

		title.setText("我的发表");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check skips cancelling and saving when there is no manager, so no list is
		// written to the cache in that case.
		if (jokeManager != null) {
			jokeManager.cancleGetJokeTask();

			// 将缓存的数据保存到本地。
			jokeManager.saveCacheData("MY_PUBLISH_JOKE_CacheData");
		}
		jokeManager = null;

	}

}

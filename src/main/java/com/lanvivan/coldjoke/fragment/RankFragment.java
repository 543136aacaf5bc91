/*
 * Shows three ranking lists of jokes (48h, weekly and monthly) as pages of a ViewPager. Each page
 * is an XListView backed by its own JokeManager and JokeBaseAdapter. The managers are built in
 * onCreate, the views and listeners in onCreateView, and the adapters in onActivityCreated, so
 * each step relies on the one before it. The day page loads at start, while the week and month
 * pages load the first time they are selected, from the ACache entry if there is one and otherwise
 * from the network. A popup opened from the title switches pages, and onDestroy writes each
 * manager's data back under the same cache keys the load methods read.
 */
package com.lanvivan.coldjoke.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvivan.base.BaseFragment;
import com.lanvivan.base.util.ACache;
import com.lanvivan.base.util.Logger;
import com.lanvivan.coldjoke.R;
import com.lanvivan.coldjoke.activity.MainActivity;
import com.lanvivan.coldjoke.activity.PostJokeActivity;
import com.lanvivan.coldjoke.adapter.JokeBaseAdapter;
import com.lanvivan.coldjoke.adapter.MyViewPagerAdapter;
import com.lanvivan.coldjoke.manager.JokeManager;
import com.lanvivan.coldjoke.manager.RefreshListCallback;
import com.lanvivan.coldjoke.model.JokeModel;
import com.lanvivan.coldjoke.ui.PopWindowUtils;
import com.lanvivan.coldjoke.ui.XListView;
import com.lanvivan.coldjoke.util.CONST;
import com.lanvivan.coldjoke.util.ResUtil;
import com.lanvivan.coldjoke.util.UrlUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜页面,包含每天,每周,每月三个页面
 *
 */
public class RankFragment extends BaseFragment {
	protected static final String TAG = "RankFragment";
	private View view;// 主视图
	// 为每一个页面设置的XLsitView
	private XListView dayXListView;
	private XListView weekXListView;
	private XListView monthXListView;

	private ViewPager rankPager;
	private TextView day, week, month;
	private ImageView arrow;
	private ImageView right_bt;// 右上角的button
	private ImageView left_bt;// 左上角的button
	private TextView title;
	/**
	 * Pages in ViewPager order: index 0 is day, 1 is week and 2 is month, matching the cases in
	 * onPageSelected.
	 */
	private List<XListView> xListViews;
	// 点击标题栏弹出的排行切换PopupWindow
	private PopupWindow pw;
	private ImageView right_selected;// 右上角按钮的背景
	private ImageView left_selected;// 左上角按钮的背景
	/**
	 * One manager per ranking. Through getListShow, each one supplies the list its adapter shows,
	 * and it fills that list on refresh and on load-more.
	 */
	private JokeManager dayJokeManager, weekJokeManager, monthJokeManager;
	private JokeBaseAdapter dayAdapter, weekAdapter, monthAdapter;
	// 每天, 每周和每月的数据集
	private ArrayList<JokeModel> dayList;
	private ArrayList<JokeModel> weekList;
	private ArrayList<JokeModel> monthList;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The argument passed to getRankJokesUrl picks the ranking span; the three managers differ
		// only in this URL.
		dayJokeManager = new JokeManager(getActivity().getApplicationContext(), UrlUtil.getRankJokesUrl("48h"));
		weekJokeManager = new JokeManager(getActivity().getApplicationContext(), UrlUtil.getRankJokesUrl("weekly"));
		monthJokeManager = new JokeManager(getActivity().getApplicationContext(), UrlUtil.getRankJokesUrl("month"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_rank, null);

		// initView must run before setListener, because setListener attaches handlers to the views
		// that initView finds and creates.
		initView();
		setListener();
		return view;
	}	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initData needs both the managers from onCreate and the list views from initView, so it
		// can only run after both.
		initData();
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// These keys match the ones read by setDayListData, setWeekListData and setMonthListData,
		// so data saved here is shown at the next start without a network load. Saving happens
		// before the lists are cleared and the managers are set to null.
		dayJokeManager.saveCacheData("RANK_DAY_JOKE_CacheData");
		weekJokeManager.saveCacheData("RANK_WEEK_JOKE_CacheData");
		monthJokeManager.saveCacheData("RANK_MONTH_JOKE_CacheData");
		dayList.clear();
		monthList.clear();
		weekList.clear();
		ImageLoader.getInstance().clearMemoryCache();
		
		dayJokeManager.cancleGetJokeTask();
		weekJokeManager.cancleGetJokeTask();
		monthJokeManager.cancleGetJokeTask();
		// From here on the managers are null, so no listener may call them once onDestroy has run.
		monthJokeManager = null;
		weekJokeManager = null;
		dayJokeManager = null;
	}

	/**
	 * 初始化adapter的数据源
	 */
	public void initData() {
		// The adapters wrap the lists returned by getListShow, so after a manager loads jokes,
		// calling notifyDataSetChanged on its adapter is what redraws the page.
		dayList = dayJokeManager.getListShow();
		weekList = weekJokeManager.getListShow();
		monthList = monthJokeManager.getListShow();
		dayAdapter = new JokeBaseAdapter(getActivity(), dayList);
		weekAdapter = new JokeBaseAdapter(getActivity(), weekList);
		monthAdapter = new JokeBaseAdapter(getActivity(), monthList);
		dayXListView.setAdapter(dayAdapter);
		weekXListView.setAdapter(weekAdapter);
		monthXListView.setAdapter(monthAdapter);
		// Only the day page is loaded here; the week and month pages wait until onPageSelected
		// reaches them.
		setDayListData();
	}

	@Override
	public void setListener() {
		rankPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Each case highlights the matching popup item with white text and the selected
				// background, and resets the other two items to the theme's normal color and
				// background. The month item uses the bottom variants of the backgrounds. Page 0
				// passes 1 to setTouchModeAbove and every other page passes 0.
				switch (position) {
					case 0 :
						((MainActivity)getActivity()).sm.setTouchModeAbove(1);
						// The day page needs no load call here, because its data was requested in
						// initData.
						title.setText("48h");
						day.setTextColor(getResources().getColor(R.color.white));
						week.setTextColor(ResUtil.getColor(getActivity(), R.attr.rank_pop_text_color, R.color.pop_text_color_light));
						month.setTextColor(ResUtil.getColor(getActivity(), R.attr.rank_pop_text_color, R.color.pop_text_color_light));
						day.setBackgroundDrawable(ResUtil.getDrawable(getActivity(), R.attr.rank_pop_text_bg_selected));
						week.setBackgroundDrawable(ResUtil.getDrawable(getActivity(), R.attr.rank_pop_text_bg_normal));
						month.setBackgroundDrawable(ResUtil.getDrawable(getActivity(), R.attr.rank_pop_text_bottom_bg_normal));
						break;
					case 1 :
						((MainActivity)getActivity()).sm.setTouchModeAbove(0);
						title.setText("每周");
						day.setTextColor(ResUtil.getColor(getActivity(), R.attr.rank_pop_text_color, R.color.pop_text_color_light));
						week.setTextColor(getResources().getColor(R.color.white));
						month.setTextColor(ResUtil.getColor(getActivity(), R.attr.rank_pop_text_color, R.color.pop_text_color_light));
						day.setBackgroundDrawable(ResUtil.getDrawable(getActivity(), R.attr.rank_pop_text_bg_normal));
						week.setBackgroundDrawable(ResUtil.getDrawable(getActivity(), R.attr.rank_pop_text_bg_selected));
						month.setBackgroundDrawable(ResUtil.getDrawable(getActivity(), R.attr.rank_pop_text_bottom_bg_normal));

						// The first selection of the week page loads it; later selections return
						// early inside setWeekListData.
						setWeekListData();
						break;
					case 2 :
						((MainActivity)getActivity()).sm.setTouchModeAbove(0);
						title.setText("每月");
						day.setTextColor(ResUtil.getColor(getActivity(), R.attr.rank_pop_text_color, R.color.pop_text_color_light));
						week.setTextColor(ResUtil.getColor(getActivity(), R.attr.rank_pop_text_color, R.color.pop_text_color_light));
						month.setTextColor(getResources().getColor(R.color.white));
						day.setBackgroundDrawable(ResUtil.getDrawable(getActivity(), R.attr.rank_pop_text_bg_normal));
						week.setBackgroundDrawable(ResUtil.getDrawable(getActivity(), R.attr.rank_pop_text_bg_normal));
						month.setBackgroundDrawable(ResUtil.getDrawable(getActivity(), R.attr.rank_pop_text_bottom_bg_selected));

						setMonthListData();
						break;
					default :
						((MainActivity)getActivity()).sm.setTouchModeAbove(0);
						break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		// 设置弹出的popupwindow的点击事件,分别设置每天,每周,每月页面的切换
		day.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Changing the page fires onPageSelected, which also sets the title. The posted
				// Runnable sets the title again and closes the popup. When the chosen page is
				// already current, ViewPager does not fire onPageSelected, so this Runnable is
				// what still updates the title and dismisses the popup.
				rankPager.setCurrentItem(0);
				day.post(new Runnable() {
					public void run() {
						title.setText("48h");
						pw.dismiss();
					}
				});
			}
		});
		week.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rankPager.setCurrentItem(1);
				week.post(new Runnable() {
					public void run() {
						title.setText("每周");
						pw.dismiss();
					}
				});
			}
		});
		month.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rankPager.setCurrentItem(2);
				month.post(new Runnable() {
					public void run() {
						title.setText("每月");
						pw.dismiss();
					}
				});
			}
		});
		// 点击title栏时弹出PopupWindow
		title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The isShowing check keeps a tap from reopening the popup while it is already
				// open. The title and arrow backgrounds set here are restored by the dismiss
				// listener in initView.
				if (!pw.isShowing()) {
					title.setBackgroundResource(R.drawable.popuptitle);
					arrow.setBackgroundResource(R.drawable.arrowleft);
					pw.showAsDropDown(title);
				}
			}
		});
		// 设置每个XListView的加载事件
		setXlistViewListener();
	}

	// 给xListView设置加载和刷新的监听事件
	public void setXlistViewListener() {
		dayXListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				Logger.i(TAG, "下拉刷新被触发");
				// Pull-to-refresh fetches the newest jokes with getNewJokes, while onLoadMore
				// below uses getOldJokes to fetch older ones.
				dayJokeManager.getNewJokes(new RefreshListCallback() {

					@Override
					public void refreshDone(int refreshState) {
						dayXListView.stopRefresh();
						// Only REFRESH_SUCC redraws the list. Every other state just closes the refresh
						// header, so the rows already shown stay as they are.
						if (refreshState == JokeManager.REFRESH_SUCC) {
							dayAdapter.notifyDataSetChanged();
						}

					}
				});

			}

			@Override
			public void onLoadMore() {
				Logger.i(TAG, "更多被点击");
				dayJokeManager.getOldJokes(new RefreshListCallback() {
					@Override
					public void refreshDone(int refreshState) {
						// stopLoadMore runs for every result, so the footer leaves its loading
						// state even when the load fails.
						dayXListView.stopLoadMore();
						if (refreshState == JokeManager.REFRESH_SUCC) {
							dayAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		}, CONST.XListViewID.RANK_DAY_JOKE_XLISTVIEW);


		// The week and month listeners follow the same pattern as the day one. Each is bound to
		// its own manager, adapter and list view and passes its own CONST.XListViewID value.
		weekXListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				Logger.i(TAG, "下拉刷新被触发");
				weekJokeManager.getNewJokes(new RefreshListCallback() {

					@Override
					public void refreshDone(int refreshState) {
						weekXListView.stopRefresh();
						if (refreshState == JokeManager.REFRESH_SUCC) {
							weekAdapter.notifyDataSetChanged();
						}

					}
				});

			}

			@Override
			public void onLoadMore() {
				Logger.i(TAG, "更多被点击");
				weekJokeManager.getOldJokes(new RefreshListCallback() {
					@Override
					public void refreshDone(int refreshState) {
						weekXListView.stopLoadMore();
						if (refreshState == JokeManager.REFRESH_SUCC) {
							weekAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		}, CONST.XListViewID.RANK_WEEK_JOKE_XLISTVIEW);


		monthXListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				Logger.i(TAG, "下拉刷新被触发");
				monthJokeManager.getNewJokes(new RefreshListCallback() {

					@Override
					public void refreshDone(int refreshState) {
						monthXListView.stopRefresh();
						if (refreshState == JokeManager.REFRESH_SUCC) {
							monthAdapter.notifyDataSetChanged();
						}

					}
				});

			}

			@Override
			public void onLoadMore() {
				Logger.i(TAG, "更多被点击");
				monthJokeManager.getOldJokes(new RefreshListCallback() {
					@Override
					public void refreshDone(int refreshState) {
						monthXListView.stopLoadMore();
						if (refreshState == JokeManager.REFRESH_SUCC) {
							monthAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		}, CONST.XListViewID.RANK_MONTH_JOKE_XLISTVIEW);




		left_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).sm.toggle();
			}
		});
		// The pressed background is shown on ACTION_DOWN and cleared on ACTION_UP or
		// ACTION_CANCEL, so a drag off the button also clears it. Returning false leaves the event
		// unconsumed, so the click listener still fires.
		left_bt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					left_selected.setBackgroundDrawable(ResUtil.getDrawable(getActivity(), R.attr.title_left_background));
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					left_selected.setBackgroundResource(0);
				}
				if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					left_selected.setBackgroundResource(0);
				}
				return false;
			}
		});
		// The right button uses the same pressed-state handling; its click opens PostJokeActivity.
		right_bt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					right_selected.setBackgroundDrawable(ResUtil.getDrawable(getActivity(), R.attr.title_right_background));
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					right_selected.setBackgroundResource(0);
				}
				if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					right_selected.setBackgroundResource(0);
				}
				return false;
			}
		});
		right_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), PostJokeActivity.class));
			}
		});

	}

	@Override
	public void initView() {
		rankPager = (ViewPager) view.findViewById(R.id.rank_vp);
		left_bt = (ImageView) view.findViewById(R.id.bt_left);
		right_bt = (ImageView) view.findViewById(R.id.bt_right);
		left_bt.setLongClickable(true);
		right_bt.setLongClickable(true);
		left_selected = (ImageView) view.findViewById(R.id.left_selected);
		right_selected = (ImageView) view.findViewById(R.id.right_selected);
		title = (TextView) view.findViewById(R.id.title);


		// The list views are created in code rather than found in the layout, and the order they
		// are added to xListViews fixes their page index.
		xListViews = new ArrayList<XListView>();
		// 设置三个XListView的滚动监听事件
		dayXListView = new XListView(getActivity());
		weekXListView = new XListView(getActivity());
		monthXListView = new XListView(getActivity());
		dayXListView.setOnScrollListener(listener);
		weekXListView.setOnScrollListener(listener);
		monthXListView.setOnScrollListener(listener);
		// Pull-up loading is turned on for all three lists so that onLoadMore can fire.
		dayXListView.setPullLoadEnable(true);
		dayXListView.setPullLoadEnable(true);
		weekXListView.setPullLoadEnable(true);
		weekXListView.setPullLoadEnable(true);
		monthXListView.setPullLoadEnable(true);
		monthXListView.setPullLoadEnable(true);
		xListViews.add(dayXListView);
		xListViews.add(weekXListView);
		xListViews.add(monthXListView);
		rankPager.setAdapter(new MyViewPagerAdapter(xListViews));

		// 设置弹出的PopupWindow的控件
		View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_layout, null);
		day = (TextView) popupView.findViewById(R.id.day);
		week = (TextView) popupView.findViewById(R.id.everyweek);
		month = (TextView) popupView.findViewById(R.id.everymonth);
		// Unlike the three items above it, arrow lives in the fragment's main view, not in the
		// popup.
		arrow = (ImageView) view.findViewById(R.id.arrow);
		pw = PopWindowUtils.rankpop(popupView);
		// Dismissing the popup by any route, including the Runnables posted by the item clicks,
		// restores the title and arrow backgrounds that the title click changed.
		pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				title.setBackgroundResource(0);
				arrow.setBackgroundResource(R.drawable.popupbottom);
			}
		});

	}

	/**
	 * 设置每天的数据
	 *
	 */
	public void setDayListData() {
		// 先从缓存中读取历史浏览过的数据
		Object day_object = ACache.get(getActivity()).getAsObject("RANK_DAY_JOKE_CacheData");
		// Unlike the week and month pages, the day page has no hasLocalData check, since it is
		// loaded only once, from initData. A cache hit replaces the manager's list with the saved
		// jokes and shows them without any network request.
		if (day_object != null) {
			dayJokeManager.resetList((ArrayList<JokeModel>) day_object);
			dayAdapter.notifyDataSetChanged();
		} else {
			// 如果缓存没有读出,则主动加载网络数据
			dayXListView.startLoadMore();
			// startLoadMore shows the footer's loading state for this first fetch, so the callback
			// closes it with stopLoadMore rather than stopRefresh.
			dayJokeManager.getNewJokes(new RefreshListCallback() {
				@Override
				public void refreshDone(int refreshState) {
					dayXListView.stopLoadMore();
					if (refreshState == JokeManager.REFRESH_SUCC) {
						dayAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	/**
	 * 设置每周的数据
	 *
	 */
	public void setWeekListData() {
		// Once the page has its jokes, selecting it again keeps them and the ones loaded since.
		if (weekJokeManager.hasLocalData) return ;
		// 先从缓存中读取历史浏览过的数据
		Object week_object = ACache.get(getActivity()).getAsObject("RANK_WEEK_JOKE_CacheData");
		// Example: on a first visit with no cache entry, no flag is set yet. The network load sets
		// hasLocalData only on REFRESH_SUCC, so after a failure the next selection of the page
		// tries again, and after a success it returns at once.
		if (week_object != null) {
			weekJokeManager.hasLocalData = true;
			weekJokeManager.resetList((ArrayList<JokeModel>) week_object);
			weekAdapter.notifyDataSetChanged();
		} else {
			weekXListView.startLoadMore();
			weekJokeManager.getNewJokes(new RefreshListCallback() {
				@Override
				public void refreshDone(int refreshState) {
					weekXListView.stopLoadMore();
					if (refreshState == JokeManager.REFRESH_SUCC) {
						weekJokeManager.hasLocalData = true;
						weekAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	/**
	 * 设置每月的数据
	 *
	 */
	public void setMonthListData() {
		// The flag is set once the page has its jokes, from the cache or the network. Later
		// selections of the month page then keep them and the ones loaded since.
		if (monthJokeManager.hasLocalData) return ;
		// 先从缓存中读取历史浏览过的数据
		Object month_object = ACache.get(getActivity()).getAsObject("RANK_MONTH_JOKE_CacheData");
		// Same steps as the week page, reading the month cache key that onDestroy writes.
		if (month_object != null) {
			monthJokeManager.hasLocalData = true;
			monthJokeManager.resetList((ArrayList<JokeModel>) month_object);
			monthAdapter.notifyDataSetChanged();
		} else {
			monthXListView.startLoadMore();
			monthJokeManager.getNewJokes(new RefreshListCallback() {
				@Override
				public void refreshDone(int refreshState) {
					monthXListView.stopLoadMore();
					if (refreshState == JokeManager.REFRESH_SUCC) {
						monthJokeManager.hasLocalData = true;
						monthAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

}

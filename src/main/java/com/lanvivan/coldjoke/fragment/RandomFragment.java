/*
 * Shows a list of randomly picked jokes and reloads it on demand. onCreate builds a JokeManager
 * for the "rand" sort URL. onCreateView then runs initView, setListener and initData in that
 * order, because the later two use the views and list that initView creates. Each load shows a
 * progress dialog, and the RefreshListCallback redraws the adapter and dismisses it. The right
 * title button reloads a fresh set, the left one toggles the sliding menu, and onDestroy cancels
 * any pending load.
 */
package com.lanvivan.coldjoke.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvivan.base.BaseFragment;
import com.lanvivan.coldjoke.R;
import com.lanvivan.coldjoke.activity.MainActivity;
import com.lanvivan.coldjoke.adapter.JokeBaseAdapter;
import com.lanvivan.coldjoke.adapter.MyViewPagerAdapter;
import com.lanvivan.coldjoke.manager.JokeManager;
import com.lanvivan.coldjoke.manager.RefreshListCallback;
import com.lanvivan.coldjoke.model.JokeModel;
import com.lanvivan.coldjoke.ui.XListView;
import com.lanvivan.coldjoke.util.ResUtil;
import com.lanvivan.coldjoke.util.UrlUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RandomFragment extends BaseFragment {

	private String Tag = "RandomFragment";
	private  XListView random_lv;
	private JokeBaseAdapter randomAdapter;
	private List<JokeModel> randomList;
	private TextView title;
	private ImageView left_bt, right_bt, left_selected, right_selected;
 
	private LinearLayout view;
	private ProgressDialog progressDialog;

	private JokeManager jokeManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built here, before onCreateView, because initData reads from it as soon as the view is
		// made.
		jokeManager = new JokeManager(getActivity(), UrlUtil.getSortJokesUrl("rand"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = (LinearLayout) inflater.inflate(R.layout.fragment_random, null);
		initView();
		setListener();
		initData();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void initData() {
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("正在随机挑选冷货...");

		// The adapter wraps the same list object the manager returns, so clearing randomList in
		// the reload handler empties what the adapter shows.
		randomList = jokeManager.getListShow();
		randomAdapter = new JokeBaseAdapter(getActivity(), randomList);
		random_lv.setAdapter(randomAdapter);

		// The dialog stays up until refreshDone runs. refreshState is not checked, so the dialog
		// closes on whatever outcome the callback reports.
		progressDialog.show();
		jokeManager.getNewJokes(new RefreshListCallback() {
			@Override
			public void refreshDone(int refreshState) {
				// 完成回调
				randomAdapter.notifyDataSetChanged();
				progressDialog.dismiss();
			}
		});

	}

	@Override
	public void setListener() {
		left_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).sm.toggle();
			}
		});
		right_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					progressDialog.show();
					// Empty the shown list before asking for a new batch, so the new set replaces
					// the old one.
					randomList.clear();
					jokeManager.getNewJokes(new RefreshListCallback() {
						@Override
						public void refreshDone(int refreshState) {
							// 完成回调
							randomAdapter.notifyDataSetChanged();
							progressDialog.dismiss();
						}
					});

			}
		});

		// Press feedback: the theme's highlight drawable is shown on ACTION_DOWN and removed on
		// ACTION_UP or ACTION_CANCEL. Returning false lets the click listener still receive the
		// tap.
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
	}

	@Override
	public void initView() {
		// The list is created in code and placed as the only page of a ViewPager. That pager is
		// appended after the inflated layout's existing children.
		List<XListView> xListViews = new ArrayList<XListView>();
		random_lv = new XListView(getActivity());
		xListViews.add(random_lv);
		ViewPager viewPager = new ViewPager(getActivity());
		viewPager.setAdapter(new MyViewPagerAdapter(xListViews));
		view.addView(viewPager);

		// Pull-to-refresh and load-more are off, so new jokes come only from the right title
		// button.
		random_lv.setPullRefreshEnable(false);
		random_lv.setPullLoadEnable(false);
		random_lv.setOnScrollListener(listener);

		left_bt = (ImageView) view.findViewById(R.id.bt_left);
		right_bt = (ImageView) view.findViewById(R.id.bt_right);
		title = (TextView) view.findViewById(R.id.title);
		left_selected = (ImageView) view.findViewById(R.id.left_selected);
		right_selected = (ImageView) view.findViewById(R.id.right_selected);
		left_bt.setLongClickable(true);
		right_bt.setLongClickable(true);
		title.setText("随机看看");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clear the list, drop cached images from memory and close the dialog, then cancel any
		// running load and release the manager.
		randomList.clear();
		ImageLoader.getInstance().clearMemoryCache();
		progressDialog.dismiss();

		jokeManager.cancleGetJokeTask();
		jokeManager = null;
	}
}

/*
 * Shows the joke feed in a pull-to-refresh XListView whose header is an ad gallery that rotates on
 * its own. onCreateView inflates two layouts, then runs initView, initData, setListener and
 * setGallery in that order, since the later steps use views that initView looks up. The feed list
 * comes from TopicsManager.getListShow and is shared with TopicListViewAdapter. initData fills it
 * from the ACache entry or a fetch, fetchJokes reloads or extends it, and onDestroy calls
 * saveCacheData with the key initData reads. Ads arrive through TopicADTask into adlist. While the
 * fragment is resumed, GalleryThread posts a message every two seconds, and mhandler shows the ad
 * at numb modulo the ad count.
 */
package com.lanvivan.coldjoke.fragment;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvivan.base.BaseFragment;
import com.lanvivan.base.manager.BaseNetworkManager;
import com.lanvivan.base.util.ACache;
import com.lanvivan.coldjoke.R;
import com.lanvivan.coldjoke.activity.EveryColddetailActivity;
import com.lanvivan.coldjoke.activity.MainActivity;
import com.lanvivan.coldjoke.adapter.TopicListViewAdapter;
import com.lanvivan.coldjoke.manager.RefreshListCallback;
import com.lanvivan.coldjoke.manager.TopicsManager;
import com.lanvivan.coldjoke.manager.UserManager;
import com.lanvivan.coldjoke.model.TopicModel;
import com.lanvivan.coldjoke.ui.XListView;
import com.lanvivan.coldjoke.util.ActivityUtils;
import com.lanvivan.coldjoke.util.CONST;
import com.lanvivan.coldjoke.util.NetworkUtil;
import com.lanvivan.coldjoke.util.ResUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EveryColdFragment extends BaseFragment {
	private ImageView right_bt, left_bt,left_selected;
	private TextView title,headline;
	private XListView everycold_lv;
	private Gallery gallery;	//广告
	private ImageView dot_01;	//分别对应五个广告位的小图标
	private ImageView dot_02;	
	private ImageView dot_03;
	private ImageView dot_04;
	private ImageView dot_05;
	private View view;
	private int numb = 0;
	private Thread thread;
	private boolean isrunning;
	private AdAdapter adapter;
	private ArrayList<TopicModel> adlist;    //广告list集合
	private TopicsManager topicsManager;
	private  ArrayList<TopicModel> topicInfos;
	private TopicListViewAdapter topicsListAdapter;

	private LinearLayout everycold_layout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		topicsManager = new TopicsManager("text%7Cimage",getActivity().getApplicationContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Both layouts are inflated without a parent. The broadcast layout, holding the gallery,
		// headline and dots, becomes the list header, and the title layout receives the list
		// itself in initView.
		everycold_layout = (LinearLayout) inflater.inflate(R.layout.fragment_topicjoke, null);
		view = inflater.inflate(R.layout.broadcast_layout, null);
		initView();
		initData();
		setListener();
		setGallery();
		return everycold_layout;
	}
	/**
	 * Creates adlist before anything reads it, so AdAdapter and onResume see an empty list rather
	 * than null until TopicADTask fills it. Then wires the gallery listeners and adapter and
	 * creates mhandler.
	 */
	private void setGallery(){
		adlist = new ArrayList<TopicModel>();
		AsyncTask<Void, Void, ArrayList<TopicModel>> getTopicAD = new TopicADTask();
		getTopicAD.execute();
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TopicModel info = adlist.get(position);
				Bundle bundle = new Bundle();
				// The detail screen gets the ad under the "topicmodel" key, the same key
				// TopicListViewAdapter uses for feed items.
				bundle.putSerializable("topicmodel", info);
				ActivityUtils
						.startActivityWithExtras(getActivity(),
								EveryColddetailActivity.class, bundle);
				
			}
		});
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// 第一张广告时才允许滑出侧边菜单
				if(position ==0){
					((MainActivity)getActivity()).sm.setTouchModeAbove(1);
				}else{
					((MainActivity)getActivity()).sm.setTouchModeAbove(0);
				}
				// Storing the position in numb lets the automatic rotation carry on from whichever
				// ad the user swiped to.
				numb = position;
				// The position wraps over the ads shown (at most five, one dot each): with five ads,
				// position 7 gives dot 2.
				int p = numb % adlist.size();
				headline.setText(adlist.get(p).getTitle());
				setDotBg(p);
				gallery.setSelection(p);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		adapter = new AdAdapter();
		gallery.setAdapter(adapter);
		// Created on the main thread, so messages from GalleryThread update the views on the UI
		// thread.
		mhandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// What 0 is the only message GalleryThread sends. That thread advances numb, and
				// the modulo here maps it back into range: numb 4 with three ads shows ad 1.
				if (msg.what == 0) {
					int p = numb % adlist.size();
					headline.setText(adlist.get(p).getTitle());
					setDotBg(p);
					gallery.setSelection(p);
				}
			}

		};
	}
	/**
	 * Saves under "EVERY_COLD_JOKE_CacheData", the key initData reads on the next creation. It
	 * then empties the shared list, frees image memory and cancels the manager's task, and nulls
	 * topicsManager last because the calls before it use it.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		topicsManager.saveCacheData("EVERY_COLD_JOKE_CacheData");
		topicInfos.clear();
		ImageLoader.getInstance().clearMemoryCache();
		topicsManager.cancleTask();
		topicsManager = null;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void initView() {
		gallery = (Gallery)view.findViewById(R.id.gallery);
		WindowManager wm = getActivity().getWindowManager() ;
		int screenwidth = wm.getDefaultDisplay().getWidth();
		// Keeps a 480:225 frame, multiplying before dividing in integers: a 1080 px wide screen
		// gives 1080*225/480 = 506 px, with 506.25 truncated.
		int height = screenwidth * 225/480;
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(screenwidth, height);
		gallery.setLayoutParams(lp);
		gallery.setHorizontalFadingEdgeEnabled(false);
		headline = (TextView)view.findViewById(R.id.headline);
		headline.setBackgroundColor(Color.argb(0x99, 0x09, 0x09, 0x09));
		
		dot_01 = (ImageView)view.findViewById(R.id.dot_01);
		dot_02 = (ImageView)view.findViewById(R.id.dot_02);
		dot_03 = (ImageView)view.findViewById(R.id.dot_03);
		dot_04 = (ImageView)view.findViewById(R.id.dot_04);
		dot_05 = (ImageView)view.findViewById(R.id.dot_05);
		// The list is built in code with the broadcast layout as its header, so the ad gallery
		// scrolls away with the jokes. This happens in initView, before initData sets the adapter.
		everycold_lv = new  XListView(getActivity()); 
		everycold_lv.addHeaderView(view);
		everycold_lv.setDividerHeight(0);
		everycold_lv.setPullRefreshEnable(true);
		everycold_lv.setPullLoadEnable(true);
		
		//修改标题
		left_bt = (ImageView) everycold_layout.findViewById(R.id.bt_left);
		left_bt.setLongClickable(true);
		right_bt = (ImageView) everycold_layout.findViewById(R.id.bt_right);
		title = (TextView) everycold_layout.findViewById(R.id.title);
		left_selected = (ImageView) everycold_layout.findViewById(R.id.left_selected);
		title.setText("每日一冷");
		right_bt.setVisibility(View.INVISIBLE);
		
		everycold_layout.addView(everycold_lv, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setListener() {
		
		// The touch listener only shows the left_selected highlight on ACTION_DOWN and clears it
		// on ACTION_UP or ACTION_CANCEL, so an aborted press does not leave it lit. Returning
		// false leaves the event unconsumed, so the click listener below still fires and toggles
		// the menu.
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
		left_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((MainActivity)getActivity()).sm.toggle();
			}
		});
		// REFRESHING_NEWER reloads from the start and REFRESHING_OLDER appends. refreshDone uses the
		// same value to stop the matching indicator.
		everycold_lv.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// 刷新
				fetchJokes(TopicsManager.REFRESHING_NEWER);
			}

			@Override
			public void onLoadMore() {
				// 更多
				fetchJokes(TopicsManager.REFRESHING_OLDER);
			}

		}, CONST.XListViewID.EVERY_COLD_JOKE_XLISTVIEW);
		everycold_lv.setOnScrollListener(listener);
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		// The adapter holds this same list object, so the cache branch below and refreshDone only
		// call notifyDataSetChanged after the manager updates the data.
		topicInfos = topicsManager.getListShow();
		topicsListAdapter = new TopicListViewAdapter(getActivity(), topicInfos);
		everycold_lv.setAdapter(topicsListAdapter);
		
		Object ob = ACache.get(getActivity()).getAsObject("EVERY_COLD_JOKE_CacheData");
		// A cached list shows the feed without a network call. With no cache, the load-more
		// indicator is started and a REFRESHING_NEWER fetch runs; refreshDone stops both
		// indicators for that operation, so the one started here is stopped when the fetch reports
		// back.
		if (ob != null) {
			topicsManager.resetList((ArrayList<TopicModel>) ob);
			topicsListAdapter.notifyDataSetChanged();
		}else{
			everycold_lv.startLoadMore();
			fetchJokes(TopicsManager.REFRESHING_NEWER);
		}
	}

	// pull to refresh interface
	public void fetchJokes(final int operation) {
		// The callback reads the captured operation to choose which indicators to stop when this
		// particular fetch reports back.
		topicsManager.fetchTopicsTask(getActivity().getApplicationContext(), operation,new RefreshListCallback() {
					
					@Override
					public void refreshDone(int refreshState) {
						if(operation == TopicsManager.REFRESHING_NEWER){
							everycold_lv.stopRefresh();
							everycold_lv.stopLoadMore();
						}else{
							everycold_lv.stopLoadMore();
						}
						// Only REFRESH_SUCC redraws the list. Any other state just stops the
						// indicator.
						if(refreshState == TopicsManager.REFRESH_SUCC){
							topicsListAdapter.notifyDataSetChanged();
						}
					}
				});
	}
	 /**
	  * Marks one dot as selected and resets the rest. Positions 0 to 4 map to dot_01 to dot_05, so
	  * position 2 selects dot_03, and any other value leaves every dot normal.
	  */
	 public void setDotBg(int position){
		 ArrayList<ImageView> list = new ArrayList<ImageView>();
		 list.add(dot_01);
		 list.add(dot_02);
		 list.add(dot_03);
		 list.add(dot_04);
		 list.add(dot_05);
		 for(int i=0;i<5;i++){
			 if(i == position){
				 list.get(i).setBackgroundResource(R.drawable.dot_selected);
			 }else {
				 list.get(i).setBackgroundResource(R.drawable.dot_normal);
			}
		 }
	 }
	 /**
	  * 解析json
	  */
	 public ArrayList<TopicModel> ParseData(JSONObject jsonResult){
			// Returns null if the "gathers" array is missing or malformed. Items that getTopicInfo
			// rejects are left out.
			JSONArray jsonArray;
			TopicModel topicInfo;
			ArrayList<TopicModel> list;
			try {
				jsonArray = jsonResult.getJSONArray("gathers");
				list = new ArrayList<TopicModel>();
				for (int i = 0; i < jsonArray.length(); i++) {
					topicInfo = getTopicInfo(jsonArray.getJSONObject(i));
					if (topicInfo != null) {
						list.add(topicInfo);
					}
				}
				return list;
			} catch (JSONException e) {
			}
			return null;
		}
	 
	/**
	 * Needs all four keys: a missing key or any other exception gives null, which ParseData skips.
	 * Only these four fields are set on the model.
	 */
	public static TopicModel getTopicInfo(JSONObject jsonObject) {
		TopicModel info;
		try {
			info = new TopicModel();
			info.setGatherId(jsonObject.getString("Gatherid"));
			info.setTitle(jsonObject.getString("title"));
			info.setTopCoverUrl(jsonObject.getString("top_cover_url"));
			info.setTimeCreated(jsonObject.getString("created_cn"));
		} catch (Exception e) {
			info = null;
		}
		return info;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Clearing isrunning ends the GalleryThread loop after its current sleep, so rotation
		// messages stop while the fragment is paused.
		isrunning = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new GalleryThread starts on each resume, but only once ads have loaded. adlist is
		// never null here because setGallery ran in onCreateView.
		if(adlist.size()>0){
		isrunning = true;
		GalleryThread runnable = new GalleryThread();
		thread = new Thread(runnable);
		thread.start();
		}
	}
	class GalleryThread implements Runnable {

		@Override
		public void run() {
			// Each pass posts message 0 before sleeping 2000 ms and only then increments numb. The
			// first message therefore redisplays the current ad, and each later one shows the
			// next.
			while (isrunning == true) {
				Message msg = new Message();
				msg.what = 0;
				mhandler.sendMessage(msg);
				try {
					Thread.currentThread().sleep(2000);
					numb++;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}
	/**
	 * 获取广告的AsyncTask
	 */
	class TopicADTask extends AsyncTask<Void, Void, ArrayList<TopicModel>>{

		@Override
		protected ArrayList<TopicModel> doInBackground(Void... params) {
			// list starts empty, so a non-200 status or any caught exception returns an empty
			// list, while a malformed body can make ParseData return null. The request sends the
			// session id as the webpy_session_id cookie and asks for gzip, and the
			// Content-Encoding header picks the decoder for the body.
			String url = "http://jokes.example/jokeapi/gatherTop";
			HttpGet getRequest = new HttpGet(url);
			DefaultHttpClient httpclient = BaseNetworkManager.getInstance().createHttpClient(getActivity());
			String sessionId = UserManager.getSessionId(getActivity());
			getRequest.setHeader("Cookie", "webpy_session_id"
					+ "=" + sessionId);
			getRequest.setHeader("Accept-Encoding", "gzip");
			HttpResponse httpResponse;
			JSONObject responseObject = null;
			ArrayList<TopicModel> list  = new ArrayList<TopicModel>();
			try {
				httpResponse = httpclient.execute(getRequest);
				int code = httpResponse.getStatusLine()
						.getStatusCode();
				if (code == 200) {
					Header header = httpResponse
							.getFirstHeader("Content-Encoding");
					if (header != null
							&& header.getValue().equalsIgnoreCase(
									"gzip")) {
						responseObject = NetworkUtil.getInstance()
								.getJsonObjectByGzip(
										httpResponse.getEntity()
												.getContent());
					} else {
						responseObject = NetworkUtil.getInstance().getJSONObject(
								httpResponse.getEntity().getContent());
					}
					if(responseObject != null){
						list = ParseData(responseObject);
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return list;
		}
		@Override
		protected void onPostExecute(ArrayList<TopicModel> result) {
			super.onPostExecute(result);
			// onPostExecute runs on the main thread, so adlist is changed only there. A null or
			// empty result keeps the previous ads instead of clearing them.
			if(result != null&&result.size()>0){
				adlist.clear();
				adlist.addAll(result);
				adapter.notifyDataSetChanged();
			}
		}
		
	}
	
	/**
	 * Serves one ImageView per ad, reusing convertView as that ImageView and loading each ad's top
	 * cover URL through ImageLoader.
	 */
	class AdAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return adlist.size();
		}

		@Override
		public Object getItem(int position) {
			return adlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv;
			if (convertView == null) {
				iv = new ImageView(getActivity());
			} else {
				iv = (ImageView) convertView;
			}

			iv.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
			// CENTER_CROP fills the fixed 480:225 gallery frame set in initView, cropping images
			// that have other ratios.
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader.getInstance().displayImage(adlist.get(position).getTopCoverUrl(), iv);
			return iv;
		}

	}
	/**
	 * Set in setGallery during onCreateView, before onResume can start a GalleryThread that posts
	 * to it.
	 */
	private Handler mhandler;
}

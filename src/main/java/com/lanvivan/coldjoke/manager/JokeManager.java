/*
 * Keeps the list of jokes shown for one source, fetching pages from a URL built from
 * url_action_or_sort and merging them in. fetchJokesTask creates a handler bound to the calling
 * thread and schedules a FetchJokes timer task. The handler merges the JSON reply into listShow,
 * then calls the RefreshListCallback. listShow and the id set in map change together so that older
 * pages skip jokes already shown, and pageStart holds the offset of the next older page.
 */
package com.lanvivan.coldjoke.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lanvivan.base.util.ACache;
import com.lanvivan.coldjoke.model.JokeModel;
import com.lanvivan.coldjoke.task.FetchJokes;
import com.lanvivan.coldjoke.util.CONST;
import com.lanvivan.coldjoke.util.JsonUtil;
import com.lanvivan.coldjoke.util.UrlUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;

import org.json.JSONObject;

public class JokeManager {

	private ArrayList<JokeModel> listShow;
	/**
	 * Ids of the jokes added to listShow; mergeListOlder uses it to drop duplicates.
	 */
	private HashSet<String> map;
	private int state;

	public static final int REFRESHING_NEWER = 0;
	public static final int REFRESHING_RESET = 1;
	public static final int REFRESHING_OLDER = 2;
	public static final int REFRESH_SUCC = 3;
	public static final int REFRESH_FAIL = 4;
	public static final int REFRESH_IDLE = 5;
		
	private String url_action_or_sort;
	private Context context;
	private Handler handler;
	
	private FetchJokes mJokeTask;
	
	/**
	 * Offset of the next older request. A newer reply sets it to one page and each older reply
	 * adds a page, e.g. P, then 2P, then 3P for page size P.
	 */
	private int pageStart = 0;
	public String TAG = "MyJokeManager";
	public boolean hasLocalData = false;

	public JokeManager(Context context, String url_action_or_sort){
		this.url_action_or_sort = url_action_or_sort;
		this.context = context;
		
		listShow = new ArrayList<JokeModel>();
		map = new HashSet<String>();
		state = REFRESH_IDLE;
	}
	
	/**
	 * Caches up to 15 jokes for 24*3600 = 86400 seconds. A list of 40 is cut in place to its first
	 * 15, so listShow itself shrinks while map keeps all 40 ids. An empty list caches nothing.
	 */
	public void saveCacheData(String CACHE_NAME) {
		int listSize = -1;
		ACache mACache = ACache.get(context);
		listSize = listShow.size();
		if (listSize > 0 && listSize <=15) {
			mACache.put(CACHE_NAME, listShow, 24*3600);
		}
		if (listSize > 15) {
			listShow.subList(15, listShow.size()).clear();
			mACache.put(CACHE_NAME, listShow, 24*3600);
		}
	}

	public void getNewJokes(final RefreshListCallback refreshCallback) {
		fetchJokesTask(context, REFRESHING_NEWER, refreshCallback);
	}
	
	public void getOldJokes(final RefreshListCallback refreshCallback) {
		fetchJokesTask(context, REFRESHING_OLDER, refreshCallback);
	}
	
	
	/**
	 * 
	 * @return  listShow里的所有值被返回
	 */
	public ArrayList<JokeModel> getListShow() {
		return listShow;
	}
	
	private void setPageStart(int mCount) {
		pageStart += mCount;
	}

	/**
	 * 本方法先清空listShow，然后将listTemp中的数据依次添加到listShow中，
	 * 并将每条数据的id放入map中
	 * 
	 * @param listTemp
	 */
	private void mergeListNewer(ArrayList<JokeModel> listTemp) {
		// Replaces the shown list and its ids in map. Empties the caller's listTemp.
		ArrayList<JokeModel> list = new ArrayList<JokeModel>();
		if (listTemp != null) {
			map.clear();
			listShow.clear();
			for (JokeModel jokeInfo : listTemp) {
				map.add(String.valueOf(jokeInfo.getJokeId()));
				list.add(jokeInfo);
			}
			listShow.addAll(list);
			listTemp.clear();
			list.clear();
		}
	}

	/**
	 * 本方法将older list的每条数据都判断 （map中没有的并且存在于listTemp中） 将其添加到listShow+map中
	 * 首先listTemp中的数据添加到map中，若listTemp中的某条数据已经在map中，则不将其添加到listShow中
	 * 
	 * @param listTemp
	 */
	private void mergeListOlder(List<JokeModel> listTemp) {
		ArrayList<JokeModel> list = new ArrayList<JokeModel>();
		if (listTemp != null) {
			// Checks map for each item, so a joke repeated inside one page is added once, e.g. ids
			// 7, 8, 7 with 7 already shown add only 8.
			for (JokeModel jokeInfo : listTemp) {
				if (!map.contains(String.valueOf(jokeInfo.getJokeId()))) {
					map.add(String.valueOf(jokeInfo.getJokeId()));
					list.add(jokeInfo);
				}
			}
			listShow.addAll(list);
			listTemp.clear();
			list.clear();
		}
	}

	/**
	 * 这是外部函数调用过来的，想要重新刷新listShow+map
	 * 
	 * @param listTemp
	 */
	public void resetList(ArrayList<JokeModel> listTemp) {
		if (listTemp != null) {
			map.clear();
			listShow.clear();
			listShow.addAll(listTemp);
			for (JokeModel jokeInfo : listTemp) {
				map.add(String.valueOf(jokeInfo.getJokeId()));
			}

			// Adds to pageStart rather than setting it: from 0, a reset with 15 jokes gives 15,
			// and a second reset with 15 gives 30.
			setPageStart(listTemp.size());
			listTemp.clear();
		}
	}
	
	/**
	 * Task的方式。operation是下拉刷新还是上拉加载。 
	 */
	@SuppressLint("HandlerLeak")
	public synchronized void fetchJokesTask(Context context, final int operation, final RefreshListCallback refreshCallback) { 
			
			// Handler() binds to the Looper of the thread calling fetchJokesTask, so that thread
			// must have one, and handleMessage runs there.
			handler = new Handler() {
				
				@Override
				public void handleMessage(Message msg) {
					
					if (msg.what == REFRESH_SUCC) {
						JSONObject jsonObj = (JSONObject) msg.obj;
						if (jsonObj == null) {
							refreshCallback.refreshDone(REFRESH_FAIL);
						} else {
							// Each reply is merged as the fetch that asked for it, even when a
							// later call to fetchJokesTask has started another kind of fetch.
							switch (operation) {
								case REFRESHING_NEWER:
									// The newer page was read from 0 and replaces the list, so the
									// next older page starts after it.
									pageStart = CONST.VALUE.JOKE_PAGE_SIZE;
									mergeListNewer(JsonUtil.getJokeInfoList(jsonObj));
									break;
								
								case REFRESHING_OLDER:
									pageStart += CONST.VALUE.JOKE_PAGE_SIZE;
									mergeListOlder(JsonUtil.getJokeInfoList(jsonObj));
									break;
							}
							refreshCallback.refreshDone(REFRESH_SUCC);
						}
					}else if (msg.what == REFRESH_FAIL) {
						state = REFRESH_FAIL;
						refreshCallback.refreshDone(REFRESH_FAIL);
					} 
			}
		};
		
		String url = null;
		// Any other operation, such as REFRESHING_RESET, leaves url null and state unchanged.
		switch (operation) {
		//如果是下拉刷新
		case REFRESHING_NEWER:
			state = REFRESHING_NEWER;
			url = UrlUtil.getJokesUrl(url_action_or_sort, 0, CONST.VALUE.JOKE_PAGE_SIZE);
			break;
		//如果是上拉刷新	
		case REFRESHING_OLDER:
			state = REFRESHING_OLDER;
			// Older pages are read from the current pageStart, which only advances when the reply
			// arrives.
			url = UrlUtil.getJokesUrl(url_action_or_sort, pageStart, CONST.VALUE.JOKE_PAGE_SIZE);
			break;
		}
		mJokeTask = new FetchJokes(context,handler,url);
		
		Timer timer = new Timer();
		// Older loads start at once; newer loads wait 300 ms.
		if (state == REFRESHING_OLDER) {
			timer.schedule(mJokeTask, 0);
		}else {
			timer.schedule(mJokeTask, 300);
		}
		
	
	}	
	
	/**
	 * TimerTask.cancel stops the task only if it has not yet run; a fetch already running may
	 * still post to the handler.
	 */
	public void cancleGetJokeTask() {
		if (mJokeTask != null) {
			mJokeTask.cancel();
			mJokeTask = null;
		}
	}
	
}

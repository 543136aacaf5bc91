/*
 * Keeps the topics on screen for one topic type and pages them from the server. fetchTopicsTask
 * schedules a FetchTopicsTask on a new Timer, whose result comes back as a Message to a Handler
 * that merges new topics at the head or older ones at the tail. The gatherId set map keeps any
 * topic from appearing twice, and pageStart holds the offset of the next older page, so both must
 * move together with listShow. state records the last request kind and picks the scheduling delay.
 */
package com.lanvivan.coldjoke.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lanvivan.base.util.ACache;
import com.lanvivan.coldjoke.model.TopicModel;
import com.lanvivan.coldjoke.task.FetchTopicsTask;
import com.lanvivan.coldjoke.util.CONST;
import com.lanvivan.coldjoke.util.JsonUtil;
import com.lanvivan.coldjoke.util.UrlUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;

import org.json.JSONObject;

public class TopicsManager {	
	public final static int REFRESHING_NEWER=0;
	public final static int REFRESHING_RESET=1;
	public final static int REFRESHING_OLDER=2;
	public final static int REFRESH_SUCC=3;
	public final static int REFRESH_FAIL=4;
	public final static int REFRESH_IDLE=5;
	
	private Context context;
	private Handler handler;
	private FetchTopicsTask fetchTopicsTask;
	private String topicType;
	/**
	 * Holds the gatherId, as a string, of every topic merged so far; a topic whose id is here is
	 * skipped by both merge methods.
	 */
	private HashSet<String> map;
	/**
	 * Server offset for the next older page; it grows with each older page and with each topic put
	 * at the head.
	 */
	private int pageStart=0;
	
	private ArrayList<TopicModel> listShow;
	private int state;
	
	public TopicsManager(String topicType,Context context){
		this.topicType=topicType;
		this.context=context;
		map=new HashSet<String>();
		listShow=new ArrayList<TopicModel>();
		state=REFRESH_IDLE;
	}
	
    public void saveCacheData(String cacheKey){
    	   ACache mACache= ACache.get(context);
		   int size=listShow.size();
		   // Only non-empty lists are cached; a longer list is first cut to its first 10 items in
		   // place, so listShow itself shrinks while the cut items' ids stay in map and later
		   // merges skip them.
		   if(size>0&&size<=10)
			   mACache.put(cacheKey, listShow,86400); //保存24个小时
		   
		   if(size>10){
			   listShow.subList(10, listShow.size()).clear();
		       mACache.put(cacheKey, listShow,86400); 
		   }
    }
    
	public ArrayList<TopicModel> getListShow(){
	    return listShow;
	}
	
	public void setPageStart(int mCount){
		// Adds rather than sets: with pageStart 20, setPageStart(5) leaves 25.
		pageStart+=mCount;
	}

	public synchronized FetchTopicsTask getFetchTopicsTask() {
		return fetchTopicsTask;
	}

	public synchronized void cancleFetchTopicTask() {
		// Only drops the reference; unlike cancleTask it does not cancel a task already scheduled.
		this.fetchTopicsTask = null;
	}


	public synchronized void fetchTopicsTask(Context context,final int refreshState,final RefreshListCallback refreshCallback) {		
		    // A new Handler is made per call without a Looper argument, so this method must run on
		    // a thread that has one; each Handler keeps the refreshState of its own call.
		    handler = new Handler() {			
			public void handleMessage(Message msg) {
				if (msg.what == REFRESH_SUCC) {
					JSONObject jsonObj = (JSONObject) msg.obj;
					if (jsonObj != null) {
						// merged as the fetch that asked for it, whatever was started since
						switch (refreshState) {
						case REFRESHING_OLDER:
							// Example: with TOPIC_PAGE_SIZE 20 and pageStart 20, a successful
							// older fetch moves pageStart to 40 even if every item was a
							// duplicate.
							pageStart += CONST.VALUE.TOPIC_PAGE_SIZE;
							mergeListOlder(JsonUtil.getTopicInfoList(jsonObj));
							break;
						case REFRESHING_NEWER:
							// the topics put ahead move the older pages back by as many
							int shown = listShow.size();
							mergeListNewer(JsonUtil.getTopicInfoList(jsonObj));
							// Example: 30 shown, and the server returns 20 of which 3 are new, so
							// pageStart grows by 3.
							pageStart += listShow.size() - shown;
							break;
						}
						refreshCallback.refreshDone(REFRESH_SUCC);

					} else {
						refreshCallback.refreshDone(REFRESH_FAIL);
					}
				} else if (msg.what == REFRESH_FAIL) {
					// Only a failure message writes state; after a success it stays at the request
					// kind.
					state = REFRESH_FAIL;
					refreshCallback.refreshDone(REFRESH_FAIL);
				}

			}

			};
		     
		     String temp_url=null;
		     switch(refreshState){
		     // A reset leaves temp_url null and state unchanged, so its delay follows whichever
		     // request came before.
		     case REFRESHING_RESET:
		    	 break;
		     case REFRESHING_NEWER:
		    	 state = REFRESHING_NEWER;
			     temp_url = UrlUtil.getTopicsUrl(topicType,0, CONST.VALUE.TOPIC_PAGE_SIZE);
			     break;
		     case REFRESHING_OLDER:
		    	state = REFRESHING_OLDER;
			    temp_url =UrlUtil.getTopicsUrl(topicType,pageStart, CONST.VALUE.TOPIC_PAGE_SIZE);
			    break; 
		     }
				
			fetchTopicsTask = new FetchTopicsTask(context, handler, temp_url);
			Timer timer = new Timer();
			// Older pages start at once; other requests wait 300 ms.
			if (state == REFRESHING_OLDER)
				timer.schedule(fetchTopicsTask, 0);
			else
				timer.schedule(fetchTopicsTask, 300);
	}
	
	public void mergeListNewer(List<TopicModel> listTemp) {
		ArrayList<TopicModel> jokesTemp = new ArrayList<TopicModel>();
		if (listTemp != null) {
			for (TopicModel item : listTemp) {
				// Example: map holds "5" and the server sends ids 5, 6, 7; only 6 and 7 are added,
				// in server order.
				if (!map.contains(String.valueOf(item.getGatherId()))) {
					map.add(String.valueOf(item.getGatherId()));
					jokesTemp.add(item);
				}
			}
			listShow.addAll(0, jokesTemp);
			jokesTemp.clear();
			// The caller's list is emptied after merging, so it cannot be read again afterwards.
			listTemp.clear();
		}
	}

	public void mergeListOlder(List<TopicModel> listTemp) {
		ArrayList<TopicModel> jokesTemp = new ArrayList<TopicModel>();
		if (listTemp != null) {

			for (TopicModel item : listTemp) {
				if (!map.contains(String.valueOf(item.getGatherId()))) {
					map.add(String.valueOf(item.getGatherId()));
					jokesTemp.add(item);
				}
			}
			listShow.addAll(jokesTemp);
			jokesTemp.clear();
			listTemp.clear();
		}
	}
	
	public void resetList(ArrayList<TopicModel> listTemp) {
		if (listTemp != null) {
			// Appends to listShow without clearing it, while map is rebuilt from listTemp alone,
			// so ids of items shown earlier are no longer in map.
			listShow.addAll(listTemp);
			map.clear();
			for(TopicModel item:listTemp){
				map.add(String.valueOf(item.getGatherId()));
			}
			this.setPageStart(listTemp.size());
			listTemp.clear();
		}

	}
	
	public void cancleTask(){
	     try{
	     if(this.fetchTopicsTask!=null){
	    	 // Cancels the scheduled task as well as dropping the reference; any exception is
	    	 // printed and swallowed.
	    	 fetchTopicsTask.cancel();
	    	 this.fetchTopicsTask=null;
	     }
	     }catch(Exception e){
	    	 e.printStackTrace();
	     }
	}
	
}

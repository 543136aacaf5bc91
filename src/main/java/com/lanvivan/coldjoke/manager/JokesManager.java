/*
 * Keeps the list of jokes an adapter shows and fills it from a server, page by page, on a
 * background task. fetchJokesTask records the chosen operation in state, starts a FetchJokesTask
 * with a page offset, and gives it a Handler. When the reply arrives, the Handler parses it with
 * getListData, then resets, prepends or appends to listShow according to state, and reports
 * through the callback. The id map keeps any joke from being added twice across merges, and
 * pageStart carries the offset for the next older page. state is read only when the reply is
 * delivered, so a fetch started before the previous reply arrives changes how that earlier reply
 * is merged.
 */
package com.lanvivan.coldjoke.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lanvivan.base.util.LOG;
import com.lanvivan.coldjoke.model.JokeInfo;
import com.lanvivan.coldjoke.navigation.fragment.RefreshListCallback;
import com.lanvivan.coldjoke.task.FetchJokesTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JokesManager{

	/**
	 * Operation codes, held in state while a fetch is under way.
	 */
	public static final int REFRESHING_NEWER = 0;
	public static final int REFRESHING_RESET = 1;
	public static final int REFRESHING_OLDER = 2;
	
	/**
	 * Result codes passed to refreshDone; REFRESH_FAIL is also stored in state when the task
	 * reports failure.
	 */
	public static final int REFRESH_SUCC = 3;
	public static final int REFRESH_FAIL = 4;
	public static final int REFRESH_IDLE = 5;

	/**
	 * Keys are joke ids written as decimal strings, one entry for each joke in listShow, used to
	 * skip ids that are already shown.
	 */
	private Map<String, JokeInfo> map;
	/**
	 * Holds only the jokes added by the latest newer merge; each such merge replaces it rather
	 * than adding to it.
	 */
	private List<JokeInfo> listNew;
	private List<JokeInfo> listNext;
	/**
	 * The same instance is always returned and changed in place, so a holder sees each merge once
	 * it redraws.
	 */
	private List<JokeInfo> listShow;// 适配器显示的链表
	private List<JokeInfo> listShowChange;
	private String jokesType;
	private String jokesSort;
	private String jokesInterval;
	private FetchJokesTask fetchJokesTask;

	private Context context;
	private Handler handler;
	private int state;
	/**
	 * Offset sent for the next older page. It grows by 20 after each successful older load, by
	 * the jokes a newer load puts ahead of the list, and returns to 0 on reset.
	 */
	private int pageStart = 0;
	
	public JokesManager(Context context, String jokesSort,String jokesInterval,String jokesType){
		this.context = context;
		map = new HashMap<String, JokeInfo>();
		listNew = new ArrayList<JokeInfo>();
		listShow = new ArrayList<JokeInfo>();
		listNext = new ArrayList<JokeInfo>();
		listShowChange = new ArrayList<JokeInfo>();
		state = REFRESH_IDLE;
		this.jokesInterval = jokesInterval;
		this.jokesSort = jokesSort;
		this.jokesType = jokesType;
	}
	
	public List<JokeInfo> getListShow(){
		return listShow;
	}
	
	/**
	 * @return the listNew
	 */
	public List<JokeInfo> getListNew() {
		return listNew;
	}

	public int getListNewSize(){
		return listNew.size();
	}

	public List<JokeInfo> getListNext(){
		return listNext;
	}
	
	public void setState(int state){
		this.state = state;
	}
	
	public int getState(){
		return state;
	}
	
	public int getPageStart(){
		return pageStart;
	}
	
	/**
	 * Adds to the offset rather than replacing it: with pageStart at 40, setPageStart(20) leaves
	 * 60.
	 */
	public void setPageStart(int pageStart){
		this.pageStart += pageStart;
	}
	
	public synchronized FetchJokesTask getFetchJokesTask(){
		return fetchJokesTask;
	}
    
	/**
	 * Only drops the stored reference; a task that has already started is not touched here.
	 */
	public synchronized void cancleFetchJokesNewTask(){
		fetchJokesTask = null;
	}

	/**
	 * Runs the chosen operation; the Handler is built on the calling thread, so replies and
	 * callback calls arrive on that thread's looper.
	 */
	public synchronized void fetchJokesTask(final Context context, int operation, final RefreshListCallback callback){
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// A success message with no JSON object is reported as a failure, and state is
				// left as it was.
				if(msg.what == REFRESH_SUCC){
				JSONObject jsonResult = (JSONObject) msg.obj;
				if(jsonResult == null){
					LOG.i(context,"fethJokesTask","refresh failed");
					callback.refreshDone(REFRESH_FAIL);
				} else {
					switch(state){
					case REFRESHING_RESET:
						resetList(getListData(jsonResult));
						// the next older page starts after the jokes the reset shows
						pageStart = listShow.size();
						break;
					case REFRESHING_NEWER:
						// Worked example: with 30 jokes shown and 5 new ones added in front,
						// pageStart grows by 5, so the next older page skips the jokes that pushed
						// the list down.
						int shown = listShow.size();
						mergeListNewer(getListData(jsonResult));
						pageStart += listShow.size() - shown;
						break;
					case REFRESHING_OLDER:
						// Moves forward a full page of 20 whether or not every joke on the page
						// was new, for example from 20 to 40.
						pageStart+=20;
						mergeListOlder(getListData(jsonResult));
						break;
					default:
						break;
					}
					callback.refreshDone(REFRESH_SUCC);
					LOG.i(context,"fethJokesTask","refresh succ");
				}
				}else if(msg.what == REFRESH_FAIL){
					state = REFRESH_FAIL;
					LOG.i(context,"fethJokesTask","refresh failed");
					callback.refreshDone(REFRESH_FAIL);
				}
			}
			
		};
		// Callers pass one of the three REFRESHING codes; any other value builds no new task.
		switch(operation){
		case REFRESHING_RESET:
		{
			state = REFRESHING_RESET;
			pageStart = 0;
			fetchJokesTask = new FetchJokesTask(
					context, handler,jokesSort, 
					pageStart, 
					jokesType, 
					jokesInterval);
			LOG.i(context,"fethJokesTask","refreshing reset");
		}
		break;
		case REFRESHING_NEWER:
		{
			state = REFRESHING_NEWER;
			// A newer refresh always asks for the first page, and the id map filters out the jokes
			// already shown.
			fetchJokesTask = new FetchJokesTask(
					context, handler,jokesSort, 
					0, //只返回最新的20条
					jokesType, 
					jokesInterval);
			LOG.i(context,"fethJokesTask","refreshing newer");
		}
		break;
		case REFRESHING_OLDER:
		{
			state = REFRESHING_OLDER;
			fetchJokesTask = new FetchJokesTask(
					context, handler,jokesSort, 
					pageStart, 
					jokesType, 
					jokesInterval);
			LOG.i(context,"fethJokesTask","refreshing older");
		}
		break;
		default:
		break;
		}
		fetchJokesTask.start();
		LOG.i(context,"fethJokesTask", "start");
	}
	
	/**
	 * Puts unseen jokes ahead of the list, in server order. Example: shown [5,4], server [7,6,5]
	 * gives listNew [7,6] and shown [7,6,5,4]. A null page changes nothing.
	 */
	public void mergeListNewer(List<JokeInfo> listTemp){
        List<JokeInfo> list = new ArrayList<JokeInfo>();
		if(listTemp != null){
			for(JokeInfo jokeInfo : listTemp){// 以服务器为基准
				if(!map.containsKey(String.valueOf(jokeInfo.getJokeId()))){
					map.put(String.valueOf(jokeInfo.getJokeId()), jokeInfo);
					list.add(jokeInfo);
				}
			}
			listNew = list;
			listShow.addAll(0, list);
		}
	}
	
	/**
	 * Adds unseen jokes to the end of the shown list, in server order.
	 */
	public void mergeListOlder(List<JokeInfo> listTemp){
		if(listTemp != null){
			// Only ids not yet shown are added, so an overlapping page shows no joke twice.
			for(JokeInfo jokeInfo : listTemp){
				if(!map.containsKey(String.valueOf(jokeInfo.getJokeId()))){
					map.put(String.valueOf(jokeInfo.getJokeId()), jokeInfo);
					listShow.add(jokeInfo);
				}
			}
		}
	}
	
	public void resetList(List<JokeInfo> listTemp){
		// The shown list, which the screens hold, is refilled from the given one, and the id map is
		// rebuilt from it alone. A null list, as getListData gives on a parse error, changes nothing.
		if(listTemp == null){
			return;
		}
		listShow.clear();
		listShow.addAll(listTemp);
		listNext.clear();
		listNew.clear();
		map.clear();
		if(listTemp != null){
			// If the page repeats an id, listShow keeps both copies while the map keeps the first.
			for(JokeInfo jokeInfo : listTemp){
				if(!map.containsKey(String.valueOf(jokeInfo.getJokeId()))){
					map.put(String.valueOf(jokeInfo.getJokeId()), jokeInfo);
				}
			}
		}
	}
	
	/**
	 * Builds jokes from the "jokes" array. A missing key or a value of the wrong type in any entry
	 * makes the whole result null, never a partial list. Image and avatar paths that are not empty
	 * and do not start with "http" get the server host put in front.
	 */
	public static List<JokeInfo> getListData(JSONObject jsonResult){
		JSONArray json_array;
		List<JokeInfo> listTemp;
		try {
			json_array = jsonResult.getJSONArray("jokes");
			listTemp = new ArrayList<JokeInfo>();
			for(int i = 0; i < json_array.length(); i++){
				JokeInfo jokeInfo = new JokeInfo();
				JSONObject jsonObject = json_array.getJSONObject(i);
				String imgUrl =  jsonObject.getString("uri");
				if(!imgUrl.equals("") && !imgUrl.startsWith("http"))
					imgUrl = "http://jokes-server.example" + imgUrl;
				jokeInfo.setImgUrl(imgUrl);
				jokeInfo.setJokeId(jsonObject.getInt("Jokeid"));
				jokeInfo.setUserId(jsonObject.getString("Userid"));
				jokeInfo.setGoodNum(jsonObject.getInt("like_count"));
				jokeInfo.setBadNum(jsonObject.getInt("unlike_count"));
				jokeInfo.setReplyNum(jsonObject.getInt("comment_count"));
				jokeInfo.setJokeText(jsonObject.getString("content"));
				jokeInfo.setUserName(jsonObject.getString("user_name"));
				String iconUrl = jsonObject.getString("user_cover_url");
				if(!iconUrl.equals("") && !iconUrl.startsWith("http"))
					iconUrl = "http://jokes-server.example" + iconUrl;
				jokeInfo.setUserIcon(iconUrl);
				jokeInfo.setType(jsonObject.getString("type"));
				jokeInfo.setTime(jsonObject.getString("created_cn"));
				listTemp.add(jokeInfo);
			}
		} catch (JSONException e) {
			LOG.e(e);
			listTemp = null;
		}
		return listTemp;
	
	}
	
	public interface RefreshCallback{
		public void refreshDone(int status);
	}
}

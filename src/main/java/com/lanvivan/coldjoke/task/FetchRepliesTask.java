/*
 * Loads the comments of one joke or one gather entry on a worker thread and appends them to the
 * shown list on the main thread. The tag given at construction picks the endpoint. doInBackground
 * parses each comment into a ReplyModel held in fetched, and onPostExecute copies those into list
 * and refreshes the adapter. As a result, list is changed only on the main thread.
 */
package com.lanvivan.coldjoke.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lanvivan.base.manager.BaseNetworkManager;
import com.lanvivan.base.util.LOG;
import com.lanvivan.coldjoke.R;
import com.lanvivan.coldjoke.adapter.ReplyAdapter;
import com.lanvivan.coldjoke.manager.CookieManager;
import com.lanvivan.coldjoke.model.ReplyModel;
import com.lanvivan.coldjoke.util.NetworkUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchRepliesTask extends AsyncTask<Void, Void, Integer> {
	private String url = null;
	private List<ReplyModel> list;
	/** the replies read on the worker thread; the shown list takes them on the main thread */
	private List<ReplyModel> fetched = new ArrayList<ReplyModel>();
	private ReplyAdapter adapter;
	private Context context;

	public FetchRepliesTask(Context context, ReplyAdapter adapter, String jokeId, List<ReplyModel> list,
			String tag) {
		this.context = context;
		this.adapter = adapter;
		// Only the tag joke uses the joke endpoint, and it always asks for page 1. Any other tag
		// treats jokeId as a gather id.
		if (tag.equals("joke")) {
			url = "http://jokeserver.example/api/comment" + "?action=getOneJokeComments&joke_id=" + jokeId
					+ "&page_num=1&data_type=json";
		} else {
			url = "http://jokeserver.example/api/gather-comment" + "?action=getOneGatherComments&data_type=json&gather_id="
					+ jokeId;
		}
		this.list = list;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		HttpGet httpGet = new HttpGet(url);
		DefaultHttpClient httpClient = BaseNetworkManager.getInstance().createHttpClient(context);
		try {
			String cookie = CookieManager.getInstance(context).getSessionId();
			httpGet.setHeader("COOKIE", "webpy_session_id=" + cookie);
			HttpResponse response = httpClient.execute(httpGet);
			if (isCancelled()) {
				LOG.i(this, "run", "cancelled");
				return 274;
			} else if (response.getStatusLine().getStatusCode() == 200) {
				JSONObject json = null;
				Header head = response.getFirstHeader("Content-Encoding");
				if (head != null && head.getValue().equalsIgnoreCase("gzip")) {
					json = NetworkUtil.getInstance().getJsonObjectByGzip(
							response.getEntity().getContent());
				} else {
					json = NetworkUtil.getInstance().getJSONObject(response.getEntity().getContent());
				}
				// A null parse result gives 272 with no toast, and a missing comments array throws
				// JSONException, which gives 258.
				if (json != null) {
					JSONArray array = json.getJSONArray("comments");
					for (int i = 0; i < array.length(); i++) {
						ReplyModel replyInfo = new ReplyModel();
						JSONObject reply = array.getJSONObject(i);
						// the author is sent as a nested JSON string
						JSONObject name = new JSONObject(reply.getString("author"));
						replyInfo.setUserName(name.getString("username"));
						replyInfo.setUserId(reply.getString("Userid"));
						replyInfo.setReplyContent(reply.getString("content"));
						// If a later comment throws, the replies already added to fetched are not
						// shown, because onPostExecute copies them only for 273.
						fetched.add(replyInfo);
					}
					return 273;
				} else {
					return 272;
				}
			} else {
				LOG.i(context, "status code", String.valueOf(response.getStatusLine().getStatusCode()));
				return 272;
			}
		} catch (ClientProtocolException e) {
			LOG.e(e);
			// A protocol error or bad JSON gives 258 and a toast, while other IO failures give
			// 272, which is only logged.
			return 258;
		} catch (IOException e) {
			LOG.e(e);
			return 272;
		} catch (JSONException e) {
			LOG.e(e);
			return 258;
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// 273: replies loaded, 272: failed, 258: network error
		switch (result) {
		case 273:
			// addAll appends, so replies already in list stay in place. An empty comments array
			// still reports success and adds no rows.
			list.addAll(fetched);
			adapter.setList(list);
			adapter.notifyDataSetChanged();
			LOG.i(context, "get replies", "success");
			break;
		case 272:
			LOG.i(context, "get replies", "failed");
			break;
		case 258:
			Toast.makeText(context, R.string.err_connecting, Toast.LENGTH_LONG).show();
			LOG.i(context, "get replies", "error net");
			break;
		default:
			break;
		}
	}
}

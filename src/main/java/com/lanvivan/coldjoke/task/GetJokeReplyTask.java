/*
 * Fetches up to the first 100 comments of one joke on a background thread and reports them to the
 * caller's Handler. doInBackground sends a GET with the stored session cookie and decodes the JSON
 * body, gunzipping it when the response says gzip. It maps each entry of the "comments" array to a
 * ReplyModel, and any failure yields null. onPostExecute turns that result into a message: what -1
 * carrying the list, or what 1 with no object.
 */
package com.lanvivan.coldjoke.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.lanvivan.base.manager.BaseNetworkManager;
import com.lanvivan.coldjoke.manager.UserManager;
import com.lanvivan.coldjoke.model.ReplyModel;
import com.lanvivan.coldjoke.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取某条笑话的评论的异步任务
 */
public class GetJokeReplyTask extends AsyncTask<Void, Void, List<ReplyModel>> {
	private Context context;
	private String jokeId;
	/**
	 * Filled by doInBackground and returned as the result; a new list is built on each run.
	 */
	private List<ReplyModel> mlist;
	private Handler handler;

	public GetJokeReplyTask(Context context, Handler handler, String joke_id) {
		this.context = context;
		this.jokeId = joke_id;
		this.handler = handler;
	}

	@Override
	protected List<ReplyModel> doInBackground(Void... params) {
		// The range is fixed at start=0, limit=100, so comments past the hundredth are never
		// requested.
		String url = "http://jokesite.example/jokeapi/comment4app?action=getOneJokeComments&joke_id="
				+ jokeId + "&start=0&limit=100";
		HttpGet req = new HttpGet(url);
		DefaultHttpClient httpclient = BaseNetworkManager.getInstance()
				.createHttpClient(context);
		mlist = new ArrayList<ReplyModel>();
		try {
			String sessionId = UserManager.getSessionId(context);
			req.setHeader("COOKIE", "webpy_session_id=" + sessionId);
			HttpResponse res = httpclient.execute(req);
			// When cancelled, AsyncTask calls onCancelled instead of onPostExecute, so no message
			// reaches the handler.
			if (isCancelled()) {
				return null;
			}
			if (res.getStatusLine().getStatusCode() == 200) {
				JSONObject jsonObject = null;
				// 以gzip的方式
				Header contentEncoding = res.getFirstHeader("Content-Encoding");
				if (contentEncoding != null
						&& contentEncoding.getValue().equalsIgnoreCase("gzip")) {
					jsonObject = NetworkUtil.getInstance().getJsonObjectByGzip(
							res.getEntity().getContent());
				} else {
					jsonObject = NetworkUtil.getInstance().getJSONObject(
							res.getEntity().getContent());
				}
				if (jsonObject == null) {
					return null;
				}
				// A missing "comments" key, or a missing field in any entry, throws JSONException
				// and is caught below. One bad entry therefore discards the whole list rather than
				// being skipped.
				JSONArray array = jsonObject.getJSONArray("comments");
				JSONObject json;
				for (int i = 0; i < array.length(); i++) {
					ReplyModel jokeReplyInfo = new ReplyModel();
					json = array.getJSONObject(i);
					jokeReplyInfo.setReply_time(json.getString("created"));
					jokeReplyInfo.setUserName(json.getString("username"));
					jokeReplyInfo.setUserId(json.getString("Userid"));
					jokeReplyInfo.setReplyContent(json.getString("content"));
					String reply_user_icon = json
							.getString("cover_url_100x100");
					// Relative icon paths get the site host prepended, so "/u/1.jpg" becomes the
					// host followed by "/u/1.jpg". An empty value, or one already starting with
					// "http", is stored unchanged.
					if(!reply_user_icon.equals("")&&!reply_user_icon.startsWith("http"))
					{
						reply_user_icon = "http://jokesite.example"+reply_user_icon;
					}
					jokeReplyInfo.setUserIcon(reply_user_icon);
					
					mlist.add(jokeReplyInfo);
				}
				return mlist;
			}
		} catch (Exception e) {
			return null;
		}
		// Reached for any status other than 200, which the handler then receives as the what 1
		// message.
		return null;
	}

	@Override
	protected void onPostExecute(List<ReplyModel> list) {
		super.onPostExecute(list);
		Message msg;
		if(list != null){
			// Obtaining the message from the handler makes it the target; this runs on the UI
			// thread, as onPostExecute always does.
			msg = handler.obtainMessage(-1, list);
		}else{
			msg = handler.obtainMessage(1, null);
		}
		handler.sendMessage(msg);
	}
}

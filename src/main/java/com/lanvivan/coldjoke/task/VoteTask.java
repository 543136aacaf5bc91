/*
 * Sends a vote for one joke on a worker thread. The constructor builds the joke_id and item_type
 * form fields, and run posts them with the stored session cookie, then reads success from the
 * reply. Nothing is reported back to the caller, and every caught failure ends run quietly.
 */
package com.lanvivan.coldjoke.task;

import android.content.Context;

import com.lanvivan.base.BaseThread;
import com.lanvivan.base.manager.BaseNetworkManager;
import com.lanvivan.coldjoke.manager.UserManager;
import com.lanvivan.coldjoke.model.JokeModel;
import com.lanvivan.coldjoke.util.NetworkUtil;
import com.lanvivan.coldjoke.util.UrlUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class VoteTask extends BaseThread {

	private JokeModel jokeModel;
	private String itemType;
	private Context context;
	private List<NameValuePair> params;

	public VoteTask(Context context, JokeModel jokeModel, String itemType) {
		this.context = context;
		this.jokeModel = jokeModel;
		this.itemType = itemType;
		// The fields are captured once here, so later changes to the joke's id or type are not
		// sent.
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("joke_id", jokeModel.getJokeId()));
		params.add(new BasicNameValuePair("item_type", itemType));
	}

	@Override
	public void run() {
		HttpPost post = new HttpPost(UrlUtil.getCommentUrl());
		HttpResponse response = null;
		try {
			String cookie = UserManager.getSessionId(context);
			// 设置参数
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			// If getSessionId returns null, the header becomes webpy_session_id=null.
			cookie = "webpy_session_id=" + cookie;
			post.setHeader("Cookie", cookie);
			// 设置请求头支持使用的压缩格式
			post.setHeader("Accept-Encoding", "gzip");
			response = BaseNetworkManager.getInstance().createHttpClient(
					context).execute(post);
			// If the interrupt flag is set by the time execute returns, the reply is dropped
			// unread.
			if (isInterrupted()) {
				return;
			}
			int statusCode = response.getStatusLine().getStatusCode();
			// Only a 200 reply has its body read; any other status ends run.
			if (statusCode == 200) {
				Header hd = response.getFirstHeader("Content-Encoding"); 
				JSONObject json = null;
				if(null != hd && hd.getValue().equalsIgnoreCase("gzip")){
					json = NetworkUtil.getInstance().getJsonObjectByGzip(
							response.getEntity().getContent());
				}else{
					json = NetworkUtil.getInstance().getJSONObject(
							response.getEntity().getContent());
				}
				if (null != json) {
					// A missing success key throws JSONException, which is caught and ignored like
					// the other failures.
					String success = json.getString("success");
					if (success.equals("true")) {

					}
				}
			}
		} catch (UnsupportedEncodingException e) {

		} catch (IOException e) {

		} catch (JSONException e) {

		}

	}

}

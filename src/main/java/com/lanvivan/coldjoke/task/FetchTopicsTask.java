/*
 * TimerTask that loads the topic list from a given URL and reports back through a Handler using
 * TopicsManager's codes. run issues a GET that carries the session cookie and accepts gzip.
 * NetworkUtil parses the body into a JSONObject, using the gzip reader when the Content-Encoding
 * header says so. The task posts REFRESH_SUCC with the object, or REFRESH_FAIL without one. The
 * work runs on the timer's thread, and the Handler moves the result to its looper.
 */
package com.lanvivan.coldjoke.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lanvivan.base.manager.BaseNetworkManager;
import com.lanvivan.base.util.Logger;
import com.lanvivan.coldjoke.manager.TopicsManager;
import com.lanvivan.coldjoke.manager.UserManager;
import com.lanvivan.coldjoke.util.NetworkUtil;

import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class FetchTopicsTask extends TimerTask
{

	private Handler handler;
	private String topicsUrl;
	private String TAG = "FetchTopicsTask";
	private Context context;

	public FetchTopicsTask(Context context, Handler handler, String topicsUrl)
	{
		this.handler = handler;
		this.topicsUrl = topicsUrl;
		this.context = context;
	}

	@Override
	public void run()
	{

		HttpGet httpget = new HttpGet(topicsUrl);
		Logger.i(TAG, "topic_url=" + topicsUrl);

		DefaultHttpClient httpclient = BaseNetworkManager.getInstance().createHttpClient(context);
		Message message = null;

		try
		{
			String sessionID = UserManager.getSessionId(context);
			// The session id from UserManager goes in the webpy_session_id cookie, so the request
			// is tied to the current session.
			httpget.setHeader("Cookie", "webpy_session_id=" + sessionID);
			httpget.setHeader("Accept-Encoding", "gzip");
			HttpResponse response = httpclient.execute(httpget);
			if (response.getStatusLine().getStatusCode() == 200)
			{
				Header contentEncoding = response.getFirstHeader("Content-Encoding");
				JSONObject obj;
				// Decompress only when the response declares gzip; otherwise read it as plain
				// JSON.
				if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip"))
				{
					obj = NetworkUtil.getInstance().getJsonObjectByGzip(
							response.getEntity().getContent());
				}
				else
				{
					obj = NetworkUtil.getInstance().getJSONObject(response.getEntity().getContent());
				}
				// 3: 解析成功，4: 网络失败
				if (obj == null)
				{
					// Null means the body could not be turned into JSON.
					message = handler.obtainMessage(TopicsManager.REFRESH_FAIL, null);
				}
				else
				{
					message = handler.obtainMessage(TopicsManager.REFRESH_SUCC, obj);
					Logger.i(TAG, "topicjson" + obj);
				}

			}
			else
			{
				// Any status other than 200 is a failure.
				message = handler.obtainMessage(TopicsManager.REFRESH_FAIL, null);
			}
		}
		catch (Exception e)
		{
			message = handler.obtainMessage(TopicsManager.REFRESH_FAIL, null);
		}
		finally
		{
			// Runs on every path, so each run sends exactly one result message.
			handler.sendMessage(message);
		}
	}
}

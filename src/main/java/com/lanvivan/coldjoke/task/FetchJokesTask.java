/*
 * Fetches one page of up to 20 jokes on its own thread and reports to a Handler. It sends
 * REFRESH_SUCC carrying the parsed JSONObject, or REFRESH_FAIL with a null object. The page is
 * chosen by sort, start offset and type, plus interval when one is given. The URL is built once at
 * construction, so each run of a task repeats the same request.
 */
package com.lanvivan.coldjoke.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lanvivan.base.manager.BaseNetworkManager;
import com.lanvivan.base.util.LOG;
import com.lanvivan.coldjoke.manager.CookieManager;
import com.lanvivan.coldjoke.manager.JokesManager;
import com.lanvivan.coldjoke.util.NetworkUtil;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class FetchJokesTask extends Thread {
	private String url = null;
	private Handler handler = null;
	private Context context;

	public FetchJokesTask(Context context, Handler handler, String refresh, int num, String timeline, String interval) {
		this.context = context;
		this.handler = handler;
		// With interval null the parameter is left out. For example, refresh new, num 40 and
		// timeline hot give sort=new&start=40&limit=20&type=hot.
		if (interval == null) {
			url = "http://jokeserver.example/api/joke" + "?action=getJokes&sort=" + refresh + "&start=" + num
					+ "&limit=20&type=" + timeline;
		} else {
			url = "http://jokeserver.example/api/joke" + "?action=getJokes&sort=" + refresh + "&start=" + num
					+ "&limit=20&type=" + timeline + "&interval=" + interval;
		}
	}

	@Override
	public void run() {
		HttpGet httpGet = new HttpGet(url);
		DefaultHttpClient httpClient = BaseNetworkManager.getInstance().createHttpClient(context);
		JSONObject json = null;
		try {
			String cookie = CookieManager.getInstance(context).getSessionId();
			httpGet.setHeader("COOKIE", "webpy_session_id=" + cookie);
			HttpResponse response = httpClient.execute(httpGet);
			// Checked only after execute returns. An interrupted thread returns without sending
			// any message, so the handler gets no result for that run.
			if (this.isInterrupted()) {
				LOG.i(this, "run", "cancelled");
				return;
			} else if (response.getStatusLine().getStatusCode() == 200) {
				Header head = response.getFirstHeader("Content-Encoding");
				if (head != null && head.getValue().equalsIgnoreCase("gzip")) {
					json = NetworkUtil.getInstance().getJsonObjectByGzip(
							response.getEntity().getContent());
				} else {
					json = NetworkUtil.getInstance().getJSONObject(response.getEntity().getContent());
				}
				// message 4: error, message 3: jokes read
				if (json == null) {
					LOG.i(this, "run", "error-->json=null");
					// obtainMessage takes a pooled Message, and sendMessage queues it to the
					// handler's own looper thread, where its owner handles it.
					Message msg = handler.obtainMessage(JokesManager.REFRESH_FAIL, null);
					handler.sendMessage(msg);
					return;
				} else {
					LOG.i(this, "run", "done");
					Message msg = handler.obtainMessage(JokesManager.REFRESH_SUCC, json);
					handler.sendMessage(msg);
				}
			} else {
				LOG.i(this, "run",
						"error-->code=" + response.getStatusLine().getStatusCode());
				Message msg = handler.obtainMessage(JokesManager.REFRESH_FAIL, null);
				handler.sendMessage(msg);
			}

		} catch (Exception e) {
			// Any exception, including one from the NetworkUtil parsing calls, is reported as
			// REFRESH_FAIL.
			LOG.e(e);
			Message msg = handler.obtainMessage(JokesManager.REFRESH_FAIL, null);
			handler.sendMessage(msg);
		}
	}
}

/*
 * Adds a joke to, or removes it from, the user's favorites on a background thread, and shows a
 * Toast unless the server confirms. onPreExecute turns the action code into the "action" form
 * value on the UI thread. doInBackground then posts the form with the session cookie and reads the
 * "success" field from the JSON reply. The result is that field's text, or a fixed error text when
 * the body is null or any exception occurs. onPostExecute stays silent only for "true".
 */
package com.lanvivan.coldjoke.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lanvivan.base.manager.BaseNetworkManager;
import com.lanvivan.base.util.Logger;
import com.lanvivan.coldjoke.manager.UserManager;
import com.lanvivan.coldjoke.util.NetworkUtil;
import com.lanvivan.coldjoke.util.UrlUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 笑话收藏
 */
public class JokeFavoriteTask extends AsyncTask<Void, Void, String> {
	private String TAG;
	private String joke_id;
	/**
	 * Expected to be FAVORITE_ADD or FAVORITE_REMOVE; any other value leaves the "action"
	 * parameter null.
	 */
	private int favorite_joke_action;
	private Context context;
	/**
	 * Filled in onPreExecute, not the constructor. An AsyncTask executes only once, so the two
	 * pairs are added once.
	 */
	private List<NameValuePair> param;

	public final static int FAVORITE_ADD = 0;
	public final static int FAVORITE_REMOVE = 1;

	/**
	 * @param context
	 * @param jokeId
	 * @param favorite_joke_action
	 *            0-表示加入收藏 1-表示撤销收藏
	 */
	public JokeFavoriteTask(Context context, String jokeId,
			int favorite_joke_action) {
		this.context = context;
		this.joke_id = jokeId;
		this.favorite_joke_action = favorite_joke_action;
		param = new ArrayList<NameValuePair>();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		String favorite_action = null;
		if (favorite_joke_action == FAVORITE_ADD) {
			favorite_action = "add";
		} else if (favorite_joke_action == FAVORITE_REMOVE) {
			favorite_action = "remove";
		}

		param.add(new BasicNameValuePair("action",
				favorite_action));
		param.add(new BasicNameValuePair("joke_ids", joke_id));
	}

	@Override
	protected String doInBackground(Void... arg0) {
		String url = UrlUtil.getFavoriteUrl();
		HttpPost httpRequest = new HttpPost(url);
		String result = null;
		try {
			String sessionId = UserManager.getSessionId(context);
			httpRequest.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));
			httpRequest.setHeader("Cookie", "webpy_session_id=" + sessionId);
			httpRequest.setHeader("Accept-Encoding", "gzip");
			HttpResponse httpResponse = BaseNetworkManager.getInstance()
					.createHttpClient(context).execute(httpRequest);

			if (isCancelled()) {
				return null;
			}
			// A status other than 200 leaves result null, which onPostExecute also treats as not
			// "true".
			if (httpResponse.getStatusLine().getStatusCode() == 200) {

				JSONObject jsonObject = null;
				Header contentEncoding = httpResponse
						.getFirstHeader("Content-Encoding");
				if (contentEncoding != null
						&& contentEncoding.getValue()
								.equalsIgnoreCase("gzip")) {
					jsonObject = NetworkUtil
							.getInstance()
							.getJsonObjectByGzip(
									httpResponse.getEntity().getContent());
				} else {
					jsonObject = NetworkUtil.getInstance().getJSONObject(
							httpResponse.getEntity().getContent());
				}
				if (jsonObject == null) {
					result = "服务器开小差了";
				} else {
					// For a reply such as {"success":"false"}, the text "false" itself becomes the
					// Toast text.
					result = jsonObject.getString("success");
					Logger.i(TAG, "服务器返回值是result" + result);
				}
			}
		} catch (Exception e) {
			result = "服务器开小差了";
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// The literal comes first so that a null result is compared without a
		// NullPointerException. A cancelled task reaches onCancelled instead and shows nothing.
		if (!"true".equals(result)) {
			Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
		}
	}
}

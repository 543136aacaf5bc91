/*
 * Posts a like or unlike of one joke to the server on a worker thread and updates the vote buttons
 * on the main thread. doInBackground sends joke_id and item_type with the session cookie, reads
 * the reply as gzip or plain JSON, and maps the outcome to an integer code; onPostExecute switches
 * on that code. msg is written only in the worker and read only after it returns, when the server
 * refuses a repeat vote.
 */
package com.lanvivan.coldjoke.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanvivan.base.manager.BaseNetworkManager;
import com.lanvivan.base.util.LOG;
import com.lanvivan.coldjoke.R;
import com.lanvivan.coldjoke.manager.CookieManager;
import com.lanvivan.coldjoke.util.NetworkUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentTask extends AsyncTask<Void, Integer, Integer> {
	private List<NameValuePair> param = null;
	private String jokeId = null;
	private String itemType = null;
	private ImageView goodImageView = null;
	private ImageView badImageView = null;
	private LinearLayout goodLinearLayout = null;
	private LinearLayout badLinearLayout = null;
	/**
	 * Server error_info text; it is set only on the path that returns 311 and is shown as a toast
	 * there.
	 */
	private String msg = null;
	private Context context;

	/**
	 * The four views belong to the item being voted on. itemType must be like_joke or unlike_joke
	 * for the success branches to change them; any other value leaves them untouched.
	 */
	public CommentTask(Context context, String jokeId, String itemType, ImageView good,
			ImageView bad, LinearLayout goodLinearLayout, LinearLayout badLinearLayout) {
		this.context = context;
		this.jokeId = jokeId;
		this.itemType = itemType;
		this.goodImageView = good;
		this.badImageView = bad;
		this.goodLinearLayout = goodLinearLayout;
		this.badLinearLayout = badLinearLayout;
	}

	@Override
	protected Integer doInBackground(Void... params) {

		HttpPost httpPost = new HttpPost("http://jokeserver.example/api/log");
		try {
			String cookie = CookieManager.getInstance(context).getSessionId();
			param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("joke_id", jokeId));
			param.add(new BasicNameValuePair("item_type", itemType));
			// UTF-8 form encoding percent-encodes both fields into a body such as
			// joke_id=12&item_type=like_joke.
			httpPost.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));
			httpPost.setHeader("Cookie", "webpy_session_id=" + cookie);
			HttpResponse response = BaseNetworkManager.getInstance().createHttpClient(context)
					.execute(httpPost);
			// Checked only after execute returns, so the request has already reached the server.
			// 274 marks a cancelled run, and AsyncTask then calls onCancelled instead of
			// onPostExecute.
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
				if (json == null) {
					return 258;
				} else {
					// success is compared as text, so the server must send the string true. A
					// missing key throws JSONException, which gives 272.
					if (json.getString("success").equals("true")) {
						return 273;
					} else {
						msg = json.getString("error_info");
						return 311;
					}
				}
			} else {
				LOG.i(context, "comment status", String.valueOf(response.getStatusLine()
						.getStatusCode()));
				return 272;
			}
		} catch (ClientProtocolException e) {
			// Transport and encoding failures give 258 and a connection toast, while a malformed
			// reply gives 272, which is only logged.
			LOG.e(e);
			return 258;
		} catch (UnsupportedEncodingException e) {
			LOG.e(e);
			return 258;
		} catch (IOException e) {
			LOG.e(e);
			return 258;
		} catch (JSONException e) {
			LOG.e(e);
			return 272;
		}
	}

	@Override
	protected void onPostExecute(Integer result) {

		// 272: failed, 273: done, 311: already rated, 258: network error
		switch (result) {
		case 272:
			LOG.i(context, "comment", "failed");
			break;
		case 273:
			// A new vote recolours the chosen button and makes both the opposite image and its
			// layout unclickable, so the opposite vote cannot be sent.
			if (itemType.equals("like_joke")) {
				goodImageView.setImageDrawable(context.getResources().getDrawable(
						R.drawable.btn_good_3));
				badImageView.setClickable(false);
				badLinearLayout.setClickable(false);
			} else if (itemType.equals("unlike_joke")) {
				badImageView.setImageDrawable(context.getResources().getDrawable(
						R.drawable.btn_bad_3));
				goodImageView.setClickable(false);
				goodLinearLayout.setClickable(false);
			}
			break;
		case 311:
			// A refused repeat vote also recolours the chosen button. Here only the opposite
			// image, not its layout, is made unclickable.
			if (itemType.equals("like_joke")) {
				goodImageView.setImageDrawable(context.getResources().getDrawable(
						R.drawable.btn_good_3));
				badImageView.setClickable(false);
			} else if (itemType.equals("unlike_joke")) {
				badImageView.setImageDrawable(context.getResources().getDrawable(
						R.drawable.btn_bad_3));
				goodImageView.setClickable(false);
			}
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
			LOG.i(context, "comment", "repeat");
			break;
		case 258:
			Toast.makeText(context, R.string.err_connecting, Toast.LENGTH_LONG).show();
			LOG.i(context, "comment", "error net");
			break;
		default:
			break;
		}
	}
}

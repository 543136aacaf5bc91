/*
 * Loads the next joke awaiting judgement while a cancelable progress dialog shows. It fills the
 * given JokeInfo and then tells the judge delegate to show it or show an empty state. The URL is
 * fixed in the constructor from the JOKE_ID preference, defaulting to 0, which is sent as
 * currentjokeid. The worker writes into jokeInfo, and the delegate reads it on the main thread
 * only after onPostExecute has the result code.
 */
package com.lanvivan.coldjoke.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lanvivan.base.manager.BaseNetworkManager;
import com.lanvivan.base.manager.BasePrefManager;
import com.lanvivan.base.util.LOG;
import com.lanvivan.coldjoke.R;
import com.lanvivan.coldjoke.manager.CookieManager;
import com.lanvivan.coldjoke.model.JokeInfo;
import com.lanvivan.coldjoke.navigation.NavigationJudge;
import com.lanvivan.coldjoke.util.NetworkUtil;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchJokeUnreleasedTask extends AsyncTask<Void, Void, Integer> {
	private JokeInfo jokeInfo = null;
	private String url = null;
	private ProgressDialog downPrg = null;
	private NavigationJudge.DelegateJudge delegateJudge = null;
	private Context context;

	public FetchJokeUnreleasedTask(Context context, JokeInfo jokeInfo, NavigationJudge.DelegateJudge delegateJudge) {
		this.jokeInfo = jokeInfo;
		this.delegateJudge = delegateJudge;
		this.context = context;
		// The preference is read once here, so an id stored after construction is not sent by this
		// task.
		url = "http://jokeserver.example/api/judge"
				+ "?action=getJoke&currentjokeid="
				+ BasePrefManager.getInstance().getStringFromPrefs(context, "JOKE_ID", "0");
	}

	@Override
	protected void onPreExecute() {
		downPrg = new ProgressDialog(context);
		downPrg.setMessage(context.getResources().getString(R.string.judge_getting));
		downPrg.setIndeterminate(true);
		downPrg.setCancelable(true);
		// Cancelling the dialog cancels the task with interruption. The worker only notices after
		// execute returns, when isCancelled yields 274.
		downPrg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				FetchJokeUnreleasedTask.this.cancel(true);
			}
		});
		downPrg.show();
	}

	@Override
	protected Integer doInBackground(Void... params) {

		HttpGet httpGet = new HttpGet(url);
		DefaultHttpClient httpClient = BaseNetworkManager.getInstance().createHttpClient(context);
		try {
			String cookie = CookieManager.getInstance(context).getSessionId();
			httpGet.setHeader("COOKIE", "webpy_session_id=" + cookie);
			HttpResponse response;
			response = httpClient.execute(httpGet);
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
					// success is compared as the text false. Any other value goes on to read the
					// joke fields, and each missing field throws JSONException, which gives 258.
					if (json.getString("success").equals("false")) {
						return 310;
					} else {
						jokeInfo.setJokeId(json.getInt("Jokeid"));
						jokeInfo.setJokeText(json.getString("content"));
						jokeInfo.setTime(json.getString("created"));
						String imgUrl = json.getString("uri");
						LOG.i(context, "fetch unreleased joke -->", imgUrl);
						// relative image paths are resolved against the server
						if (!imgUrl.equals("") && !imgUrl.startsWith("http")) {
							// An empty uri stays empty and one starting with http is kept; a path
							// such as /img/5.jpg gets the server host put in front of it.
							imgUrl = "http://jokeserver.example" + imgUrl;
						}
						LOG.i(context, "fetch unreleased joke -->", imgUrl);
						jokeInfo.setImgUrl(imgUrl);
						return 273;
					}
				}
			} else {
				LOG.i(context, "status code", String.valueOf(response.getStatusLine().getStatusCode()));
				return 272;
			}
		} catch (ClientProtocolException e) {
			// Protocol, JSON and any other exception give 258 with a connection toast, while an
			// IOException gives 272, which is only logged.
			LOG.e(e);
			return 258;
		} catch (IOException e) {
			LOG.e(e);
			return 272;
		} catch (JSONException e) {
			LOG.e(e);
			return 258;
		} catch (Exception e) {
			LOG.e(e);
			return 258;
		}
	}

	@Override
	protected void onPostExecute(Integer result) {

		// Dismissed before the switch so every delivered result closes the dialog. A cancelled
		// task never reaches here, and cancelling the dialog already closed it.
		if (downPrg != null) {
			downPrg.dismiss();
		}
		// 272: failed, 273: joke loaded, 258: network error, 310: no joke left
		switch (result) {
		case 272:
			LOG.i(context, "get judge joke", "fail");
			break;
		case 273:
			// jokeInfo now holds the id, text, time and image URL read in doInBackground, so the
			// delegate can render them.
			delegateJudge.setViewData();
			LOG.i(context, "get judge joke", "succuss");
			break;
		case 258:
			Toast.makeText(context, R.string.err_connecting, Toast.LENGTH_LONG).show();
			LOG.i(context, "get judge joke", "err net");
			break;
		case 310:
			delegateJudge.setViewEmpty();
			LOG.i(context, "get judge joke", "no jokes");
			break;
		}
	}
}

/*
 * Posts a comment on one joke on a background thread and, on success, shows it in the detail
 * screen at once. doInBackground sends the comment form with the session cookie and turns the
 * outcome into a result. That result is null for success, the server's "error" text for a rejected
 * post, or a fixed text for a bad status, an unreadable body or a network or JSON failure.
 * onPostExecute toasts any text. For null, it builds a ReplyModel from the locally stored user
 * name and icon and passes it to the activity through setReplyNew, so the new comment appears
 * without refetching the list.
 */
package com.lanvivan.coldjoke.task;

import android.os.AsyncTask;
import android.widget.Toast;

import com.lanvivan.base.manager.BaseNetworkManager;
import com.lanvivan.coldjoke.activity.JokeDetailActivity;
import com.lanvivan.coldjoke.manager.UserManager;
import com.lanvivan.coldjoke.model.ReplyModel;
import com.lanvivan.coldjoke.model.UserModel;
import com.lanvivan.coldjoke.util.NetworkUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 给某条笑话评论回复的异步任务
 */
public class JokeReplyTask extends AsyncTask<Void, Void, String> {
	/**
	 * Typed as the detail activity rather than a plain Context because onPostExecute calls
	 * setReplyNew on it. It also serves as the Context for the session, the Toasts and the HTTP
	 * client.
	 */
	private JokeDetailActivity context;
	private String replyContent;
	private String jokeId;

	public JokeReplyTask(JokeDetailActivity context, String pReplyContent,
			String joke_id) {
		this.context = context;
		this.replyContent = pReplyContent;
		this.jokeId = joke_id;
	}

	@Override
	protected String doInBackground(Void... arg0) {
		// Built on each run from the fields; all three values go in the body as UTF-8 form data.
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("action",
				"post_comment"));
		param.add(new BasicNameValuePair("joke_id", jokeId));
		param.add(new BasicNameValuePair("content", replyContent));
		String url = "http://jokesite.example/jokeapi/comment";
		HttpPost req = new HttpPost(url);
		HttpParams httpParameters = new BasicHttpParams();
		try {
			String sessionId = UserManager.getSessionId(context);
			HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
			req.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));
			req.setHeader("Cookie",
					"webpy_session_id=" + sessionId);
			req.setHeader("Accept-Encoding", "gzip");
			HttpResponse httpResponse = BaseNetworkManager.getInstance()
					.createHttpClient(context).execute(req);

			// This text is the result on cancel, but AsyncTask delivers it to onCancelled rather
			// than onPostExecute, so it is never toasted here.
			if (isCancelled()) {
				return "已经取消发表";
			}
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
					return "服务器开小差了，请稍后再试";
				}
				
				String isSuccess = jsonObject.getString("success");
				// The author_* fields are read before null is returned. A success reply missing
				// any of them throws JSONException, and the task reports the network error text
				// instead.
				if (isSuccess.equals("true")) {
					UserModel userModel = new UserModel();
					userModel.setUserIcon(jsonObject.getString("author_cover_url"));
					userModel.setUserId(jsonObject.getString("author_user_id"));
					userModel.setUserName(jsonObject.getString("author_user_name"));
					return null;
				} else {
					return jsonObject.getString("error");
				}
			} else { // 服务器返回错误码
				return "服务器开小差了，请稍后再试";
			}
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		} catch (JSONException e) {
		} 
		// Reached only after one of the caught exceptions, since every other path returns earlier.
		return "网络异常，请稍后再试";
	}

	@Override
	protected void onPostExecute(String res) {
		super.onPostExecute(res);
		// Null is the success signal, so every failure path must return non-null text.
		if (res == null) {
			Toast.makeText(context, "评论发表成功", Toast.LENGTH_SHORT).show();
			ReplyModel newReply = new ReplyModel();
			newReply.setUserName(UserManager.getUserName(context));
			newReply.setReplyContent(replyContent);
			newReply.setUserIcon(UserManager.getUserIcon(context));
			// A display label used in place of the "created" timestamp that fetched comments
			// carry.
			newReply.setReply_time("刚刚");
			context.setReplyNew(newReply);
		} else {
			Toast.makeText(context, res, Toast.LENGTH_SHORT).show();
		}
	}
}

/*
 * Posts a comment as a UTF-8 form to the given URL and sends the stored session id as a
 * webpy_session_id cookie. onPreExecute shows a posting toast, and doInBackground runs the
 * request, setting posted only when the server's JSON has success equal to true. onPostExecute
 * reads posted to choose the success or failure toast.
 */
package com.lanvivan.coldjoke.task;

import android.content.Context;
import android.widget.Toast;

import com.lanvivan.base.MyAsyncTask;
import com.lanvivan.base.manager.BaseNetworkManager;
import com.lanvivan.coldjoke.R;
import com.lanvivan.coldjoke.manager.UserManager;
import com.lanvivan.coldjoke.model.UserModel;
import com.lanvivan.coldjoke.util.NetworkUtil;

import java.io.IOException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表评论
 */
public class TopicReplyTask extends MyAsyncTask {
	
	private String url;
	private List<NameValuePair> param;
	private Context context;
	/**
	 * Starts false and is set only in doInBackground, so it must be written before onPostExecute
	 * reads it.
	 */
	private boolean posted;// 服务器确认发表成功

	/**
	 * The list is kept by reference, not copied, so any change to it before doInBackground runs
	 * changes what is posted.
	 */
	public TopicReplyTask(Context context, String url, List<NameValuePair> list) {
		this.context = context;
		this.url = url;
		param = list;
	}

	@Override
	public void onPreExecute() {
		Toast.makeText(context, R.string.comment_posting, Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public void onPostExecute() {
		// Runs on the creating thread, after the server's reply or the failure.
		Toast.makeText(context, posted ? R.string.comment_succ : R.string.comment_failed, Toast.LENGTH_SHORT)
				.show();

	}

	
	@Override
	public void doInBackground() {
		HttpPost post = new HttpPost(url);
		HttpResponse response = null;
		HttpParams httpParameters = new BasicHttpParams();
		// An unsupported charset in UrlEncodedFormEntity raises UnsupportedEncodingException, a
		// subclass of IOException, so it lands in the IOException catch.
		try {
			String cookie = UserManager.getSessionId(context);
			HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
			// 设置参数
			post.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));
			// If getSessionId returns null, the concatenation yields webpy_session_id=null rather
			// than failing.
			cookie = "webpy_session_id=" + cookie;
			post.setHeader("Cookie", cookie);
			// 设置请求头支持使用的压缩格式
			post.setHeader("Accept-Encoding", "gzip");
			HttpClient client = BaseNetworkManager.getInstance().createHttpClient(context);
			response = client.execute(post);
			int statusCode = response.getStatusLine().getStatusCode();
			// Non-200 replies leave posted false.
			if (statusCode == 200) {
				Header hd = response.getFirstHeader("Content-Encoding"); 
				JSONObject json = null;
				// Only a gzip Content-Encoding, in any letter case, is gunzipped; otherwise the
				// body is parsed as plain JSON.
				if(null != hd && hd.getValue().equalsIgnoreCase("gzip")){
					json = NetworkUtil.getInstance().getJsonObjectByGzip(
							response.getEntity().getContent());
				}else{
					json = NetworkUtil.getInstance().getJSONObject(
							response.getEntity().getContent());
				}
				// A null parse result also leaves posted false.
				if (null != json) {
					// A missing "success" key throws JSONException, which leaves posted false.
					String success = json.getString("success");
					if (success.equals("true")) {
						// Set before the author fields are read, so a reply missing
						// author_cover_url, author_user_id or author_user_name still counts as
						// posted even though a JSONException follows.
						posted = true;
						UserModel userModel = new UserModel();
						userModel.setUserIcon(json
								.getString("author_cover_url"));
						userModel.setUserId(json.getString("author_user_id"));
						userModel.setUserName(json
								.getString("author_user_name"));
					}
				}
			}
		} catch (ClientProtocolException e) {
			// Every failure leaves posted false, and onPostExecute tells the user.
		} catch (IOException e) {
			
		} catch (JSONException e) {
			
		}
	}

}

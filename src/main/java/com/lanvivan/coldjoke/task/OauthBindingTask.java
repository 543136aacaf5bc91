/*
 * Runs on a worker thread to finish an oauth binding login. It GETs the given URL and parses the
 * JSON reply, gunzipping it when the server says so. On a logged-in reply it stores the session
 * cookies and user details through UserManager, then posts LOGIN_SUCC to the handler. Any other
 * reply posts LOGIN_BINDING_FAIL with the server's msg text, and transport, status or parse
 * failures post LOGIN_FAIL.
 */
package com.lanvivan.coldjoke.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lanvivan.base.BaseThread;
import com.lanvivan.base.manager.BaseNetworkManager;
import com.lanvivan.base.util.Logger;
import com.lanvivan.coldjoke.manager.UserManager;
import com.lanvivan.coldjoke.util.NetworkUtil;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests the oauth binding login URL and stores the returned user session.
 */
public class OauthBindingTask extends BaseThread {
	private String TAG = "OauthBindingTask";
	private Handler handler;
	private String oauth_LoginUrl;
	/**
	 * Kept as a field so that, once login succeeds, the code can read the cookie store of the same
	 * client that ran the request.
	 */
	private DefaultHttpClient httpclient;
	private Context context;

	public OauthBindingTask(Context c, Handler h, String url, boolean autoLogin) {
		context = c;
		handler = h;
		oauth_LoginUrl = url;
	}

	@Override
	public void run() {
		HttpGet request = new HttpGet(oauth_LoginUrl);
		HttpResponse response;
		request.setHeader("Accept-Encoding", "gzip");
		JSONObject json = null;
		Logger.i(TAG, "request---" + oauth_LoginUrl);
		httpclient = BaseNetworkManager.getInstance().createHttpClient(context);
		try {
			response = httpclient.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 200) {
			
				Header hd = response.getFirstHeader("Content-Encoding"); 
				// Only a Content-Encoding of gzip, in any letter case, takes the gunzip path; a
				// missing header or any other value is read as plain JSON.
				if(null != hd && hd.getValue().equalsIgnoreCase("gzip")){
					json = NetworkUtil.getInstance().getJsonObjectByGzip(
							response.getEntity().getContent());
				}else{
					json = NetworkUtil.getInstance().getJSONObject(
							response.getEntity().getContent());
				}
				if (null == json) {
					Message msg = handler.obtainMessage(UserManager.LOGIN_FAIL);
					handler.sendMessage(msg);
				} else {
					// A reply without is_login throws JSONException and ends as LOGIN_FAIL, and
					// only the exact text true counts as logged in.
					String ok = json.getString("is_login");
					Logger.i(TAG, "模拟注册返回结果" + json.toString());
					if (ok.equals("true")) {
						CookieStore cookieStore = httpclient.getCookieStore();
						// The session is saved first. If user_name, user_id or cover_url_100x100
						// is then missing, the JSONException reaches the catch after the session
						// is stored, and the handler still gets LOGIN_FAIL.
						UserManager.getInstance().setSessionId(context,
								cookieStore);
						UserManager.getInstance().setUserName(context,
								json.getString("user_name"));
						Logger.i(TAG, "模拟注册绑定登陆返回json" + json.toString());
						UserManager.getInstance().setUserId(context,
								json.getString("user_id"));
						UserManager
								.getInstance()
								.setUserIcon(
										context,
										"http://avatars.example"
												+ json.getString("cover_url_100x100"));
						// Sent last, so a handler reacting to success can already read every value
						// stored above.
						Message msg = handler
								.obtainMessage(UserManager.LOGIN_SUCC);
						handler.sendMessage(msg);
					} else {
						// If "msg" is absent, getString throws JSONException and the handler gets 3.
						// Otherwise its text, whatever its type, goes out as the obj of what=5.
						String warningMsg = json.getString("msg");
						if (null != warningMsg) {
							Message msg = handler.obtainMessage(
									UserManager.LOGIN_BINDING_FAIL, warningMsg);
							handler.sendMessage(msg);
						}
					}
				}
			} else {
				// Any status other than 200 fails without reading the body.
				Message msg = handler.obtainMessage(UserManager.LOGIN_FAIL);
				handler.sendMessage(msg);
			}
		} catch (ClientProtocolException e) {
			Message msg = handler.obtainMessage(UserManager.LOGIN_FAIL);
			handler.sendMessage(msg);
		} catch (IOException e) {
			Message msg = handler.obtainMessage(UserManager.LOGIN_FAIL);
			handler.sendMessage(msg);
		} catch (JSONException e) {
			Message msg = handler.obtainMessage(UserManager.LOGIN_FAIL);
			handler.sendMessage(msg);
		}
	}
}

/*
 * Runs a third-party login on a worker thread. It GETs the given URL, parses the possibly gzipped
 * JSON reply and, when the reply says the user is logged in, saves the session cookies and user
 * details through UserManager before posting LOGIN_SUCC. A reply asking for an email binding posts
 * LOGIN_BINDING_ACCOUNT instead, and network, status or JSON failures post LOGIN_FAIL. Unless
 * autoLogin is set, the constructor shows a progress dialog, and the dialog is dismissed when run
 * ends.
 */
package com.lanvivan.coldjoke.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.lanvivan.base.BaseThread;
import com.lanvivan.base.manager.BaseNetworkManager;
import com.lanvivan.base.util.Logger;
import com.lanvivan.coldjoke.R;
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

public class OauthLoginTask extends BaseThread {
	private String TAG = "OauthLoginTask";
	private String oauth_LoginUrl;
	/**
	 * Held as a field so that, once login succeeds, the code can read the cookie store of the
	 * client that made the request.
	 */
	private DefaultHttpClient httpclient;
	private Handler handler;
	private Context context;
	private ProgressDialog progressDialog;

	/**
	 * With autoLogin false the dialog is created here, so the task must then be constructed on a
	 * thread that can show dialogs, normally the UI thread, with a Context able to host one.
	 */
	public OauthLoginTask(Context c, Handler h, String url, boolean autoLogin) {
		oauth_LoginUrl = url;
		context = c;
		handler = h;
		if (!autoLogin) {
			showProgressDialog();
		}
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
				// Only a gzip Content-Encoding, in any letter case, is gunzipped; anything else is
				// parsed as plain JSON.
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
					// A missing is_login throws JSONException and ends as LOGIN_FAIL; only the
					// exact text true is treated as logged in.
					String isLogin = json.getString("is_login");
					Logger.i(TAG, "三方返回json" + json.toString());
					if (isLogin.equals("true")) {
						CookieStore cookieStore = httpclient.getCookieStore();
						UserManager.getInstance().setSessionId(context,
								cookieStore);
						UserManager.getInstance().setUserName(context,
								json.getString("user_name"));
						UserManager.getInstance().setUserId(context,
								json.getString("user_id"));
						UserManager
								.getInstance()
								.setUserIcon(
										context,
										"http://avatars.example"
												+ json.getString("cover_url_100x100"));
						Message msg = handler
								.obtainMessage(UserManager.LOGIN_SUCC);
						handler.sendMessage(msg);
					} else {
						// A missing msg throws and ends as LOGIN_FAIL. A msg other than this exact
						// text sends no message at all, so the handler hears nothing for that
						// reply. Calling equals on the constant also copes with a null value.
						String value = json.getString("msg");
						if("请绑定邮箱".equals(value)){
							Message msg = handler
									.obtainMessage(UserManager.LOGIN_BINDING_ACCOUNT);
							handler.sendMessage(msg);
						}
						
					}
				}
			} else {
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
		} finally {
			// Runs after every outcome, including unchecked exceptions, so the dialog is closed
			// whenever run ends. With autoLogin true there is no dialog, and this does nothing.
			closeProgressDialog();
		}
	}

	/**
	 * 显示圈圈
	 */
	private void showProgressDialog() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(context.getResources().getString( R.string.login_ing));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		// Cancelling only closes the dialog, because the listener is empty; the request keeps
		// running, and the handler still gets its result.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		progressDialog.show();
	}

	private void closeProgressDialog() {
		// Null when the task was built with autoLogin true, since the dialog is created only from
		// the constructor.
		if (null != progressDialog) {
			progressDialog.dismiss();
		}
	}
}

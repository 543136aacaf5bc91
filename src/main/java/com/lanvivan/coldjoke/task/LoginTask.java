/*
 * Logs a user in on a background thread, stores the resulting session and profile through
 * UserManager, and reports LOGIN_SUCC or LOGIN_FAIL to a Handler. The caller passes a full login
 * URL; run() splits off its query part, POSTs it as a form body to the bare path, and reads
 * "is_login" from the JSON reply. The session id is taken from the client's cookie store whether
 * or not the login succeeded. The name, id and icon are saved only when is_login is "true". For
 * manual logins the constructor opens a progress dialog, which run() closes on every exit path.
 */
package com.lanvivan.coldjoke.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.lanvivan.base.BaseThread;
import com.lanvivan.base.manager.BaseNetworkManager;
import com.lanvivan.coldjoke.R;
import com.lanvivan.coldjoke.manager.UserManager;
import com.lanvivan.coldjoke.util.NetworkUtil;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 登陆线程
 */
public class LoginTask extends BaseThread {

	private String TAG = "LoginTask";
	private Context context;
	private Handler handler;
	private String loginUrl;
	private ProgressDialog progressDialog;
	/**
	 * Kept as a field because the cookie store must be read from the same client that executed the
	 * request.
	 */
	private DefaultHttpClient httpclient;
	/**
	 * Runs on the caller's thread. Showing a ProgressDialog needs a Looper thread, so a non-auto
	 * login must be constructed on the main thread.
	 */
	public LoginTask(Context context, Handler handler, String loginUrl,boolean isAutoLogin){
		this.loginUrl = loginUrl;
		this.context = context;
		this.handler = handler;
		if(!isAutoLogin){
			showProgressDialog();
		}
	}

	/**
	 * 检查当前用户是否已经登录
	 */
	public void run() {

		// 登录参数放在请求体里，不放在地址上
		String[] address = loginUrl.split("\\?", 2);
		HttpPost req = new HttpPost(address[0]);
		req.setHeader("Accept-Encoding", "gzip");
		httpclient = BaseNetworkManager.getInstance().createHttpClient(context);
		try {
			// With split limit 2, address[1] is everything after the first "?". For example,
			// "host/login?u=a&p=b" posts the body "u=a&p=b" to "host/login", and any later "?"
			// stays in the body.
			StringEntity form = new StringEntity(address[1], "UTF-8");
			form.setContentType("application/x-www-form-urlencoded");
			req.setEntity(form);
			HttpResponse res = httpclient.execute(req);
			if (res.getStatusLine().getStatusCode() == 200) {
				JSONObject jsonObject = null;
				//以gzip的方式
				Header contentEncoding = res.getFirstHeader("Content-Encoding");
				if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip") ) {
					jsonObject = NetworkUtil.getInstance().getJsonObjectByGzip(res.getEntity().getContent());
				}else{
					jsonObject =  NetworkUtil.getInstance().getJSONObject(res.getEntity().getContent());
				}
				if(jsonObject == null){
					Message msg = handler.obtainMessage(UserManager.LOGIN_FAIL);
					handler.sendMessage(msg);
					return;
				}
						String isLogin = jsonObject.getString("is_login");// 由true或者是false组成
						
						
						// Saved before is_login is checked, so even a failed login overwrites the
						// stored session id.
						CookieStore cookieStore = httpclient.getCookieStore();
						UserManager.getInstance().setSessionId(context, cookieStore);

						if (isLogin.equals("true")) {
							UserManager.getInstance().setUserName(context, jsonObject.getString("user_name").trim());
							UserManager.getInstance().setUserId(context, jsonObject.getString("user_id"));
							// Unlike comment icons, this path is always prefixed with the site
							// host, so the server value is taken as relative.
							UserManager.getInstance().setUserIcon(context, "http://jokesite.example"+jsonObject.getString("cover_url_100x100"));
							
							Message msg = handler.obtainMessage(UserManager.LOGIN_SUCC);
							handler.sendMessage(msg);
						} else {
							Message msg = handler.obtainMessage(UserManager.LOGIN_FAIL);
							handler.sendMessage(msg);
						}
			
			
			}
			else{ //服务器返回错误码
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
		}finally{
			// Also runs on the null-body return, so the dialog is dismissed however run() ends.
			// For auto logins no dialog exists, and this does nothing.
			closeProgressDialog();
		}

	}
	
	  private void showProgressDialog() {
	    	progressDialog = new ProgressDialog(context);
	    	progressDialog.setMessage(context.getResources().
	    		 getString(R.string.login_ing));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			// The listener is empty: cancelling the dialog only hides it, and the login thread
			// keeps running and still reports its result.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface arg0) {
					
				}
			});
			progressDialog.show();
	    }
	    
	    private void closeProgressDialog() {
	    	if(progressDialog != null) {
	    		progressDialog.dismiss();
	    	}
	    }
	  

}

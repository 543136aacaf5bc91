/*
 * Deletes one joke on its own thread by POSTing a form with the stored session cookie, then
 * reports the outcome to the Handler as a bare message code. The constructor builds the form once,
 * and run() sends it and decodes the JSON reply, gunzipping it when the response is gzip. The code
 * is 273 when "success" is "true" and 272 for any other success value. It is 258 for a non-200
 * status, an unreadable body or a caught exception. If the thread is interrupted after the request
 * returns, nothing is sent.
 */
package com.lanvivan.coldjoke.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lanvivan.base.manager.BaseNetworkManager;
import com.lanvivan.coldjoke.manager.UserManager;
import com.lanvivan.coldjoke.util.NetworkUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class JokeDeleteTask extends Thread  {
	
	private Context context;
	/**
	 * Fixed form fields: model_name is always "Joke", and model_id is added only for a non-null
	 * id.
	 */
	private ArrayList<NameValuePair> params;
	private Handler handler;
	
	public JokeDeleteTask(Handler handler , Context context, String id){
		this.handler = handler;
		this.context = context;
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("model_name","Joke"));
		if(id!=null){
			params.add(new BasicNameValuePair("model_id",id));
		}
	}

	@Override
	public void run() {
		super.run();
		Message msg = null;
		HttpPost httpRequest = new HttpPost("http://jokesite.example/jokeapi/delete");
		try {
			String sessionId = UserManager.getSessionId(context);
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			httpRequest.setHeader("Cookie", "webpy_session_id=" + sessionId);
			httpRequest.setHeader("Accept-Encoding", "gzip");
			HttpResponse httpResponse =  BaseNetworkManager.getInstance().createHttpClient(context).execute(httpRequest);
			// Returning here leaves msg null, so the finally block sends nothing.
			if(isInterrupted()) {  // 判断线程是否取消
				return;
			}
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
			
				JSONObject jsonObject = null;
				Header contentEncoding = httpResponse.getFirstHeader("Content-Encoding");
				if (contentEncoding != null  &&  contentEncoding.getValue().equalsIgnoreCase("gzip") ) {
					jsonObject = NetworkUtil.getInstance().getJsonObjectByGzip(httpResponse.getEntity().getContent());
				}else{
					jsonObject = NetworkUtil.getInstance().getJSONObject(httpResponse.getEntity().getContent());
				}
				if(jsonObject == null){
					msg = handler.obtainMessage(258);
				}else{
					// The flag is compared as text, so only the exact value "true" counts as
					// success; a reply without "success" throws JSONException and maps to 258.
					String isSuccess = jsonObject.getString("success");
					
					if(isSuccess.equals("true")){
						
						msg = handler.obtainMessage(273);

					}else{
			
						msg = handler.obtainMessage(272);

					}
				}
			}
			else{ //服务器返回错误码
				msg = handler.obtainMessage(258);

			}
		} catch (ClientProtocolException e) {
			msg = handler.obtainMessage(258);

		
		} catch (UnsupportedEncodingException e) {
			msg = handler.obtainMessage(258);

		}catch (IOException e) {
			msg = handler.obtainMessage(258);

		} catch (ParseException e) {
			msg = handler.obtainMessage(258);

		} catch (JSONException e) {
			msg = handler.obtainMessage(258);

		} finally{
			// 线程被取消时没有消息可发
			if (msg != null) {
				handler.sendMessage(msg);
			}
		}
	}
	
}

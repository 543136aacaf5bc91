/*
 * Posts form data supplied by the caller to a URL supplied by the caller on a background thread,
 * and reports the result as a Message to the given Handler. Each path in run that ends normally or
 * through a caught exception sends one message whose what is 273, 272, 274 or 258. Only 273
 * carries an object: a UserModel built from the author fields of the reply. The Handler decides
 * which thread processes the result.
 */
package com.lanvivan.coldjoke.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lanvivan.base.manager.BaseNetworkManager;
import com.lanvivan.base.util.LOG;
import com.lanvivan.coldjoke.manager.CookieManager;
import com.lanvivan.coldjoke.model.UserModel;
import com.lanvivan.coldjoke.util.NetworkUtil;

import java.io.IOException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class PostReplyTask extends Thread {

    private Context context;
    private String url;
    private List<NameValuePair> param;
    
    private Handler handler;
    
    /**
     * handler must not be null, because the paths in run send it their message.
     */
    public PostReplyTask(Context context, Handler handler, String url, List<NameValuePair> param) {
        this.context = context;
        this.url = url;
        this.param = param;
        this.handler = handler;
    }

    @Override
    public void run() {
        HttpPost httpPost = new HttpPost(url);
        Message msg;
		HttpParams httpParameters = new BasicHttpParams();
        try {
            String session = CookieManager.getInstance(context).getSessionId();
		     HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
	            // The form is encoded as UTF-8, so reply text outside ASCII reaches the server
	            // intact.
	            httpPost.setEntity(new UrlEncodedFormEntity(param,HTTP.UTF_8));
	          	httpPost.setHeader("Cookie","webpy_session_id=" + session);
            
            HttpResponse httpResponse = BaseNetworkManager.getInstance().createHttpClient(context).execute(httpPost);
            // Interruption is checked only after the request completes. The reply is then dropped
            // and 274 is sent instead.
            if (this.isInterrupted()) {
                LOG.i(this, "run", "cancelled");
                msg = handler.obtainMessage(274);
                handler.sendMessage(msg);
            } else if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            	Header header = httpResponse.getFirstHeader(HTTP.CONTENT_ENCODING);
            	JSONObject jsonObject = null;
            	if (header != null  && header.getValue().equalsIgnoreCase("gzip")) {
			           jsonObject = NetworkUtil.getInstance().getJsonObjectByGzip(httpResponse.getEntity().getContent());
            	} else {
                       jsonObject = NetworkUtil.getInstance().getJSONObject(httpResponse.getEntity().getContent());
            	}
				if(jsonObject == null){
					msg = handler.obtainMessage(258);
		            handler.sendMessage(msg);
				}else if (jsonObject.getString("success").equals("true")) {
					UserModel userInfo = new UserModel();
					userInfo.setUserIcon(jsonObject.getString("author_cover_url"));
					userInfo.setUserId(jsonObject.getString("author_user_id"));
					userInfo.setUserName(jsonObject.getString("author_user_name"));
					msg = handler.obtainMessage(273, userInfo);
					handler.sendMessage(msg);
                } else {
                	// A reply whose success field is anything other than the exact string true
                	// gives 272.
                	msg = handler.obtainMessage(272);
		            handler.sendMessage(msg);
                }
            } else {
                // Any non-200 status is reported as 258, the same code as a network error.
                LOG.i(context, "status", String.valueOf(httpResponse.getStatusLine().getStatusCode()));
            	msg = handler.obtainMessage(258);
	            handler.sendMessage(msg);
            }
        } catch (ClientProtocolException e) {
            LOG.e(e);
        	msg = handler.obtainMessage(258);
            handler.sendMessage(msg);
        } catch (IOException e) {
            LOG.e(e);
        	msg = handler.obtainMessage(258);
            handler.sendMessage(msg);
        } catch (JSONException e) {
            LOG.e(e);
        	msg = handler.obtainMessage(258);
            handler.sendMessage(msg);
        }
    }
}

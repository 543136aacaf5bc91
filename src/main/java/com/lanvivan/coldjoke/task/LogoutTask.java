/*
 * Tells the server on a plain background thread that the current session is logging out. run sends
 * a POST carrying the session cookie and then only logs the outcome: the parsed JSON reply, the
 * status code or the exception. Nothing is returned to the caller, and no local session state is
 * cleared here.
 */
package com.lanvivan.coldjoke.task;

import android.content.Context;

import com.lanvivan.base.manager.BaseNetworkManager;
import com.lanvivan.base.util.LOG;
import com.lanvivan.coldjoke.manager.CookieManager;
import com.lanvivan.coldjoke.util.NetworkUtil;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class LogoutTask extends Thread {

    private Context context;
    private String url;

    public LogoutTask(Context context) {
        this.context = context;
        // The action is fixed in the query string, and the POST has no body.
        url = "http://service.example/api/profile?action=logout";
    }

    @Override
    public void run() {
        HttpPost httpPost = new HttpPost(url);
        try {
            String cookie = CookieManager.getInstance(context).getSessionId();
            httpPost.setHeader("Cookie", "webpy_session_id=" + cookie);
            HttpResponse httpResponse = BaseNetworkManager.getInstance().createHttpClient(context).execute(httpPost);
            // Interruption is checked only after the blocking request returns, and in that case
            // the reply is discarded.
            if (this.isInterrupted()) {
                LOG.i(this, "run", "cancelled");
            } else if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            	Header header = httpResponse.getFirstHeader(HTTP.CONTENT_ENCODING);
            	JSONObject jsonObject = null;
            	if (header != null  && header.getValue().equalsIgnoreCase("gzip")) {
			           jsonObject = NetworkUtil.getInstance().getJsonObjectByGzip(httpResponse.getEntity().getContent());
            	} else {
                       jsonObject = NetworkUtil.getInstance().getJSONObject(httpResponse.getEntity().getContent());
            	}
            	// A null result means the body could not be parsed as JSON. It is only logged.
            	if(jsonObject == null){
                    LOG.i(context, "LogoutTask", "run error");
            	}else{
                    LOG.i(context, "LogoutTask", jsonObject.toString());
            	}
            } else {
                LOG.w(context, "status", String.valueOf(httpResponse.getStatusLine().getStatusCode()));
            }
        } catch (ClientProtocolException e) {
            LOG.e(e);
        } catch (IOException e) {
            LOG.e(e);
        } 
    }
}

/*
 * Sends the user's opinion on one joke to the server as a form POST in the background, and reports
 * the outcome by log or toast. The constructor takes the joke id from the given JokeInfo as a
 * string. doInBackground builds the form body, attaches the session cookie, reads the JSON reply
 * and folds every outcome into one integer code. onPostExecute switches on that code on the main
 * thread.
 */
package com.lanvivan.coldjoke.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lanvivan.base.manager.BaseNetworkManager;
import com.lanvivan.base.util.LOG;
import com.lanvivan.coldjoke.R;
import com.lanvivan.coldjoke.manager.CookieManager;
import com.lanvivan.coldjoke.model.JokeInfo;
import com.lanvivan.coldjoke.navigation.NavigationJudge;
import com.lanvivan.coldjoke.util.NetworkUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class JudgeJokeTask extends AsyncTask<Void, Integer, Integer> {
	
    private Context context;
    private String opinion;
    private NavigationJudge.DelegateJudge delegateJudge;

    private JokeInfo jokeInfo;
    private String jokeId;
    private List<NameValuePair> param;
    public JudgeJokeTask(Context context, JokeInfo jokeInfo, String opinion, NavigationJudge.DelegateJudge delegateJudge) {
    	this.delegateJudge = delegateJudge;
        this.context = context;
        this.opinion = opinion;
        this.jokeInfo = jokeInfo;
        // The id is converted once here so it can be used directly as a form value; for joke id 42
        // the field becomes Jokeid=42.
        this.jokeId = String.valueOf(jokeInfo.getJokeId());
    }

    @Override
    protected Integer doInBackground(Void... arg0) {
    	String url = "http://service.example/api/judge";
        HttpPost httpPost = new HttpPost(url);
        Integer result;

        try {
            String session = CookieManager.getInstance(context).getSessionId();
            
            /* add post data */
            param = new ArrayList<NameValuePair>();
    		// Three form fields are sent: action fixed to judge, the joke id under the key Jokeid,
    		// and the opinion string given to the constructor.
    		param.add(new BasicNameValuePair("action","judge"));
    		param.add(new BasicNameValuePair("Jokeid", jokeId));
    		param.add(new BasicNameValuePair("opinion", opinion));
    		// UTF-8 form encoding keeps non-ASCII opinion text intact. The entity constructor can
    		// throw UnsupportedEncodingException, which is handled below as 258.
    		httpPost.setEntity(new UrlEncodedFormEntity(param,HTTP.UTF_8));
    		httpPost.setHeader("Cookie", "webpy_session_id=" + session);
    		
            // A new client is created for each request from BaseNetworkManager. The call blocks
            // this background thread until the server replies or an exception is thrown.
            HttpResponse httpResponse = BaseNetworkManager.getInstance().createHttpClient(context).execute(httpPost);    
            // Cancellation is only noticed after the reply arrives. A cancelled task skips
            // onPostExecute, so 274 is never seen there.
            if (this.isCancelled()) {
                LOG.i(this, "run", "cancelled");
                return 274;
            }
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            	Header header = httpResponse.getFirstHeader(HTTP.CONTENT_ENCODING);
            	JSONObject jsonObject = null;
            	if (header != null  && header.getValue().equalsIgnoreCase("gzip")) {
			           jsonObject = NetworkUtil.getInstance().getJsonObjectByGzip(httpResponse.getEntity().getContent());
            	} else {
                       jsonObject = NetworkUtil.getInstance().getJSONObject(httpResponse.getEntity().getContent());
            	}
                // A body that NetworkUtil could not parse is treated like a connection error.
                if (jsonObject == null) {
                    return 258;
                }
                // Only the exact string true in success gives 273. Any other value gives 272, and
                // a missing field throws JSONException, which also gives 272.
                if (jsonObject.getString("success").equals("true")) {
                    return 273;
                }
                return 272;
            } else {
                LOG.w(context, "status", String.valueOf(httpResponse.getStatusLine().getStatusCode()));
                return 272;
            }
        } catch (ClientProtocolException e) {
            LOG.e(e);
            result = 258;
        } catch (UnsupportedEncodingException e) {
            LOG.e(e);
            result = 258;
        } catch (IOException e) {
            LOG.e(e);
            result = 258;
        } catch (ParseException e) {
            LOG.e(e);
            result = 272;
        } catch (JSONException e) {
            LOG.e(e);
            result = 272;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // No view is updated here. Every outcome is only logged, and 258 also shows a toast.
        switch (result) {
        case 273:
        	//通知success
        	LOG.i(context, "judge","success");
            break;
        case 272:
        	//通知fail
            LOG.i(context, "judge", "failed");
            break;
        case 258:
            Toast.makeText(context, R.string.err_connecting, Toast.LENGTH_LONG).show();
            LOG.i(context, "judge", "error net");
            break;
        default: break;
        }
    }
}

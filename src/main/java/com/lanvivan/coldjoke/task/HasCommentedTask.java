/*
 * Asks the server in the background whether the current session has already liked or disliked a
 * joke, then locks the opposite button on the main thread. The constructor builds the GET query
 * from the action and joke id. doInBackground sends the query with the session cookie, reads a
 * JSON body that may be gzipped, and reduces the outcome to one integer code. onPostExecute
 * switches on that code to update the given views or show an error toast.
 */
package com.lanvivan.coldjoke.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanvivan.base.manager.BaseNetworkManager;
import com.lanvivan.base.util.LOG;
import com.lanvivan.coldjoke.R;
import com.lanvivan.coldjoke.manager.CookieManager;
import com.lanvivan.coldjoke.util.NetworkUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class HasCommentedTask extends AsyncTask<Void, Integer, Integer> {
    /**
     * These are result codes for this task only. Because they are constant int fields, they can be
     * used as case labels in onPostExecute next to the numeric codes 258, 272 and 274 that are
     * returned elsewhere.
     */
    private final int SUCCESS = 0;
    private final int FALSE = 1;
    
    private Context context;
    private String action;
    private LinearLayout goodLinearLayout;
    private LinearLayout badLinearLayout;
    private ImageView goodImageView;
    private ImageView badImageView;
    
    private String url;

    public HasCommentedTask(Context context, String action, String jokeId, 
            ImageView imageViewGood, 
            ImageView imageViewBad,
            LinearLayout linearLayoutGood,
            LinearLayout linearLayoutBad
            ) {
        this.context = context;
        this.goodImageView = imageViewGood;
        this.badImageView = imageViewBad;
        this.goodLinearLayout = linearLayoutGood;
        this.badLinearLayout = linearLayoutBad;
        this.action = action;
        // The action and id go into the query unencoded, so for action isJokeLiked and id 42 the
        // query is action=isJokeLiked&joke_id=42. The action string also picks the branch taken in
        // onPostExecute.
        url = "http://service.example/api/profile?action=" + action + "&joke_id=" + jokeId;
    }

    @Override
    protected Integer doInBackground(Void... arg0) {
        HttpGet httpGet = new HttpGet(url);
        DefaultHttpClient httpClient = BaseNetworkManager.getInstance().createHttpClient(context);
        
        Integer result;
        try {
            String cookie = CookieManager.getInstance(context).getSessionId();
            // The session id from CookieManager is sent as the webpy_session_id cookie, so the
            // request is made on behalf of the current session.
            httpGet.setHeader("COOKIE", "webpy_session_id=" + cookie);

            HttpResponse httpResponse = httpClient.execute(httpGet);
            // Cancellation is checked only after the blocking request returns. A cancelled
            // AsyncTask goes to onCancelled instead of onPostExecute, so 274 never reaches the
            // switch below.
            if (this.isCancelled()) {
                LOG.i(this, "run", "cancelled");
                return 274;
            }
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                Header header = httpResponse.getFirstHeader(HTTP.CONTENT_ENCODING);
                JSONObject jsonObject = null;
                // The body is decompressed only when Content-Encoding equals gzip, ignoring case.
                // Any other encoding, or none, is read as plain JSON.
                if (header != null  && header.getValue().equalsIgnoreCase("gzip")) {
                    jsonObject = NetworkUtil.getInstance().getJsonObjectByGzip(httpResponse.getEntity().getContent());
                } else {
                    jsonObject = NetworkUtil.getInstance().getJSONObject(httpResponse.getEntity().getContent());
                }
                // A null from NetworkUtil means the body could not be turned into JSON, and it is
                // reported the same way as a network failure.
                if (jsonObject == null) {
                    return 258;
                }
                    LOG.i(context, "string rusult", jsonObject.toString());
                // exists is compared as a string, so only the exact text true counts as already
                // commented. A missing field throws JSONException, which gives 272.
                if (jsonObject.getString("exists").equals("true")) {
                    return SUCCESS;
                } else {
                    return FALSE;
                }
            } else {
                LOG.i(context, "comment status", String.valueOf(httpResponse.getStatusLine().getStatusCode()));
                return 272;
            }

        } catch (UnsupportedEncodingException e) {
            LOG.e(e);
            result = 258;
        } catch (IOException e) {
            LOG.e(e);
            result = 258;
        } catch (JSONException e) {
            LOG.e(e);
            result = 272;
        }
        
        return result;
    }
    
    @Override
    protected void onPostExecute(Integer result) {
        // This runs on the main thread, so the views passed to the constructor can be changed
        // here.
        switch (result) {
        case SUCCESS:
            
            // Any action other than isJokeLiked is handled as the dislike case.
            if (action.equals("isJokeLiked")) {
                goodImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.btn_good_3));
                // Both the layout and the image of the opposite button are made unclickable, so
                // the user cannot also vote the other way.
                badLinearLayout.setClickable(false);
                badImageView.setClickable(false);
            } else {
                badImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.btn_bad_3));
                goodImageView.setClickable(false);
                goodLinearLayout.setClickable(false);
            }
            break;
        case FALSE: break;
        // Only body read failures and network errors show a toast. 272, from a bad status or a
        // JSON error, is only logged.
        case 258:
            Toast.makeText(context, R.string.err_connecting, Toast.LENGTH_LONG).show();
            LOG.i(context, "has commented", "error net");
            break;
        case 272:
            LOG.i(context, "has commented", "fail");
            break;
        default: break;
        }
    }
}

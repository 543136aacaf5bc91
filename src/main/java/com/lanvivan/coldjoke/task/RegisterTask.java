/*
 * Sends a registration form to a server on a background thread and reports the result to a Handler
 * as a RegisterManager.REGISTER_SUCC or REGISTER_FAIL message. Creating the task shows a
 * cancellable progress dialog at once. run then encodes the parameters as UTF-8 form data, posts
 * them with the client from BaseNetworkManager, and reads the reply as JSON, unzipping it when the
 * Content-Encoding header says gzip. The finally block of run dismisses the dialog and is the one
 * place a message is sent, so a run sends at most one message.
 */
package com.lanvivan.coldjoke.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.Handler;
import android.os.Message;

import com.lanvivan.base.manager.BaseNetworkManager;
import com.lanvivan.base.util.LOG;
import com.lanvivan.coldjoke.R;
import com.lanvivan.coldjoke.manager.RegisterManager;
import com.lanvivan.coldjoke.util.NetworkUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterTask extends Thread {
    private Context context;
    private Handler handler;
    private ProgressDialog progressDialog;
    private String registerUrl;
    private List<NameValuePair> params;
    
    /**
     * The dialog is shown here, before the thread runs, so this is called where a dialog can be
     * shown; the request is only sent once start() is called.
     */
    public RegisterTask(Context context, Handler handler, String registerUrl, final List<NameValuePair> params) {
        this.context = context;
        this.handler = handler;
        this.registerUrl = registerUrl;
        this.params = params;
        showProgressDialog();
    }
    
    @Override
    public void run() {
        // This stays null on the cancelled path, so the finally block sends nothing; each handled
        // exit sets it before leaving the try.
        Message msg = null;
        HttpPost httpPost = new HttpPost(registerUrl);
        
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpClient httpClient = BaseNetworkManager
                    .getInstance().createHttpClient(context);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            
            // This is checked only after execute returns, so an interrupt does not stop the
            // request; it only drops a reply that comes back afterwards.
            if (this.isInterrupted()) {
                LOG.i(this, "run", "cancelled");
                return;
            }
            
            // Any status other than 200, including other 2xx codes, is a failure, and the body is
            // not read.
            if (httpResponse.getStatusLine().getStatusCode() != 200) {
                LOG.i(context, "run", "error net-->staus code =" + 
                        httpResponse.getStatusLine().getStatusCode());
                msg = handler.obtainMessage(RegisterManager.REGISTER_FAIL);
                return;
            }
            
            Header h = httpResponse.getFirstHeader("Content-Encoding");
            JSONObject jsonObject = null;
            if (h != null && h.getValue().equalsIgnoreCase("gzip")) {
                jsonObject = NetworkUtil.getInstance().getJsonObjectByGzip(httpResponse.getEntity()
                        .getContent());
            } else {
                jsonObject = NetworkUtil.getInstance().getJSONObject(httpResponse.getEntity()
                        .getContent());
            }
            
            if (jsonObject == null) {
                LOG.i(context, "run", "error-->jsonObject=null");
                msg = handler.obtainMessage(RegisterManager.REGISTER_FAIL);
                return;
            }
            
            // A missing "success" key makes getString throw, which falls into the JSONException
            // catch as a plain failure; the value is compared case-sensitively with true.
            String registerSucc = jsonObject.getString("success");
            if (registerSucc.equals("true")) {
                LOG.i(context, "run", "succ");
                // The return inside the try still runs the finally block, which dismisses the
                // dialog and sends this message.
                msg = handler.obtainMessage(RegisterManager.REGISTER_SUCC);
                return;
            } else {
                LOG.i(context, "run", "failed");
                // The server's error text is carried as msg.obj; if error_info is missing, the
                // JSONException catch sends a failure without it.
                String errorInfo = jsonObject.getString("error_info");
                msg = handler.obtainMessage(RegisterManager.REGISTER_FAIL, errorInfo);
                return;
            }
        } catch (ClientProtocolException e1) {
            LOG.e(e1);
            msg = handler.obtainMessage(RegisterManager.REGISTER_FAIL);
        } catch (UnsupportedEncodingException e) {
            LOG.e(e);
            msg = handler.obtainMessage(RegisterManager.REGISTER_FAIL);
        } catch (IOException e) {
            LOG.e(e);
            msg = handler.obtainMessage(RegisterManager.REGISTER_FAIL);
        } catch (JSONException e) {
            LOG.e(e);
            msg = handler.obtainMessage(RegisterManager.REGISTER_FAIL);
        } finally {
            closeProgressDialog();
            // no message is prepared when the task was cancelled
            if (msg != null) {
                handler.sendMessage(msg);
            }
        }
    }

    private void showProgressDialog() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getResources().getString(R.string.register_ing));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        // Cancelling the dialog is passed to RegisterManager. This thread only stops early if it has
        // been interrupted by the time execute returns.
        progressDialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                RegisterManager.getInstance().cancleRegisterTask();
            }
        });
        progressDialog.show();
    }
    
    private void closeProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}

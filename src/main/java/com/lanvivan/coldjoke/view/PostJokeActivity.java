/*
 * Lets the user publish a text joke. The publish button first goes through
 * LoginManager.checkLogin, then checks the text length and starts a PostTask. PostTask copies the
 * jokeContent field into form parameters in its constructor, shows a cancellable progress dialog,
 * POSTs the form with a webpy_session_id cookie taken from CookieManager, and reduces every
 * outcome to one status code. onPostExecute turns that code into a toast; on success it also
 * clears the editor and closes the activity.
 */
package com.lanvivan.coldjoke.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lanvivan.base.BaseActivity;
import com.lanvivan.base.manager.BaseNetworkManager;
import com.lanvivan.base.util.LOG;
import com.lanvivan.coldjoke.R;
import com.lanvivan.coldjoke.manager.CookieManager;
import com.lanvivan.coldjoke.manager.LoginManager;
import com.lanvivan.coldjoke.util.NetworkUtil;
import com.lanvivan.coldjoke.util.UrlUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PostJokeActivity extends BaseActivity {
	private ImageButton btnBack;
	private Button btnPublish;
	private String jokeContent;
	private EditText jokeEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.post_activity);
			setUpView();
			setUpListener();
		} catch (Exception e) {
			LOG.e(e);
		}
	}

	private void setUpView() {
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnPublish = (Button) findViewById(R.id.btn_publish_action);
		jokeEditText = (EditText) findViewById(R.id.joke_text);
	}

	private void setUpListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnPublish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginManager.getInstance().checkLogin(ctx,
						new LoginManager.CheckLoginCallback() {
							@Override
							public void checkLoginDone() {
								// Validation runs only after checkLogin reports done. The accepted
								// range is 10 to 2000 String.length units inclusive. For example,
								// a 9-character text hits the second toast and a 2001-character
								// text hits the third.
								String str = jokeEditText
										.getText().toString();
								int length = str.length();
								if (length == 0) {
									Toast.makeText(ctx,
											"一点都不好笑，来点内容嘛！",
											Toast.LENGTH_SHORT).show();
								} else if (length < 10) {
									Toast.makeText(ctx,
											"内容太少了，冷不起来嘛！",
											Toast.LENGTH_SHORT).show();
								} else if (length > 2000) {
									Toast.makeText(ctx,
											"内容太长了,看完就真的冷冻了！",
											Toast.LENGTH_SHORT).show();
								} else {
									// jokeContent must be set before the PostTask constructor
									// runs, because that constructor copies it into the content
									// parameter.
									jokeContent = str;
									new PostTask(PostJokeActivity.this).execute();
								}
							}
						});
			}
		});
	}

	public class PostTask extends AsyncTask<Void, Integer, Integer> {
		/**
		 * Private result codes that doInBackground returns and onPostExecute switches on; in this
		 * class they are only compared with each other.
		 */
		private static final int STATUS_ERR_NET = 258;
		private static final int STATUS_SUCC_POST = 273;
		private static final int STATUS_FAILURE_POST = 272;
		private static final int STATUS_CANCELLED = 274;

		private Context context;
		private ProgressDialog downPrg;
		private String url;
		/**
		 * Server error text, set only when the reply's success value is not true, and shown by the
		 * STATUS_FAILURE_POST branch.
		 */
		private String msg;
		private List<NameValuePair> param;

		public PostTask(Context context) {
			this.context = context;
			url = UrlUtil.getPostTextJokeUrl();
			param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("content", jokeContent));
			param.add(new BasicNameValuePair("type", "text"));
			param.add(new BasicNameValuePair("action", "post_joke"));
		}

		@Override
		protected void onPreExecute() {
			// show progress dialog
			downPrg = new ProgressDialog(context);
			downPrg.setMessage(context.getResources().getString(
					R.string.publish_posting));
			downPrg.setIndeterminate(true);
			downPrg.setCancelable(true);
			downPrg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// cancel(true) marks the task cancelled and may interrupt the worker thread.
					// AsyncTask then does not deliver the result to onPostExecute.
					cancel(true);
				}
			});
			downPrg.show();
		}

		@Override
		protected Integer doInBackground(Void... voids) {
			// Starts as a network error, so any path that sets nothing more specific reports
			// STATUS_ERR_NET.
			int result = STATUS_ERR_NET;
			HttpPost httpPost = new HttpPost(url);
			try {
				CookieManager cookieManager = CookieManager.getInstance(context);
				String session_id = cookieManager.getSessionId();
				httpPost.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));
				// The session id is attached by hand as a raw Cookie header named
				// webpy_session_id, next to the UTF-8 URL-encoded form body.
				httpPost.setHeader("Cookie", "webpy_session_id=" + session_id);
				HttpResponse httpResp = BaseNetworkManager.getInstance()
						.createHttpClient(context).execute(httpPost);
				// Cancellation is checked only after the blocking execute returns, so a cancelled
				// request may still have reached the server.
				if (isCancelled()) {
					LOG.i(this, "run", "cancelled");
					result = STATUS_CANCELLED;
				} else if (httpResp.getStatusLine().getStatusCode() == 200) {
					JSONObject jsonObject = null;
					Header contentEncoding = httpResp
							.getFirstHeader("Content-Encoding");
					// A Content-Encoding of gzip, matched case-insensitively, selects the gzip
					// reader. A missing or different encoding reads the body as plain JSON.
					if (contentEncoding != null
							&& contentEncoding.getValue().equalsIgnoreCase(
									"gzip")) {
						jsonObject = NetworkUtil.getInstance()
								.getJsonObjectByGzip(
										httpResp.getEntity().getContent());
					} else {
						jsonObject = NetworkUtil.getInstance().getJSONObject(
								httpResp.getEntity().getContent());
					}

					if (jsonObject != null) {
						LOG.d(ctx, "get String result", jsonObject.toString());
						// getString turns a JSON boolean true into the string true, so both forms
						// pass. A missing success or error_info key throws JSONException, which
						// ends as STATUS_ERR_NET.
						boolean isSuccess = jsonObject.getString("success")
								.equals("true");
						if (isSuccess) {
							result = STATUS_SUCC_POST;
						} else {
							result = STATUS_FAILURE_POST;
							msg = jsonObject.getString("error_info");
						}
					} else {
						// can't get the json result
						result = STATUS_ERR_NET;
					}
				} else {
					LOG.i(context, "status", String.valueOf(httpResp
							.getStatusLine().getStatusCode()));
					result = STATUS_ERR_NET;
				}
			} catch (ClientProtocolException e) {
				LOG.e(e);
				result = STATUS_ERR_NET;
			} catch (UnsupportedEncodingException e) {
				LOG.e(e);
				result = STATUS_ERR_NET;
			} catch (IOException e) {
				LOG.e(e);
				result = STATUS_ERR_NET;
			} catch (JSONException e) {
				LOG.e(e);
				result = STATUS_ERR_NET;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Dismissing first means the dialog is gone whichever branch runs.
			if (downPrg != null)
				downPrg.dismiss();
			switch (result) {
			case STATUS_ERR_NET:
				Toast.makeText(context, R.string.err_connecting,
						Toast.LENGTH_LONG).show();
				LOG.i(context, "post joke", "error net");

				break;
			case STATUS_SUCC_POST:
				Toast.makeText(context, R.string.publish_post_succ,
						Toast.LENGTH_SHORT).show();
				// On success the editor is cleared before finish closes the activity.
				jokeEditText.getText().clear();
				finish();
				LOG.i(context, "post joke", "succ");

				break;
			case STATUS_FAILURE_POST:
				Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
				LOG.i(context, "post joke", "fail");
				break;
			case STATUS_CANCELLED:
				break;
			}
		}
	}

}

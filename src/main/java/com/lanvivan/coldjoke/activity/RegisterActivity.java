/*
 * Registers a new account. The form is validated locally, the trimmed values are copied into a
 * UserModel, and a background task posts them with a fixed sex value to the register URL. The task
 * turns the JSON reply into an integer code that onPostExecute acts on. The UserModel made in
 * onCreate is shared: isRegisterNow fills it, and both the task constructor and the success branch
 * read it. On success the e-mail and user name are saved through UserManager and LoginActivity
 * replaces this screen; onDestroy cancels any running task and dismisses its dialog.
 */
package com.lanvivan.coldjoke.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvivan.base.BaseActivity;
import com.lanvivan.base.manager.BaseNetworkManager;
import com.lanvivan.coldjoke.R;
import com.lanvivan.coldjoke.manager.UserManager;
import com.lanvivan.coldjoke.model.UserModel;
import com.lanvivan.coldjoke.util.ActivityUtils;
import com.lanvivan.coldjoke.util.NetworkUtil;
import com.lanvivan.coldjoke.util.RegularUtil;
import com.lanvivan.coldjoke.util.ResUtil;
import com.lanvivan.coldjoke.util.UrlUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
	ImageView register_back_bt;// 返回登陆的按钮
	TextView register_finish_bt;// 完成注册的按钮
	private EditText registe_username_et;
	private EditText registe_email_et;
	private EditText registe_password_et;
	/**
	 * Running task, or null; set by the finish button, cleared by the dialog's cancel listener and
	 * at the end of onPostExecute, and cancelled in onDestroy.
	 */
	private RegisterTask registerTask = null;
	private ProgressDialog progressDialog;
	/**
	 * Filled only when isRegisterNow returns true; the task constructor reads it, so a task may be
	 * created only after a passing check.
	 */
	private UserModel user;
	private ImageView left_selected;
	private ImageView right_selected;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registe);
		user = new UserModel();
		initView();
		setListener();

	}

	/**
	 * Binds the views; it must run after setContentView and before setListener, which dereferences
	 * these fields.
	 */
	public void initView() {
		register_back_bt = (ImageView) findViewById(R.id.register_back_bt);
		register_finish_bt = (TextView) findViewById(R.id.register_next_bt);
		registe_username_et = (EditText) findViewById(R.id.registe_username_et);
		registe_email_et = (EditText) findViewById(R.id.registe_email_et);
		registe_password_et = (EditText) findViewById(R.id.registe_password_et);
		left_selected = (ImageView) findViewById(R.id.left_selected);
		right_selected=(ImageView) findViewById(R.id.right_selected);
		register_back_bt.setLongClickable(true);
		register_finish_bt.setLongClickable(true);
	}

	public void setListener() {
		register_back_bt.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Pressed background appears on ACTION_DOWN and is removed on ACTION_UP or
						// ACTION_CANCEL, so an interrupted gesture leaves no highlight.
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							left_selected.setBackgroundDrawable(ResUtil
									.getDrawable(RegisterActivity.this,
											R.attr.title_left_background));

						}
						if (event.getAction() == MotionEvent.ACTION_UP) {
							left_selected.setBackgroundResource(0);
						}
						if (event.getAction() == MotionEvent.ACTION_CANCEL) {
							left_selected.setBackgroundResource(0);
						}
						// Returning false leaves the event unconsumed, so the click listener below
						// still fires.
						return false;
					}
				});
		register_finish_bt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					right_selected.setBackgroundDrawable(ResUtil
							.getDrawable(RegisterActivity.this,
									R.attr.title_right_background));

				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					right_selected.setBackgroundResource(0);
				}
				if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					right_selected.setBackgroundResource(0);
				}
				return false;
			}
		});

		register_back_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityUtils.hideInput(RegisterActivity.this,
						registe_username_et);
				ActivityUtils.finishActivity(RegisterActivity.this);

			}
		});
		register_finish_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The keyboard is hidden only when validation passes, so after a failed check it
				// stays open for correction.
				Boolean isRegister = isRegisterNow();
				if (isRegister) {
					ActivityUtils.hideInput(RegisterActivity.this,
							registe_username_et);
					registerTask = new RegisterTask();
					registerTask.execute();
				}

			}
		});
	}

	/**
	 * 注册的基本逻辑验证
	 */
	private boolean isRegisterNow() {
		// Checks run in the order e-mail, password, user name, and stop at the first failure with
		// its own toast; only an invalid password is cleared from its field.
		boolean isRegister = false;
		if (!RegularUtil.checkEmailAdress(registe_email_et.getText()
				.toString())) {
			Toast.makeText(RegisterActivity.this, R.string.register_no_email,
					Toast.LENGTH_LONG).show();
			isRegister =false;
		} else {
			if (!RegularUtil.checkPwd(registe_password_et.getText().toString())) {
				// 如果密码格式不合法的话把密码清空
				registe_password_et.getText().clear();
				Toast.makeText(RegisterActivity.this, R.string.register_no_pwd,
						Toast.LENGTH_LONG).show();
				isRegister =false;
			} else {
				if (!RegularUtil.checkUserName(registe_username_et.getText()
						.toString())) {
					Toast.makeText(RegisterActivity.this,
							R.string.register_no_name, Toast.LENGTH_LONG)
							.show();
					isRegister =false;
				} else {
					// Checks use the raw text but the stored values are trimmed, so a name with
					// trailing spaces passes the check on its full text and is sent without them.
					user.setUserName(registe_username_et.getText().toString()
							.trim());
					user.setEmail(registe_email_et.getText().toString().trim());
					user.setPassword(registe_password_et.getText().toString()
							.trim());
					isRegister = true;
				}
			}

		}
		return isRegister;
	}

	@Override
	protected void onDestroy() {
		// The screen is going (e.g. turned): its dialog goes with it and the task's result has no
		// screen left to show on.
		if (registerTask != null) {
			registerTask.cancel(true);
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * 用于注册的task
	 * 
	 */
	private class RegisterTask extends AsyncTask<Void, Integer, Integer> {
		private String msg = null;
		private List<NameValuePair> params = new ArrayList<NameValuePair>();

		/**
		 * Values are read from the user model when the task is built, so they reflect the form at
		 * the moment finish was tapped; sex is always sent as one fixed value.
		 */
		public RegisterTask() {
			params.add(new BasicNameValuePair("username", user.getUserName()));
			params.add(new BasicNameValuePair("email", user.getEmail()));
			params.add(new BasicNameValuePair("password", user.getPassword()));
			params.add(new BasicNameValuePair("sex", "保密"));
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(RegisterActivity.this);
			progressDialog.setMessage(getResources().getString(
					R.string.register_ing));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			// Cancelling the dialog cancels the task with interruption and drops the reference, so
			// a new tap can start a fresh task.
			progressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface arg0) {
							registerTask.cancel(true);
							registerTask = null;
						}
					});
			progressDialog.show();
		}

		@Override
		protected Integer doInBackground(Void... param) {
			Integer result = null;
			// No session cookie or Accept-Encoding header is sent here; the reply is still decoded
			// according to its Content-Encoding header.
			HttpPost httpPost = new HttpPost(UrlUtil.getRegisterUrl());
			try {
				UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(
						params, "UTF-8");
				httpPost.setEntity(p_entity);

				HttpClient httpClient = BaseNetworkManager.getInstance()
						.createHttpClient(RegisterActivity.this);
				HttpResponse response = httpClient.execute(httpPost);
				// Checked only after execute returns; if the task was cancelled while the request
				// ran, the reply is not parsed.
				if (isCancelled()) {
					// 已取消
					return 274;
				}
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					Header content_encoding = response
							.getFirstHeader("Content-Encoding");
					JSONObject jsonObject = null;
					if (content_encoding != null
							&& content_encoding.getValue().equalsIgnoreCase(
									"gzip")) {
						jsonObject = NetworkUtil.getInstance()
								.getJsonObjectByGzip(
										response.getEntity().getContent());
					} else {
						jsonObject = NetworkUtil.getInstance().getJSONObject(
								response.getEntity().getContent());
					}
					// A null from NetworkUtil gets code 258, the same as a non-200 status;
					// onPostExecute shows both as a connection error.
					if (jsonObject == null) {
						// 网络错误
						result = 258;
					} else {
						// success is compared as the string "true"; on failure the text comes from
						// error_info, and a missing key throws JSONException, which becomes 258.
						boolean isSuccess = jsonObject.getString("success")
								.equals("true");
						if (isSuccess) {
							// 成功
							result = 273;
						} else {
							msg = jsonObject.getString("error_info");
							// 失败
							result = 272;
						}
					}
				} else {
					result = 258;
				}
			} catch (ClientProtocolException e) {
				// Protocol, encoding, I/O and JSON failures all map to the same connection-error
				// code 258.
				result = 258;
			} catch (UnsupportedEncodingException e) {
				result = 258;
			} catch (IOException e) {
				result = 258;
			} catch (JSONException e) {
				result = 258;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// 258 shows the connection-error toast, 273 completes registration, 272 shows the
			// server's error_info text, and 274 gives no feedback.
			switch (result) {
			case 258:
				Toast.makeText(RegisterActivity.this, R.string.err_connecting,
						Toast.LENGTH_LONG).show();
				break;
			case 273:
				Toast.makeText(RegisterActivity.this,
						R.string.register_success, Toast.LENGTH_SHORT).show();
				// Only the e-mail and user name are stored locally, not the password;
				// LoginActivity then opens with a fade and this screen finishes.
				UserManager.getInstance().setUserEmail(
						getApplicationContext(), user.getEmail());
				UserManager.getInstance().setUserName(getApplicationContext(),
						user.getUserName());
				startActivity(new Intent(RegisterActivity.this,
						LoginActivity.class));
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
				finish();
				break;
			case 272:
				// When the server rejects the form, the password field is cleared, so it must be
				// typed again before the next attempt.
				registe_password_et.getText().clear();
				Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_SHORT)
						.show();
				break;
			case 274:
				break;
			}
			// Clearing the reference keeps onDestroy from cancelling a finished task and lets a
			// later tap start a new one.
			registerTask = null;
		}
	}

}

/*
 * Lets a signed-in user change their password. The three form fields are checked locally, then a
 * background task posts the old and new password to the profile URL, sending the stored session id
 * as a cookie. The task turns the JSON reply into one of four integer codes, and onPostExecute
 * acts on that code. modifyPasswordNow must run first: it stores the trimmed passwords in fields
 * that the task constructor and the success branch both read. On success the new password is saved
 * through UserManager and MainActivity replaces this screen; the touch listeners only toggle a
 * pressed background on the two title images.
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
import com.lanvivan.base.util.Logger;
import com.lanvivan.coldjoke.R;
import com.lanvivan.coldjoke.manager.UserManager;
import com.lanvivan.coldjoke.util.ActivityUtils;
import com.lanvivan.coldjoke.util.NetworkUtil;
import com.lanvivan.coldjoke.util.RegularUtil;
import com.lanvivan.coldjoke.util.ResUtil;
import com.lanvivan.coldjoke.util.UrlUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ModifyUserInfActivity extends BaseActivity {
	private String TAG = "ModifyUserInfActivity";
	private ProgressDialog progressDialog;

	/**
	 * Running task, or null when none; set when the finish button starts one, cleared by the
	 * dialog's cancel listener and again at the end of onPostExecute.
	 */
	private ReSetUserInfTask reSetUserInfTask;
	private ImageView left_selected;
	private EditText modify_new_password_et;
	private EditText modify_old_password_et;
	private EditText modify_second_new_password_et;
	ImageView register_back_bt;
	TextView register_finish_bt;

	/**
	 * Both passwords are set only after every check in modifyPasswordNow passes; newPassword is
	 * read again in onPostExecute to save the accepted password locally.
	 */
	private String newPassword;
	private String oldPassword;
	private ImageView right_selected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_user_inf);
		initView();
		setListener();
	}

	/**
	 * Binds the views; it must run after setContentView and before setListener, which dereferences
	 * these fields. The finish button is looked up under the register_next_bt id.
	 */
	public void initView() {
		register_back_bt = (ImageView) findViewById(R.id.register_back_bt);
		register_finish_bt = (TextView) findViewById(R.id.register_next_bt);
		modify_new_password_et = (EditText) findViewById(R.id.modify_new_password_et);
		modify_old_password_et = (EditText) findViewById(R.id.modify_old_password_et);
		modify_second_new_password_et = (EditText) findViewById(R.id.modify_second_new_password_et);
		left_selected = (ImageView) findViewById(R.id.left_selected);
		right_selected = (ImageView) findViewById(R.id.right_selected);
		register_back_bt.setLongClickable(true);
		register_finish_bt.setLongClickable(true);

	}

	public void setListener() {
		register_back_bt.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Shows the pressed background on ACTION_DOWN and clears it on ACTION_UP or
				// ACTION_CANCEL, so an interrupted gesture does not leave the button highlighted.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					left_selected.setBackgroundDrawable(ResUtil.getDrawable(ModifyUserInfActivity.this,
							R.attr.title_left_background));

				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					left_selected.setBackgroundResource(0);
				}
				if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					left_selected.setBackgroundResource(0);
				}
				// Returning false leaves the event unconsumed, so the view's own touch handling
				// still runs and the click listener set below still fires.
				return false;
			}
		});
		register_finish_bt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					right_selected.setBackgroundDrawable(ResUtil.getDrawable(ModifyUserInfActivity.this,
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
				ActivityUtils.hideInput(ModifyUserInfActivity.this, modify_second_new_password_et);
				ActivityUtils.finishActivity(ModifyUserInfActivity.this);

			}
		});
		register_finish_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityUtils.hideInput(ModifyUserInfActivity.this, modify_second_new_password_et);
				// Each validation failure shows its own toast, so a false result just stops here;
				// on true the task gets the values that were just stored in the fields.
				boolean isChanged = modifyPasswordNow();
				if (isChanged) {
					reSetUserInfTask = new ReSetUserInfTask(newPassword, oldPassword);
					reSetUserInfTask.execute();
				}

			}
		});
	}

	/**
	 * 修改密码的基本逻辑验证
	 */
	private boolean modifyPasswordNow() {
		// Fields are checked in the order old, new, repeat; the first one failing
		// RegularUtil.checkPwd is emptied, the same toast is shown, and later fields are not
		// checked.
		if (!RegularUtil.checkPwd(modify_old_password_et.getText().toString())) {
			modify_old_password_et.getText().clear();
			Toast.makeText(this, R.string.register_no_pwd, Toast.LENGTH_LONG).show();
			return false;
		}
		if (!RegularUtil.checkPwd(modify_new_password_et.getText().toString())) {
			modify_new_password_et.getText().clear();
			Toast.makeText(this, R.string.register_no_pwd, Toast.LENGTH_LONG).show();
			return false;
		}
		if (!RegularUtil.checkPwd(modify_second_new_password_et.getText().toString())) {
			modify_second_new_password_et.getText().clear();
			Toast.makeText(this, R.string.register_no_pwd, Toast.LENGTH_LONG).show();
			return false;
		}
		// Both values are trimmed before comparing, so "abc " and "abc" count as equal; neither
		// field is cleared on a mismatch.
		if (!(modify_second_new_password_et.getText().toString().trim()
				.equals(modify_new_password_et.getText().toString().trim()))) {
			Toast.makeText(this, "新密码两次输入不一致", Toast.LENGTH_LONG).show();
			return false;
		}

		oldPassword = modify_old_password_et.getText().toString().trim();
		// The repeat field is stored as the new password; after the check above it equals the
		// trimmed new field.
		newPassword = modify_second_new_password_et.getText().toString().trim();
		return true;
	}

	/**
	 * 用于更新用户信息
	 * 
	 */
	private class ReSetUserInfTask extends AsyncTask<Void, Integer, Integer> {
		/**
		 * Filled from the reply's msg key when the server reports failure, and shown as the toast
		 * for code 272.
		 */
		private String msg = null;
		private List<NameValuePair> params = new ArrayList<NameValuePair>();

		/**
		 * Arguments come new first, then old, matching the call in the finish button's listener;
		 * the form body also carries a fixed action value.
		 */
		public ReSetUserInfTask(String new_password, String old_password) {
			params.add(new BasicNameValuePair("action", "updateInfo"));
			params.add(new BasicNameValuePair("old_password", old_password));
			params.add(new BasicNameValuePair("new_password", new_password));
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(ModifyUserInfActivity.this);
			progressDialog.setMessage("提交信息中，请稍后");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			// Cancelling the dialog cancels the task with interruption and drops the reference, so
			// the next tap on finish builds a fresh task.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					reSetUserInfTask.cancel(true);
					reSetUserInfTask = null;
				}
			});
			progressDialog.show();
		}

		@Override
		protected Integer doInBackground(Void... param) {
			Integer result = null;
			HttpPost httpPost = new HttpPost(UrlUtil.getProfileUrl());
			try {
				// The session id is sent as the webpy_session_id cookie. Gzip is offered, so the
				// reply is decoded below according to its Content-Encoding header.
				String sessionid = UserManager.getSessionId(getApplicationContext());
				httpPost.setHeader("Cookie", "webpy_session_id=" + sessionid);
				httpPost.setHeader("Accept-Encoding", "gzip");
				UrlEncodedFormEntity p_entity;

				p_entity = new UrlEncodedFormEntity(params, "UTF-8");
				httpPost.setEntity(p_entity);
				HttpClient httpClient = BaseNetworkManager.getInstance().createHttpClient(ModifyUserInfActivity.this);
				HttpResponse response = httpClient.execute(httpPost);
				// Checked only after execute returns; if the dialog was cancelled while the
				// request ran, the reply is not parsed.
				if (isCancelled()) {
					// 已取消
					return 274;
				}
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					Header content_encoding = response.getFirstHeader("Content-Encoding");
					JSONObject jsonObject = null;
					if (content_encoding != null && content_encoding.getValue().equalsIgnoreCase("gzip")) {
						jsonObject = NetworkUtil.getInstance().getJsonObjectByGzip(response.getEntity().getContent());
					} else {
						jsonObject = NetworkUtil.getInstance().getJSONObject(response.getEntity().getContent());
					}
					// A null from NetworkUtil gets code 258, the same as a non-200 status or an
					// exception; onPostExecute shows all three as a connection error.
					if (jsonObject == null) {
						// 网络错误
						result = 258;
					} else {
						// success is compared as the string "true"; a missing key throws
						// JSONException, which the catch below turns into 258.
						boolean isSuccess = jsonObject.getString("success").equals("true");
						if (isSuccess) {
							// 成功
							result = 273;
						} else {
							msg = jsonObject.getString("msg");
							Logger.i(TAG, "msg" + msg);
							// 失败
							result = 272;
						}
					}
				} else {
					result = 258;
				}
			} catch (Exception e) {
				// Every exception ends as 258, including parse errors and interruption from
				// cancel(true).
				result = 258;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// 258 shows the connection-error toast, 273 completes the change, 272 shows the
			// server's msg, and 274 gives no feedback.
			switch (result) {
			case 258:
				Toast.makeText(ModifyUserInfActivity.this, R.string.err_connecting, Toast.LENGTH_LONG).show();
				break;
			case 273:
				Toast.makeText(ModifyUserInfActivity.this, "成功修改密码", Toast.LENGTH_SHORT).show();
				// The new password is stored locally only after the server accepted it; then
				// MainActivity opens with a fade and this screen finishes.
				UserManager.getInstance().setUserPassword(getApplicationContext(), newPassword);
				startActivity(new Intent(ModifyUserInfActivity.this, MainActivity.class));
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				finish();
				break;
			case 272:
				Toast.makeText(ModifyUserInfActivity.this, msg, Toast.LENGTH_SHORT).show();
				break;
			case 274:
				break;
			}
			// Clearing the reference lets a later tap on finish start a new task.
			reSetUserInfTask = null;
		}
	}
}

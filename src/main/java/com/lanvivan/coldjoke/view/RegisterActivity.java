/*
 * Runs a two-step sign-up form on one layout, tracked by the state field. The first step checks
 * email, password and the repeated password. The second asks for a user name, then submits all
 * three values through RegisterManager.registerTask. The main button always calls registerNext and
 * the back button calls registerPre; both branch on state. Going back to the first step goes
 * through DelegateRegister to RealRegister.initFirstView. On success the login screen is started
 * and this one closes.
 */
package com.lanvivan.coldjoke.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanvivan.base.BaseActivity;
import com.lanvivan.base.util.LOG;
import com.lanvivan.coldjoke.R;
import com.lanvivan.coldjoke.activity.LoginActivity;
import com.lanvivan.coldjoke.manager.RegisterManager;
import com.lanvivan.coldjoke.util.RegularUtil;
import com.lanvivan.coldjoke.util.UrlUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RegisterActivity extends BaseActivity {
	private final int firstViewState = 0;
	private final int secondViewState = 1;

	private DelegateRegister delegateRegister;
	private String email;
	private String pwd;
	private String userName;
	private int state;// firstViewState or secondViewState

	private Button button;
	private ImageButton backBtn;
	private EditText emailEditText;
	private EditText userNameEditText;
	private EditText pwdEditText;
	private EditText pwdAgainEditText;
	private LinearLayout firstView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.register_activity);
			setUpView();
			initData();
			setUpListener();
		} catch (Exception e) {
			LOG.e(e);
		}
	}

	private void setUpView() {
		button = (Button) findViewById(R.id.register_action);
		backBtn = (ImageButton) findViewById(R.id.btn_back);
		emailEditText = (EditText) findViewById(R.id.input_email);
		userNameEditText = (EditText) findViewById(R.id.input_name);
		pwdEditText = (EditText) findViewById(R.id.input_pwd);
		pwdAgainEditText = (EditText) findViewById(R.id.input_pwd_again);
		firstView = (LinearLayout) findViewById(R.id.input_pwd_layout);
	}

	private void initData() {
		delegateRegister = new DelegateRegister();
		state = firstViewState;
	}

	private void setUpListener() {
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				registerNext();

			}
		});

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				registerPre();
			}
		});
	}

	private void registerPre() {
		// In the second step, back returns to the first step instead of leaving. The saved email
		// and pwd stay in their fields until the next advance overwrites them.
		if (state == firstViewState) {
			finish();
		} else if (state == secondViewState) {
			delegateRegister.initFirstView();
		}
	}

	private void registerNext() {
		switch (state) {
		case firstViewState:
			// 邮箱地址填写是否正确
			if (!RegularUtil.checkEmailAdress(emailEditText.getText()
					.toString())) {
				Toast.makeText(ctx, R.string.register_no_email,
						Toast.LENGTH_LONG).show();
				return;
			}
			// 密码格式判断
			if (!RegularUtil.checkPwd(pwdEditText.getText().toString())) {
				pwdEditText.getText().clear();
				Toast.makeText(ctx, R.string.register_no_pwd,
						Toast.LENGTH_LONG).show();
				return;
			}
			// 两次密码是否一致
			if (!pwdEditText.getText().toString()
					.equals(pwdAgainEditText.getText().toString())) {
				// A mismatch clears both password fields so the pair is retyped together. The
				// email field is kept.
				pwdEditText.getText().clear();
				pwdAgainEditText.getText().clear();
				Toast.makeText(ctx, R.string.register_pwd_different,
						Toast.LENGTH_LONG).show();
				return;
			}
			// The step advances only after all three checks pass. Email and password are copied
			// into fields before the inputs are cleared, because clearing first would lose them.
			state = secondViewState;
			// 保存第一页添加的数据
			email = emailEditText.getText().toString();
			emailEditText.getText().clear();
			pwd = pwdEditText.getText().toString();
			pwdEditText.getText().clear();
			pwdAgainEditText.getText().clear();

			// Update UI
			firstView.setVisibility(View.GONE);
			userNameEditText.setVisibility(View.VISIBLE);
			button.setText(R.string.register_now);
			break;

		case secondViewState:
			// 用户昵称合法性判断
			if (!RegularUtil.checkUserName(userNameEditText.getText()
					.toString())) {
				Toast.makeText(ctx, R.string.register_no_name,
						Toast.LENGTH_LONG).show();
				return;
			}
			state = secondViewState;
			userName = userNameEditText.getText().toString();

			// Post注册任务
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			// The values go out as form parameters; sex is always the same fixed string.
			param.add(new BasicNameValuePair("username", userName));
			param.add(new BasicNameValuePair("email", email));
			param.add(new BasicNameValuePair("password", pwd));
			param.add(new BasicNameValuePair("sex", "保密"));
			RegisterManager.getInstance().registerTask(ctx,
					UrlUtil.getRegisterUrl(), param, new RegisterManager.RegisterCallback() {

						@Override
						public void registerDone(Message msg) {
							switch (msg.what) {
							case RegisterManager.REGISTER_SUCC:
								Toast.makeText(ctx, R.string.register_success,
										Toast.LENGTH_SHORT).show();
								startActivity(new Intent(ctx,
										LoginActivity.class));
								finish();
								break;

							case RegisterManager.REGISTER_FAIL:
								// msg.obj carries server error text when present, and a message
								// sends the user back to the first step. A null obj is reported as
								// a connection error and leaves the user on the name step for a
								// retry.
								LOG.i(ctx, "test", (String) msg.obj);
								if (msg.obj != null) {
									Toast.makeText(ctx, (String) msg.obj,
											Toast.LENGTH_SHORT).show();
									delegateRegister.initFirstView();
								} else {
									Toast.makeText(ctx,
											R.string.err_connecting,
											Toast.LENGTH_SHORT).show();
								}
								break;
							}
						}
					});
			break;
		}
	}

	/**
	 * Holds one RealRegister created in its constructor and forwards initFirstView to it.
	 */
	public class DelegateRegister {
		private RealRegister realRegister;

		public DelegateRegister() {
			if (realRegister == null) {
				realRegister = new RealRegister();
			}
		}

		public void initFirstView() {
			realRegister.initFirstView();
		}
	}

	public class RealRegister {
		/**
		 * Restores the first step: resets state, clears and hides the name field, shows the email
		 * and password group and restores the button text. The email and password inputs were
		 * already cleared when leaving that step.
		 */
		public void initFirstView() {
			state = firstViewState;
			userNameEditText.getText().clear();
			firstView.setVisibility(View.VISIBLE);
			userNameEditText.setVisibility(View.GONE);
			button.setText(R.string.register_next);
		}

	}

}

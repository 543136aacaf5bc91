/*
 * Collects an email and password, validates them with RegularUtil, stores them through UserManager
 * and hands a login URL to LoginManager.loginTask. initData pre-fills the email field from the
 * USER_EMAIL preference, so setUpView must run before it. The result callback closes the screen on
 * LOGIN_SUCC or clears the password field on LOGIN_FAIL. Any other result state is ignored. Setup
 * exceptions are only printed.
 */
package com.lanvivan.coldjoke.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lanvivan.base.BaseActivity;
import com.lanvivan.base.manager.BasePrefManager;
import com.lanvivan.coldjoke.R;
import com.lanvivan.coldjoke.manager.LoginManager;
import com.lanvivan.coldjoke.manager.UserManager;
import com.lanvivan.coldjoke.util.RegularUtil;
import com.lanvivan.coldjoke.util.UrlUtil;

public class LoginActivity extends BaseActivity {
	private EditText emailText;
	private EditText pwdText;
	private Button loginButton;
	private ImageButton backBtn;
	private String email;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.login_activity);
			setUpView();
			initData();
			setUpListener();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setUpView() {
		emailText = (EditText) findViewById(R.id.input_email);
		pwdText = (EditText) findViewById(R.id.input_pwd);
		loginButton = (Button) findViewById(R.id.login_action);
		backBtn = (ImageButton) findViewById(R.id.btn_back);
	}
	
	private void initData() {
		// With no stored email the default is null, and setText(null) leaves the field empty on a
		// first launch.
		email = BasePrefManager.getInstance().getStringFromPrefs(ctx, "USER_EMAIL", null);
		emailText.setText(email);
	}
	
	private void setUpListener() {
		loginButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 邮箱地址格式检查
				if (!RegularUtil.checkEmailAdress(emailText.getText()
						.toString())) {
					Toast.makeText(ctx, R.string.login_no_email,
							Toast.LENGTH_LONG).show();
					return;
				}
				// 密码格式检查
				if (!RegularUtil.checkPwd(pwdText.getText().toString())) {
					Toast.makeText(ctx, R.string.login_no_pwd,
							Toast.LENGTH_LONG).show();
					return;
				}
				// 登录
				email = emailText.getText().toString();
				password = pwdText.getText().toString();
				// 保存用户的登录信息
				UserManager.getInstance().setUserEmail(ctx, email);
				UserManager.getInstance().setUserPassword(ctx, password);
				// 发起登陆任务
				LoginManager.getInstance().loginTask(ctx,
						UrlUtil.getLoginUrl(email, password, "on"),
						new LoginManager.LoginCallback() {

							@Override
							public void loginDone(int resultState) {
								// The switch runs inside the callback that LoginManager invokes.
								// Any state other than LOGIN_SUCC or LOGIN_FAIL falls to default
								// and leaves the form untouched.
								switch (resultState) {
								case LoginManager.LOGIN_SUCC:
									Toast.makeText(ctx, R.string.login_success,
											Toast.LENGTH_SHORT).show();
									finish();
									break;

								case LoginManager.LOGIN_FAIL:
									Toast.makeText(ctx, R.string.login_failed,
											Toast.LENGTH_SHORT).show();
									// Only the password is cleared on failure, so the user can
									// retype it without re-entering the email.
									pwdText.getText().clear();
									break;
								default:
									break;
								}
							}
						}, false);
			}
		});
		
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}

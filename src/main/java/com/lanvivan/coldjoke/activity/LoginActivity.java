/*
 * Runs the login screen, which offers email-and-password login plus QQ and Sina Weibo sign-in
 * through their SDKs. The email path checks the two fields, stores the email and passes a login
 * URL to UserManager.loginTask, which reports back to loginHandler. Each third-party path creates
 * a fresh userModel and starts SDK authorization. The token callback fills the token, uid and
 * site, then requests the profile. The profile callback adds the name and icon and posts to
 * handler, which sends the model through UserManager.oauth_LoginTask to the same loginHandler.
 * onActivityResult must forward results to the SDK objects so their callbacks can fire.
 */
package com.lanvivan.coldjoke.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvivan.base.BaseActivity;
import com.lanvivan.base.manager.BasePrefManager;
import com.lanvivan.base.util.Logger;
import com.lanvivan.coldjoke.R;
import com.lanvivan.coldjoke.manager.TencentManager;
import com.lanvivan.coldjoke.manager.UserManager;
import com.lanvivan.coldjoke.model.OauthUserModel;
import com.lanvivan.coldjoke.util.ActivityUtils;
import com.lanvivan.coldjoke.util.RegularUtil;
import com.lanvivan.coldjoke.util.ResUtil;
import com.lanvivan.coldjoke.util.UrlUtil;
import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * @describe 登陆界面：邮箱+密码登陆，QQ、新浪登陆
 */
public class LoginActivity extends BaseActivity{
	/**
	 * left_selected and right_selected are highlight images behind the back and register buttons,
	 * shown only while those buttons are pressed.
	 */
	private ImageView login_back_bt,left_selected,right_selected;

	private TextView login_register_bt,forget_password_tv;
	private EditText login_email_et,login_password_et;
	private Button activity_login_bt,qq_login_ll,sina_login_ll;//登陆按钮
	/**
	 * Trimmed values captured when the login button passes validation; loginHandler saves these on
	 * success, so they must be set before loginTask is called.
	 */
	private String email,password;
	private String TAG="LoginActivity";

	/**
	 * Stays null until the QQ button is tapped, which lets onActivityResult skip the QQ SDK when
	 * it was never started.
	 */
	private Tencent mTencent;//qq登陆主类
	/**
	 * Shared by the auth and profile callbacks of whichever provider was tapped last, then read by
	 * handler to build the backend request.
	 */
	private OauthUserModel userModel;
	/**
	 * Set in AuthDialogListener.onComplete from the Weibo token and expiry, and kept in a public
	 * static field.
	 */
	public static Oauth2AccessToken accessToken;
	private Weibo weibo;
	/**
	 * Kept so onActivityResult can hand the SSO result back to the Weibo SDK.
	 */
	private SsoHandler mSsoHandler;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// setContentView must run before initView, and initView before the other two, because they
		// use the views it looks up.
		try {
			setContentView(R.layout.activity_login);
			initView();
			initData();
			setListener();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	private void initData() {
		// Pre-fills the email field from the "USER_EMAIL" preference, with a null default.
		email=BasePrefManager.getInstance().getStringFromPrefs(LoginActivity.this,"USER_EMAIL", null);
		login_email_et.setText(email);
	}


	//实例化view
	public void initView() {
		login_back_bt=(ImageView) findViewById(R.id.login_back_bt);
		login_register_bt=(TextView) findViewById(R.id.login_register_bt);
		login_email_et=(EditText) findViewById(R.id.login_email_et);
		login_password_et=(EditText) findViewById(R.id.login_password_et);
		activity_login_bt=(Button) findViewById(R.id.activity_login_bt);
		forget_password_tv=(TextView) findViewById(R.id.forget_password_tv);
		qq_login_ll=(Button) findViewById(R.id.activity_qq_login_bt);
		sina_login_ll=(Button) findViewById(R.id.activity_sina_login_bt);
		left_selected=(ImageView) findViewById(R.id.left_selected);
		right_selected=(ImageView) findViewById(R.id.right_selected);
		login_back_bt.setLongClickable(true);
		login_register_bt.setLongClickable(true);
	}


	// 设置监听器
	public void setListener() {
		// Shows the highlight on press and clears it on release or cancel. Returning false leaves
		// the event unconsumed, so the click listener below still fires.
		login_back_bt.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {  
					left_selected.setBackgroundDrawable(ResUtil.getDrawable(LoginActivity.this, R.attr.title_left_background));
				} 

				if(event.getAction() == MotionEvent.ACTION_UP) {  
					// Resource id 0 removes the highlight background.
					left_selected.setBackgroundResource(0);
				} 

				if(event.getAction() == MotionEvent.ACTION_CANCEL) {  
					left_selected.setBackgroundResource(0);
				} 
				return false;
			}
		});

		login_register_bt.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {  
					right_selected.setBackgroundDrawable(ResUtil.getDrawable(LoginActivity.this, R.attr.title_right_background));
				} 

				if(event.getAction() == MotionEvent.ACTION_UP) {  
					right_selected.setBackgroundResource(0);
				} 

				if(event.getAction() == MotionEvent.ACTION_CANCEL) {  
					right_selected.setBackgroundResource(0);
				} 
				return false;
			}
		});
		
		
		login_back_bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(0);//表示登录取消
				ActivityUtils.finishActivity(LoginActivity.this);
			}

		});

		login_register_bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens registration and closes this screen, so the result code set on the back
				// path is not set here.
				ActivityUtils.startActivityAndFinish(LoginActivity.this,RegisterActivity.class);
			}
		});

		//邮箱和密码登录
		activity_login_bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run on the untrimmed text, while the values stored and sent are
				// trimmed.
				if(!RegularUtil.checkEmailAdress(login_email_et.getText().toString())){
					Toast.makeText(LoginActivity.this, R.string.login_no_email, Toast.LENGTH_LONG).show();
				}else if(!RegularUtil.checkPwd(login_password_et.getText().toString())){
					Toast.makeText(LoginActivity.this, R.string.login_no_pwd, Toast.LENGTH_LONG).show();
				}else{
					email=login_email_et.getText().toString().trim();
					password=login_password_et.getText().toString().trim();
					// Saved before the request, so the typed email persists even if login then
					// fails.
					UserManager.getInstance().setUserEmail(getApplicationContext(), email);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// Hides the keyboard before the network request starts.
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					// loginHandler receives UserManager.LOGIN_FAIL or LOGIN_SUCC when the request
					// ends.
					UserManager.getInstance().loginTask(LoginActivity.this,loginHandler, UrlUtil.getLoginUrl(email, password, "on"), false);
				}
			}
		});

		//忘记密码
		forget_password_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("url", "http://m.jokesite.example/accounts/forget");
				// Opens WebInfActivity, passing the page address in the "url" extra.
				ActivityUtils.startActivityWithExtras(LoginActivity.this, WebInfActivity.class, bundle);
			}
		});

		//qq登录
		qq_login_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new model on each tap keeps fields from an earlier attempt out of this one.
				userModel=new OauthUserModel();
				mTencent =Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
				// BaseTencentmIUiListener receives the token JSON and continues the flow.
				TencentManager.getInstance().onCheckLogin(mTencent,LoginActivity.this,new BaseTencentmIUiListener());
			}
		});

		//新浪微博登录
		sina_login_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				userModel = new OauthUserModel();
				weibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://sns.whalecloud.com/sina2/callback");
				// The SsoHandler is kept in a field because the SSO flow returns through
				// onActivityResult; AuthDialogListener receives the token bundle.
				mSsoHandler=new SsoHandler(LoginActivity.this, weibo);
				mSsoHandler.authorize(new AuthDialogListener());

			}
		});
	}
	//把授权结果交给QQ和新浪SDK处理
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The null checks skip any SDK whose button was never tapped in this activity.
		if (mTencent != null) {
			mTencent.onActivityResult(requestCode, resultCode, data);
		}

		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Handles results from both the email and the third-party paths. On failure it clears the
	 * stored password and the password field. On success it stores the email and password fields
	 * and closes. On a third-party success those fields still hold the prefs email and a null
	 * password, unless an email attempt filled them earlier.
	 */
	private Handler loginHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UserManager.LOGIN_FAIL://登录失败
				Toast.makeText(LoginActivity.this, "登陆失败，邮箱或者密码错误", Toast.LENGTH_SHORT).show();
				UserManager.getInstance().setUserPassword(getApplicationContext(), null);
				login_password_et.getText().clear();
				break;
			case UserManager.LOGIN_SUCC://登陆成功
				Toast.makeText(LoginActivity.this, "登陆成功", Toast.LENGTH_SHORT).show();
				UserManager.getInstance().setUserEmail(getApplicationContext(), email);
				UserManager.getInstance().setUserPassword(getApplicationContext(), password);
				ActivityUtils.finishActivity(LoginActivity.this);
				break;
			}
		}
	};


	/*
	 * 第三方登录后把用户信息传给后台处理（qq/新浪）
	 * **/
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0://新浪
				UserManager.getInstance().oauth_LoginTask(LoginActivity.this,loginHandler, UrlUtil.getAuthorizeUrl(LoginActivity.this,userModel), false);
				break;
			case 1://qq
				UserManager.getInstance().oauth_LoginTask(LoginActivity.this,loginHandler, UrlUtil.getAuthorizeUrl(LoginActivity.this,userModel), false);
				break;
			}
		}
	};

	/**
	 * 微博认证授权回调类
	 */
	private class AuthDialogListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			// Long.parseLong below requires uid to be a numeric string.
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			String uid=values.getString("uid");
			userModel.setToken(token);
			userModel.setExpires_in(expires_in);
			userModel.setUid(uid);
			userModel.setSite("Sina");
			// The sex is a fixed value for both providers, since neither profile response is read
			// for it.
			userModel.setSex("保密");
			accessToken = new Oauth2AccessToken(token, expires_in);
			UsersAPI mUsersAPI = new UsersAPI(accessToken);
			// The profile request runs asynchronously, so the toast below can show before
			// BaseSinaRequestListener is called.
			mUsersAPI.show(Long.parseLong(uid), new BaseSinaRequestListener());
			if (accessToken.isSessionValid()) {
				Toast.makeText(LoginActivity.this, "认证成功", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(getApplicationContext(), "认证取消", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(getApplicationContext(), "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}


		@Override
		public void onError(WeiboDialogError e) {
			Toast.makeText(getApplicationContext(), "Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();

		}
	}


	/**
	 * 微博用户信息回调类
	 *
	 */
	private class BaseSinaRequestListener implements RequestListener {

		@Override
		public void onIOException(IOException e) {
			// Errors are only logged and handler gets no message, so the login flow stops here.
			Logger.i(TAG, "用户信息"+e.getMessage());
		}

		@Override
		public void onError(WeiboException e) {
			Logger.i(TAG, "用户信息"+e.getMessage());
		}

		@Override
		public void onComplete(String json) {
			// If name or avatar_large is missing, the model keeps no name or icon, but message 0
			// is still sent and the backend login goes ahead.
			try {
				JSONObject mJSONObject=new JSONObject(json);
				String username=mJSONObject.getString("name").trim();
				String userIcon=mJSONObject.getString("avatar_large");
				userModel.setUserName(username);
				userModel.setUserIcon(userIcon);
			} catch (Exception e) {
				
			}
			handler.sendEmptyMessage(0);
		}
	}


	/**
	 * 腾讯登陆认证回调类
	 *
	 */
	private class BaseTencentmIUiListener implements IUiListener {

		@Override
		public void onCancel() {
			Logger.i(TAG, "qq_onCancel");
		}

		@Override
		public void onComplete(JSONObject jsonObject) {
			Logger.i(TAG, "onComplete");
			Logger.i(TAG, "jsonObject received");
			String token;
			String expires_in;
			String uid;
			try {
				// A missing access_token, expires_in or openid throws JSONException, which the
				// empty catch swallows, ending the flow. The openid is stored as the uid.
				token = jsonObject.getString("access_token");
				expires_in = jsonObject.getString("expires_in");
				uid=jsonObject.getString("openid");
				userModel.setToken(token);
				userModel.setExpires_in(expires_in);
				userModel.setUid(uid);
				userModel.setSite("QQ");
				userModel.setSex("保密");
				// Fetches the QQ profile; BaseTencentmiListener gets the result.
				mTencent.requestAsync("user/get_simple_userinfo", null,"GET", new BaseTencentmiListener(false), null);
			} catch (Exception e) {
			}
		}

		@Override
		public void onError(UiError error) {
			Logger.i(TAG, "onError");
		}
	}

	/**
	 * 腾讯获取用户信息回调类
	 *
	 */
	private class BaseTencentmiListener  implements IRequestListener {
		private Boolean mNeedReAuth = false;
		public BaseTencentmiListener(boolean needReAuth){
			mNeedReAuth = needReAuth;	 
		}
		@Override
		public void onComplete(JSONObject JsonObject,Object state) {
			Logger.i(TAG, "腾讯返回数据"+JsonObject.toString());
			try {
				// sendEmptyMessage(1) runs only if both nickname and figureurl_qq_2 are present,
				// so unlike the Weibo path a bad profile stops the login.
				String username=JsonObject.getString("nickname").trim();
				String userIcon=JsonObject.getString("figureurl_qq_2").trim();
				userModel.setUserName(username);
				userModel.setUserIcon(userIcon);
				handler.sendEmptyMessage(1);
			} catch (Exception e) {
			}
		}


		/**
		 * None of these failure callbacks posts to handler, so any request error ends the QQ flow
		 * without a message to the user.
		 */
		@Override
		public void onIOException(IOException e, Object state) {
			
		}
		@Override
		public void onMalformedURLException(MalformedURLException e,Object state) {
			
		}
		@Override
		public void onJSONException(JSONException e, Object state) {
			
		}
		@Override
		public void onConnectTimeoutException(ConnectTimeoutException e,Object state) {
			
		}
		@Override
		public void onSocketTimeoutException(SocketTimeoutException e,Object state) {
			
		}
		@Override
		public void onUnknowException(Exception e, Object state) {
			
		}
		@Override
		public void onHttpStatusException(HttpStatusException e, Object state) {
			
		}
		@Override
		public void onNetworkUnavailableException(NetworkUnavailableException e,Object state) {
			
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		//移除handler,避免内存泄漏
		if(handler!=null){
			// A null token removes every pending message and posted runnable from this handler.
			handler.removeCallbacksAndMessages(null);
			handler=null;
		}
	}

}

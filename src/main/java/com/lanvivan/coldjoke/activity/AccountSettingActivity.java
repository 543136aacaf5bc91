/*
 * Lets a logged-in user review and change their profile: it shows the stored avatar, name and
 * third-party login site, opens PhotoManagerActivity to pick a new avatar and
 * ModifyUserInfActivity to change the account or password, and logs out by clearing caches and
 * login flags. A picked photo's path is kept in picPath and the right-hand submit button appears;
 * pressing it runs UserSettingTask, which posts an updateInfo multipart form with the image and
 * the session cookie, then shows a toast with the outcome. Views must be bound in initView before
 * setListener and initUserData use them.
 */
package com.lanvivan.coldjoke.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvivan.base.BaseActivity;
import com.lanvivan.base.manager.BaseNetworkManager;
import com.lanvivan.base.manager.BaseStorageManager;
import com.lanvivan.base.util.ACache;
import com.lanvivan.base.util.BaseCONST;
import com.lanvivan.base.util.Logger;
import com.lanvivan.coldjoke.R;
import com.lanvivan.coldjoke.manager.UserManager;
import com.lanvivan.coldjoke.util.ActivityUtils;
import com.lanvivan.coldjoke.util.NetworkUtil;
import com.lanvivan.coldjoke.util.ResUtil;
import com.lanvivan.coldjoke.util.UrlUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 个人信息设置页面
 * 包括 个人信息修改
 * 修改密码；
 * 上传头像；
 *
 */
public class AccountSettingActivity extends BaseActivity implements View.OnClickListener{
	private String TAG = "AccountSettingActivity";
	/**
	 * Request code for the avatar picker; onActivityResult only accepts a result that carries this
	 * code.
	 */
	public static final int TO_SELECT_PHOTO = 3;
	/**
	 * Submit button; it is hidden until a photo has been picked and hidden again after a
	 * successful update.
	 */
	private TextView bt_right;
	private ImageView setting_account_back_bt;
	private Button account_setting_logout_iv;	/* 登出 */
	private ImageView account_setting_avatar_iv;/* 用户头像 */
	private RelativeLayout account_setting_modify_user_icon_ll,account_setting_modify_password_ll;/* 选择头像 修改密码 */
	private TextView account_setting_username;/* 用户姓名 */
	private ImageView account_setting_oauth_web_icon;/* 各大合作网站 */
	private TextView account_setting_oauth_web_site;/* 哪个网站 */
	/**
	 * Set only in onActivityResult; it stays null until a photo is picked and keeps the last pick
	 * afterwards.
	 */
	private String picPath;/* 最终选择的图片 本地路径 */
	private ImageView 	 left_selected; 	 /* 左上角图标 */	
	/**
	 * Avatar display settings: the default icon stands in while loading, on failure and for an
	 * empty URI, and images are downsampled by an integer factor, decoded as RGB_565, drawn as
	 * circles and cached on disk.
	 */
	private DisplayImageOptions imageOptions=new DisplayImageOptions.Builder()
	.showStubImage(R.drawable.default_user_icon)
	.showImageOnFail(R.drawable.default_user_icon)
	.showImageForEmptyUri(R.drawable.default_user_icon)
	.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	.resetViewBeforeLoading(false)
	.cacheOnDisc(true)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.displayer(new CircleBitmapDisplayer())
	.build();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_setting);
		initView();
		setListener();
		initUserData();
	}
	
	
	
	public void initView(){
		setting_account_back_bt=(ImageView)findViewById(R.id.setting_account_back_bt);
		bt_right=(TextView)findViewById(R.id.bt_right);
		// Hidden at start because there is nothing to submit before a new avatar is chosen.
		bt_right.setVisibility(View.INVISIBLE);
		
		account_setting_username=(TextView)findViewById(R.id.account_setting_username);
		account_setting_oauth_web_icon=(ImageView)findViewById(R.id.account_setting_oauth_web_icon);
		account_setting_oauth_web_site=(TextView)findViewById(R.id.account_setting_oauth_web_site);
		account_setting_avatar_iv=(ImageView)findViewById(R.id.account_setting_avatar_iv);
		account_setting_logout_iv=(Button)findViewById(R.id.account_setting_logout_bt);
		account_setting_modify_user_icon_ll=(RelativeLayout)findViewById(R.id.account_setting_modify_user_icon_ll);
		account_setting_modify_password_ll=(RelativeLayout)findViewById(R.id.account_setting_modify_password_ll);
		left_selected=(ImageView)findViewById(R.id.left_selected);
		setting_account_back_bt.setLongClickable(true);
	}
	
	
	
	public void setListener(){
		setting_account_back_bt.setOnClickListener(this);
		account_setting_logout_iv.setOnClickListener(this);
		account_setting_modify_user_icon_ll.setOnClickListener(this);/* 上传头像 */
		account_setting_modify_password_ll.setOnClickListener(this);/* 修改个人资料 */
		bt_right.setOnClickListener(this);/* 更新用户信息提交按钮 */
		
		setting_account_back_bt.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					/*         选中后背景高亮        */
					left_selected.setBackgroundDrawable(ResUtil.getDrawable(AccountSettingActivity.this,R.attr.title_left_background));}
				if(event.getAction()==MotionEvent.ACTION_UP){
					/*         未选中        */
					left_selected.setBackgroundResource(0);
				}
				if(event.getAction()==MotionEvent.ACTION_CANCEL){
					/*         未选中        */
					left_selected.setBackgroundResource(0);
				}
				
				// Returning false leaves the touch unconsumed, so the click listener still fires
				// and finishes the activity.
				return false;
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.bt_right:/* 更新用户信息提交按钮 */
			// Only the action field goes into the map; the new avatar, if any, is added by
			// UserSettingTask from picPath.
			Map<String, String> mParams =new HashMap<String, String>();;// 上传表单
			mParams.put("action", "updateInfo");
			new UserSettingTask(mParams,picPath).execute(new Void[] {});
			break;
		
		
		case R.id.setting_account_back_bt:
			ActivityUtils.finishActivity(AccountSettingActivity.this);
			break;
			
		case R.id.account_setting_modify_user_icon_ll:/* 修改用户头像 */
			Intent intent=new Intent(this, PhotoManagerActivity.class);
			intent.putExtra("isAvata",true);/* 表示要选择头像 */
			// The result comes back to onActivityResult under TO_SELECT_PHOTO, which reads the
			// photo_path extra.
			startActivityForResult(intent, TO_SELECT_PHOTO);
			// Slides the picker in from the bottom, with no exit animation for this screen.
			overridePendingTransition(R.anim.umeng_socialize_slide_in_from_bottom,0);
			break;
		case R.id.account_setting_modify_password_ll:
			/* 修改用户帐号 或者 密码 */
			ActivityUtils.startActivity(this, ModifyUserInfActivity.class);
			break;
		case R.id.account_setting_logout_bt:
			/* 后台清理本地缓存 */
			new Thread() {
                @Override
                public void run() {
                    
                    String filename = StorageUtils.getOwnCacheDirectory(AccountSettingActivity.this,BaseCONST.DIR.SIDEAD).getAbsolutePath();
                    File file = StorageUtils.getOwnCacheDirectory(AccountSettingActivity.this,BaseCONST.DIR.CACHE);
                    // The folders, the image memory cache and ACache are cleared only when the
                    // CACHE directory exists. An IOException stops the folder deletion, but the
                    // memory cache and ACache are still cleared after it.
                    if (file != null && file.exists()) {
                        try {
                        	BaseStorageManager.getInstance().deleteFolderFile(file.getAbsolutePath());
                        	BaseStorageManager.getInstance().deleteFolderFile(filename );
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        ImageLoader.getInstance().getMemoryCache().clear();	
                        ACache aCache = ACache.get(AccountSettingActivity.this);
                        aCache.clear();
                    }
                }
            }.start();
            // Auto-login and the login state are both switched off before this screen is replaced
            // by LoginActivity.
            UserManager.getInstance().setIsAutoLogin(getApplicationContext(), false);
            UserManager.setIsLogin(getApplicationContext(), false);
			ActivityUtils.startActivityAndFinish(AccountSettingActivity.this, LoginActivity.class);
			break;
		}
	}
	
	/***
     * 自动登录结果回调
     * ***/
    private Handler loginHandler=new Handler(){
    	// Handles no message codes; it only serves as the target for the re-login calls in
    	// onPostExecute.
    	public void handleMessage(Message msg) {
    		switch(msg.what){
    			
    		}
    	}
    };
	
	/* 初始化用户数据  */
	public void initUserData(){
		// A missing URL shows the default icon set through showImageForEmptyUri.
		String user_icon_url =UserManager.getUserIcon(getApplicationContext());
		Logger.i(TAG, "设置中心用户头像"+user_icon_url);
		ImageLoader.getInstance().displayImage(user_icon_url, account_setting_avatar_iv, imageOptions);
		account_setting_username.setText(UserManager.getUserName(this));
		/*是否是第三方帐号登录*/
		if(UserManager.getIs_oauth_user(this)){
			String site=UserManager.getSite(this);
			// Any site other than Sina, including null, is shown as QQ.
			if("Sina".equals(site)){
				account_setting_oauth_web_icon.setImageResource(R.drawable.sina);
				account_setting_oauth_web_site.setText("新浪微博");
			}else{
				account_setting_oauth_web_icon.setImageResource(R.drawable.qq);
				account_setting_oauth_web_site.setText("腾讯QQ");
			}
			// Third-party accounts get no password row; local accounts show it and hide the site
			// icon and name instead.
			account_setting_modify_password_ll.setVisibility(View.GONE);
		}else{
			account_setting_oauth_web_icon.setVisibility(View.INVISIBLE);
			account_setting_oauth_web_site.setVisibility(View.INVISIBLE);
			account_setting_modify_password_ll.setVisibility(View.VISIBLE);
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other outcome, such as a cancelled pick, hides the submit button but leaves picPath
		// as it was.
		if(resultCode==RESULT_OK && requestCode==TO_SELECT_PHOTO){
			bt_right.setVisibility(View.VISIBLE);
			picPath=data.getStringExtra("photo_path");
			Logger.i(TAG, "最终选择的图片="+picPath);
			ImageLoader.getInstance().displayImage("file://"+picPath, account_setting_avatar_iv, imageOptions);
		}else{
			bt_right.setVisibility(View.INVISIBLE);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
 


/* 返回键 */
@Override
public void onBackPressed() {
	super.onBackPressed();
}


	/**
	 * Sends the profile update off the UI thread and maps the outcome to an integer code: 273 on
	 * success, 272 with the server's msg, 258 on a null body, a non-200 status or any HTTP, I/O or
	 * JSON failure, and 274 if cancelled when the response arrives.
	 */
	private class UserSettingTask extends AsyncTask<Void, Integer, Integer> {
		ProgressDialog progressDialog;
		private Map<String, String> params;
		private MultipartEntity mEntity ; 
		private String msg = null;
		/**
		 * Builds the multipart body up front: each map entry becomes a UTF-8 text part, and a
		 * non-empty photo_path adds the file as imagefile. For example, action=updateInfo plus a
		 * picked photo gives two parts, action and imagefile.
		 */
		public UserSettingTask( Map<String, String> Userparams,String photo_path ) {

			params = Userparams;
			// 添加参数
			try {
				mEntity = new MultipartEntity();
				if (null != params && !params.isEmpty()) {
					for (Map.Entry<String, String> entry : params.entrySet()) {
						StringBody par = new StringBody(entry.getValue(),
								Charset.forName("UTF-8"));
						mEntity.addPart(entry.getKey(), par);
					}
				}
				if (!photo_path.equals("")) {
					FileBody fileBody = new FileBody(new File(photo_path));
					mEntity.addPart("imagefile", fileBody);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				
			}
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(AccountSettingActivity.this);
			progressDialog.setMessage(getResources().getString(
					R.string.account_Modify_doing));
			progressDialog.setIndeterminate(true);
			// Cancelling the dialog cancels the task with interruption, so doInBackground can see
			// isCancelled.
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					UserSettingTask.this.cancel(true);
				}
			});

			progressDialog.show();
		}

		@Override
		protected Integer doInBackground(Void... param) {
			String url = UrlUtil.getProfileUrl();
			Integer resultCode;
			final HttpPost httpPost = new HttpPost(url);
			HttpResponse httpResponse;
			try {
				httpPost.setEntity(mEntity);
				//logged session
				String sessionId = UserManager.getSessionId(AccountSettingActivity.this);
				// Sends the stored session ID with the request as the webpy_session_id cookie.
				httpPost.setHeader("COOKIE", "webpy_session_id=" + sessionId);
				httpResponse = BaseNetworkManager.getInstance().createHttpClient(AccountSettingActivity.this).execute(
						httpPost);

				// Checked after execute returns, so a cancel during the request yields 274 and the
				// body is not parsed.
				if (isCancelled())
					resultCode = 274;
				else if (httpResponse.getStatusLine().getStatusCode() == 200) {
					final Header encoding = httpResponse.getFirstHeader( "Content-Encoding" );
					final JSONObject json ;
					// A gzip Content-Encoding goes through NetworkUtil's gzip reader; any other or
					// absent encoding is read as plain JSON.
					if (encoding != null && encoding.getValue().equalsIgnoreCase( "gzip" )) {
						json = NetworkUtil.getInstance().getJsonObjectByGzip( httpResponse.getEntity().getContent() );
					} else {
						json = NetworkUtil.getInstance().getJSONObject( httpResponse.getEntity().getContent() );
					}
					if (null == json)
						resultCode = 258;
					else if (json.getString("success").equals("true")) {
						  resultCode = 273;
					} else {
						  msg = json.getString("msg");// 返回的错误信息
						  resultCode = 272;
					}
				} else
					resultCode = 258;

			} catch (ClientProtocolException e) {
				resultCode = 258;
			} catch (UnsupportedEncodingException e) {
				resultCode = 258;
			} catch (IOException e) {
				resultCode = 258;
			} catch (JSONException e) {
				resultCode = 258;
			}
			return resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// When auto-login is on, a fresh login runs after every result, using the third-party
			// or the normal login URL as the stored account type says, and the reply goes to
			// loginHandler.
			if(UserManager.getIsAutoLogin(getApplicationContext())){//自动登录
				Logger.i(TAG, "请求三方url"+UrlUtil.getOauthLoginUrlFromLocal(getApplicationContext()));
				/* 判断是否是第三方 */
				if(UserManager.getIs_oauth_user(getApplicationContext())){
					UserManager.getInstance().oauth_LoginTask(getApplicationContext(), loginHandler,
							UrlUtil.getOauthLoginUrlFromLocal(getApplicationContext()), true);
				}else{
					UserManager.getInstance().loginTask(getApplicationContext(), loginHandler,
							UrlUtil.getLoginUrlFromLocal(getApplicationContext()), true);
				}
			}
			if (progressDialog != null)
				progressDialog.dismiss();
			// Only 258, 272 and 273 show a toast.
			switch (result) {
			case 258:
				Toast.makeText(AccountSettingActivity.this,
						R.string.err_connecting, Toast.LENGTH_LONG).show();
				break;
			case 272:// 错误信息
				Toast.makeText(AccountSettingActivity.this, msg,
						Toast.LENGTH_SHORT).show();
				break;
			case 273:// 修改成功
				Toast.makeText(AccountSettingActivity.this, R.string.account_Modify_success,
						Toast.LENGTH_SHORT).show();
				// Hiding the button stops the same photo from being submitted again until a new
				// one is picked.
				bt_right.setVisibility(View.INVISIBLE);
				break;
				
			}

		}

	}

 
	

}

/*
 * Shows a bottom-anchored share sheet for one joke passed in the launching intent, and routes each
 * button to a sharing channel. onCreate builds the WeChat API client, the Umeng social controller
 * with a Sina SSO handler and the Tencent instance, then wires the buttons and reads the joke.
 * Channels that go through the controller check authorization first. They either share at once or
 * start OAuth with the same prepared message. The private getters derive text, link and image from
 * the joke on each click, and onActivityResult feeds SSO results back to the Sina handler.
 */
package com.lanvivan.coldjoke.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.lanvivan.base.BaseActivity;
import com.lanvivan.base.manager.BaseBitmapManager;
import com.lanvivan.base.util.Logger;
import com.lanvivan.base.share.ShareToSNS;
import com.lanvivan.coldjoke.R;
import com.lanvivan.coldjoke.manager.ShareManager;
import com.lanvivan.coldjoke.manager.TencentManager;
import com.lanvivan.coldjoke.model.JokeModel;
import com.lanvivan.coldjoke.util.ActivityUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.UMShareMsg;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.media.UMRichMedia;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.sso.SinaSsoHandler;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

public class ShareJokeActivity extends BaseActivity implements View.OnClickListener {

	private String TAG = "ShareActivity";

	private JokeModel jokeModel;

	private IWXAPI api;

	private UMSocialService controller;

	/**
	 * One message object is reused for every click, and getShareMsg overwrites its text and media
	 * each time.
	 */
	private UMShareMsg shareMsg;

	private Tencent mTencent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_layout);
		shareMsg = new UMShareMsg();
		api = WXAPIFactory.createWXAPI(ShareJokeActivity.this, "YOUR_WX_APP_ID");
		api.registerApp("YOUR_WX_APP_ID");
		controller = UMServiceFactory.getUMSocialService("Android", RequestType.SOCIAL);
		controller.getConfig().setSinaSsoHandler(new SinaSsoHandler());
		mTencent = Tencent.createInstance("YOUR_TENCENT_APP_ID", getApplicationContext());
		// initView only registers listeners, so reading the joke afterwards is still in time:
		// clicks are dispatched only after onCreate returns.
		initView();
		initData();
	}

	public void initData() {
		// Requires a JokeModel under the "jokemodel" extra. Every share path dereferences
		// jokeModel, and its type must be non-null because it is compared with equals.
		jokeModel = (JokeModel) getIntent().getExtras().get("jokemodel");
	}

	public void initView() {
		setDialog();
		findViewById(R.id.menu_share_cancle_bt_iv).setOnClickListener(this);
		findViewById(R.id.menu_share_btn_sina_iv).setOnClickListener(this);
		findViewById(R.id.menu_share_btn_weixin_iv).setOnClickListener(this);
		findViewById(R.id.menu_share_btn_social_iv).setOnClickListener(this);
		findViewById(R.id.menu_share_btn_qq_iv).setOnClickListener(this);
		findViewById(R.id.menu_share_btn_qzone_iv).setOnClickListener(this);
		findViewById(R.id.menu_share_btn_renren_iv).setOnClickListener(this);
		findViewById(R.id.menu_share_btn_mms_iv).setOnClickListener(this);
		findViewById(R.id.menu_share_btn_t_iv).setOnClickListener(this);
		findViewById(R.id.menu_share_btn_copy_iv).setOnClickListener(this);
	}

	public void setDialog() {
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// For a display 1280 pixels tall and 720 wide, the window becomes 960 by 720, anchored to
		// the bottom with the screen behind dimmed by half.
		lp.height = (int) (display.getHeight() * 0.75); // 高度设置为屏幕的0.75
		lp.width = (int) (display.getWidth() * 1.0); // 宽度设置为屏幕宽度
		lp.alpha = 1.0f; // 设置本身透明度
		lp.dimAmount = 0.5f; // 设置黑暗度
		getWindow().setAttributes(lp);
		getWindow().setGravity(Gravity.BOTTOM);// 设置靠底部对齐
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_share_cancle_bt_iv:
			ActivityUtils.finishActivityWithBottomAnimationOut(ShareJokeActivity.this);
			break;
		// Authorized accounts share directly. Otherwise doOauthVerify receives the same message,
		// so the content is built in both branches.
		case R.id.menu_share_btn_sina_iv:
			// 新浪微博
			if (ShareManager.getInstance().isOauthed(ShareJokeActivity.this, SHARE_MEDIA.SINA)) {
				// 已经验证过
				ShareManager.getInstance().shareToWeibo(ShareJokeActivity.this, controller, getShareMsg());
			} else {
				// 进行验证
				ShareManager.getInstance().doOauthVerify(ShareJokeActivity.this, controller, SHARE_MEDIA.SINA,
						getShareMsg());
			}

			break;
		case R.id.menu_share_btn_weixin_iv:
			// 微信
			ShareManager.getInstance().shareToWeixinPerson(ShareJokeActivity.this, api, getShareToWXJokeUrl(), null,
					jokeModel.getJokeText(), getShareThumbnail());
			break;
		case R.id.menu_share_btn_social_iv:
			// 朋友圈
			ShareManager.getInstance().shareToWeiXinFriend(ShareJokeActivity.this, api, getShareToWXJokeUrl(),
					jokeModel.getJokeText(), jokeModel.getJokeText(), getShareThumbnail());
			break;
		case R.id.menu_share_btn_qq_iv:
			// QQ
			TencentManager.getInstance().onShareToQQ(mTencent, ShareJokeActivity.this, getShareToQQParams(),
					new BaseTencentmIUiListener());
			break;

		case R.id.menu_share_btn_qzone_iv:
			if (ShareManager.getInstance().isOauthed(ShareJokeActivity.this, SHARE_MEDIA.QZONE)) {
				// 已经验证过
				ShareManager.getInstance().shareToQzone(ShareJokeActivity.this, controller, getShareMsg());
			} else {
				// 进行验证
				ShareManager.getInstance().doOauthVerify(ShareJokeActivity.this, controller, SHARE_MEDIA.QZONE,
						getShareMsg());
			}
			break;
		case R.id.menu_share_btn_renren_iv:
			if (ShareManager.getInstance().isOauthed(ShareJokeActivity.this, SHARE_MEDIA.RENREN)) {
				// 已经验证过
				ShareManager.getInstance().shareToRenren(ShareJokeActivity.this, controller, getShareMsg());
			} else {
				// 进行验证
				ShareManager.getInstance().doOauthVerify(ShareJokeActivity.this, controller, SHARE_MEDIA.RENREN,
						getShareMsg());
			}
			break;
		case R.id.menu_share_btn_mms_iv:
			// 短信
			boolean hasImage = jokeModel.getType().equals("image");
			ShareToSNS.shareToMMS(ShareJokeActivity.this, jokeModel.getJokeText(), getShareJokeUrl(),
					hasImage);
			break;
		case R.id.menu_share_btn_t_iv:
			// 腾讯微博
			if (ShareManager.getInstance().isOauthed(ShareJokeActivity.this, SHARE_MEDIA.TENCENT)) {
				// 已经验证过
				ShareManager.getInstance().shareToTWeibo(ShareJokeActivity.this, controller, getShareMsg());
			} else {
				// 进行验证
				ShareManager.getInstance().doOauthVerify(ShareJokeActivity.this, controller, SHARE_MEDIA.TENCENT,
						getShareMsg());
			}
			break;
		case R.id.menu_share_btn_copy_iv:
			// 复制
			int currentapiVersion = android.os.Build.VERSION.SDK_INT;
			if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				// Gets a handle to the clipboard service.
				android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager) getApplicationContext()
						.getSystemService(CLIPBOARD_SERVICE);

				clipboardManager.getText();
				clipboardManager.setText(jokeModel.getJokeText());
			} else {
				// This gets a handle to the clipboard service.
				android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager) getApplicationContext()
						.getSystemService(CLIPBOARD_SERVICE);
				clipboardManager.getText();
				clipboardManager.setText(jokeModel.getJokeText());
			}

			Toast.makeText(ShareJokeActivity.this, "已成功复制到剪切板", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * 获取分享内容，目前只支持文字和图片内容
	 */
	private UMShareMsg getShareMsg() {

		// A joke without text still gets a message made of just the source prefix and the joke
		// link. Otherwise the joke text comes first, then the prefix and link.
		if (jokeModel.getJokeText() == null) {
			shareMsg.describeContents();
			shareMsg.text = "内容来自于  " + getShareJokeUrl();
		} else {
			shareMsg.text = jokeModel.getJokeText() + " 内容来自于  " + getShareJokeUrl();
		}

		// Image jokes attach the disk-cached copy of the small image. If the lookup or read
		// throws, the exception is printed and the reused message keeps whatever media an earlier
		// call set, possibly none.
		if (jokeModel.getType().equals("image")) {
			// 如果是图片
			try {
				String uri = ImageLoader.getInstance().getDiscCache().get(jokeModel.getSmall_image_uri())
						.getAbsolutePath();
				byte[] imageData = BaseBitmapManager.getInstance().getBytesByFileName(uri, 0, -1);
				shareMsg.setMediaData(new UMRichMedia(imageData, UMediaObject.MediaType.IMAGE));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {

			// Text jokes attach the launcher icon encoded as PNG, a lossless format for which the
			// quality value 100 has no effect.
			Bitmap bmp = BaseBitmapManager.getInstance().getBitmapByResid(this, R.drawable.ic_launcher);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] bytes2 = baos.toByteArray();
			shareMsg.setMediaData(new UMRichMedia(bytes2, UMediaObject.MediaType.IMAGE));

		}
		return shareMsg;
	}

	private String getShareJokeUrl() {

		return "http://m.jokesite.example/p/joke/" + jokeModel.getJokeId();
	}

	private String getShareImageUrl() {
		return jokeModel.getSmall_image_uri();
	}

	/**
	 * Builds the same joke page link as getShareJokeUrl, from the joke id.
	 */
	private String getShareToWXJokeUrl() {

		return "http://m.jokesite.example/p/joke/" + jokeModel.getJokeId();
	}

	private Bitmap getShareThumbnail() {
		Logger.i(TAG, "分享笑话类型" + jokeModel.getType());
		Bitmap thumbnail = null;
		// Text jokes use the full-size launcher icon. Image jokes get a 100 by 100 thumbnail of
		// the disk-cached small image, with no catch here, so a failed lookup propagates to
		// onClick.
		if (!jokeModel.getType().equals("image")) {
			thumbnail = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		} else {
			String uri = ImageLoader.getInstance().getDiscCache().get(jokeModel.getSmall_image_uri())
					.getAbsolutePath();
			Logger.i(TAG, "微信分享地址" + uri);
			thumbnail = BaseBitmapManager.getInstance().getThumbnailByPath(this, uri, 100, 100);
		}
		return thumbnail;
	}

	/**
	 * 分享到qq获取参数
	 */
	private Bundle getShareToQQParams() {
		Bundle params = new Bundle();
		params.putString("targetUrl", getShareJokeUrl());
		params.putString("title", jokeModel.getJokeText());
		// QQ gets the remote small-image URI rather than the cached file, and both title and
		// summary are the joke text.
		params.putString("imageUrl", getShareImageUrl());
		params.putString("summary", jokeModel.getJokeText());
		return params;
	}

	/**
	 * All three callbacks are empty, so QQ share results, cancellations and errors produce no
	 * feedback.
	 */
	private class BaseTencentmIUiListener implements IUiListener {
		@Override
		public void onComplete(JSONObject jsonObject) {

		}

		@Override
		public void onCancel() {

		}

		@Override
		public void onError(UiError uiError) {

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMSsoHandler ssoHandler = controller.getConfig().getSinaSsoHandler();
		// Results are forwarded only when the Sina handler exists and the request code is 64132;
		// anything else ends at the superclass.
		if (ssoHandler != null && requestCode == 64132) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.i(TAG, "onDestroy");
		// Clears the joke so the activity no longer holds it after destruction.
		this.jokeModel = null;
	}

}

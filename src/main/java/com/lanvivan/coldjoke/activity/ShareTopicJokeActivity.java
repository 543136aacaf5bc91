/*
 * Shows a bottom-anchored share sheet for a topic collection taken from the "topicmodel" extra.
 * Buttons are dispatched per channel. Controller channels check authorization first and otherwise
 * start OAuth, WeChat and QQ go through their own APIs, and MMS and copy work locally. Content is
 * built at click time from the topic's title, summary, image URL and gather id. The topic image is
 * fetched through JokesDownloadManager each time a message or thumbnail is needed.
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
import com.lanvivan.coldjoke.manager.JokesDownloadManager;
import com.lanvivan.coldjoke.manager.ShareManager;
import com.lanvivan.coldjoke.manager.TencentManager;
import com.lanvivan.coldjoke.model.TopicModel;
import com.lanvivan.coldjoke.util.ActivityUtils;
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

import java.io.IOException;

import org.json.JSONObject;

public class ShareTopicJokeActivity extends BaseActivity implements
		View.OnClickListener {

	private String TAG = "ShareActivity";

	/**
	 * Set only in initData. Every click path dereferences it, so the extra must hold a TopicModel.
	 */
	private TopicModel gatherJoke;

	private IWXAPI api;

	private UMSocialService controller;

	private UMShareMsg shareMsg;

	private Tencent mTencent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_layout);
		shareMsg = new UMShareMsg();
		// The SDK clients are created before initView so the click handlers find them set.
		// initData can follow because no click arrives before onCreate returns.
		api = WXAPIFactory.createWXAPI(ShareTopicJokeActivity.this,
				"YOUR_WX_APP_ID");
		api.registerApp("YOUR_WX_APP_ID");
		controller = UMServiceFactory.getUMSocialService("Android",
				RequestType.SOCIAL);
		controller.getConfig().setSinaSsoHandler(new SinaSsoHandler());
		mTencent = Tencent.createInstance("YOUR_TENCENT_APP_ID",
				getApplicationContext());
		initView();
		initData();
	}

	public void initData() {
		gatherJoke = (TopicModel) getIntent().getExtras().get("topicmodel");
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
		// For a display 1920 pixels tall, the window height becomes 1440 at full width,
		// bottom-aligned over a half-dimmed background.
		lp.height = (int) (display.getHeight() * 0.75); // 高度设置为屏幕的0.75
		lp.width = (int) (display.getWidth() * 1.0); // 宽度设置为屏幕宽度
		lp.alpha = 1.0f; // 设置本身透明度
		lp.dimAmount = 0.5f; // 设置黑暗度
		getWindow().setAttributes(lp);
		getWindow().setGravity(Gravity.BOTTOM);// 设置靠底部对齐
	}

	@Override
	public void onClick(View v) {
		// Logs the resource id of every clicked view before dispatching on it.
		Logger.i(TAG, "您点击的" + v.getId());
		switch (v.getId()) {
		case R.id.menu_share_cancle_bt_iv:
			ActivityUtils
					.finishActivityWithBottomAnimationOut(ShareTopicJokeActivity.this);
			break;
		case R.id.menu_share_btn_sina_iv:
			// 新浪微博
			if (ShareManager.getInstance().isOauthed(ShareTopicJokeActivity.this,
					SHARE_MEDIA.SINA)) {
				// 已经验证过
				ShareManager.getInstance().shareToWeibo(
						ShareTopicJokeActivity.this, controller, getShareMsg());
			} else {
				// 进行验证
				ShareManager.getInstance().doOauthVerify(
						ShareTopicJokeActivity.this, controller,
						SHARE_MEDIA.SINA, getShareMsg());
			}

			break;
		case R.id.menu_share_btn_weixin_iv:
			// 微信
			ShareManager.getInstance().shareToWeixinPerson(
					ShareTopicJokeActivity.this, api, getShareToWXGatherUrl(),
					null, gatherJoke.getSummary(), getShareThumbnail());
			break;
		case R.id.menu_share_btn_social_iv:
			// 朋友圈
			ShareManager.getInstance().shareToWeiXinFriend(
					ShareTopicJokeActivity.this, api, getShareToWXGatherUrl(),
					gatherJoke.getTitle(), gatherJoke.getSummary(),
					getShareThumbnail());
			break;
		case R.id.menu_share_btn_qq_iv:
			// QQ
			TencentManager.getInstance().onShareToQQ(mTencent,
					ShareTopicJokeActivity.this, getShareToQQParams(),
					new BaseTencentmIUiListener());
			break;

		case R.id.menu_share_btn_qzone_iv:
			if (ShareManager.getInstance().isOauthed(ShareTopicJokeActivity.this,
					SHARE_MEDIA.QZONE)) {
				// 已经验证过
				ShareManager.getInstance().shareToQzone(
						ShareTopicJokeActivity.this, controller, getShareMsg());
			} else {
				// 进行验证
				ShareManager.getInstance().doOauthVerify(
						ShareTopicJokeActivity.this, controller,
						SHARE_MEDIA.QZONE, getShareMsg());
			}
			break;
		case R.id.menu_share_btn_renren_iv:
			if (ShareManager.getInstance().isOauthed(ShareTopicJokeActivity.this,
					SHARE_MEDIA.RENREN)) {
				// 已经验证过
				ShareManager.getInstance().shareToRenren(
						ShareTopicJokeActivity.this, controller, getShareMsg());
			} else {
				// 进行验证
				ShareManager.getInstance().doOauthVerify(
						ShareTopicJokeActivity.this, controller,
						SHARE_MEDIA.RENREN, getShareMsg());
			}
			break;
		case R.id.menu_share_btn_mms_iv:
			// 短信
			ShareToSNS.shareToMMS(
					ShareTopicJokeActivity.this, getShareToPhoneContent(),
					getShareGatherUrl(), true);
			break;
		case R.id.menu_share_btn_t_iv:
			// 腾讯微博
			if (ShareManager.getInstance().isOauthed(ShareTopicJokeActivity.this,
					SHARE_MEDIA.TENCENT)) {
				// 已经验证过
				ShareManager.getInstance().shareToTWeibo(
						ShareTopicJokeActivity.this, controller, getShareMsg());
			} else {
				// 进行验证
				ShareManager.getInstance().doOauthVerify(
						ShareTopicJokeActivity.this, controller,
						SHARE_MEDIA.TENCENT, getShareMsg());
			}
			break;
		case R.id.menu_share_btn_copy_iv:
			// 复制
			int currentapiVersion = android.os.Build.VERSION.SDK_INT;
			// Copy puts only the summary, not the title, on the clipboard. The version split picks
			// the ClipboardManager class that the running API level offers.
			if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				// Gets a handle to the clipboard service.
				android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

				clipboardManager.getText();
				clipboardManager.setText(gatherJoke.getSummary());
			} else {
				// This gets a handle to the clipboard service.
				android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				clipboardManager.getText();
				clipboardManager.setText(gatherJoke.getSummary());
			}
			
			Toast.makeText(ShareTopicJokeActivity.this,
					"已成功复制到剪切板", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * 获取分享内容，目前只支持文字和图片内容
	 */
	private UMShareMsg getShareMsg() {

		// For title A and summary B, the text is "A:B内容来自于 " followed by the full-site gather
		// link.
		shareMsg.text = getShareToWebContent();

		try {
			// Downloads the topic image on every call and attaches its bytes. Any failure is
			// printed, and the reused message keeps the media from an earlier call, if any.
			byte[] imageData = BaseBitmapManager.getInstance().getBytesByFileName(
					JokesDownloadManager.getInstance().downloadImage(this, gatherJoke.getImgUrl()).getAbsolutePath(), 0, -1);
			
			shareMsg.setMediaData(new UMRichMedia(imageData, UMediaObject.MediaType.IMAGE));
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return shareMsg;
	}

	/**
	 * The full-site host serves the web, QQ and MMS link, while WeChat gets the mobile host from
	 * getShareToWXGatherUrl. Both end in the gather id.
	 */
	private String getShareGatherUrl() {
		return "http://jokesite.example/p/gather/" + gatherJoke.getGatherId();
	}

	private String getShareImageUrl() {
		return gatherJoke.getImgUrl();
	}

	private String getShareToWXGatherUrl() {
		return "http://m.jokesite.example/p/gather/" + gatherJoke.getGatherId();
	}

	private String getShareToPhoneContent() {
		return gatherJoke.getTitle() + ":" + gatherJoke.getSummary();
	}
	
	private String getShareToWebContent() {
		return gatherJoke.getTitle() + ":" + gatherJoke.getSummary() +
				"内容来自于 " + getShareGatherUrl();
	}

	private Bitmap getShareThumbnail() {
		Bitmap thumbnail = null;
		
		// A failed download falls back to the launcher icon, but only on IOException; other
		// exceptions propagate to onClick.
		try {
			thumbnail = BaseBitmapManager.getInstance().getThumbnailByPath(
					this, 
					JokesDownloadManager.getInstance().downloadImage(this, gatherJoke.getImgUrl()).getAbsolutePath(), 
					100, 
					100);
		} catch (IOException e) {
			e.printStackTrace();
			thumbnail = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_launcher);
		}

		return thumbnail;
	}

	/**
	 * 分享到qq获取参数
	 */
	private Bundle getShareToQQParams() {
		Bundle params = new Bundle();
		params.putString("targetUrl", getShareGatherUrl());
		params.putString("title", gatherJoke.getTitle());
		// QQ receives the remote image URL directly, not the downloaded file.
		params.putString("imageUrl", getShareImageUrl());
		params.putString("summary", gatherJoke.getSummary());
		return params;
	}

	/**
	 * Every callback is empty, so QQ results, cancellations and errors are ignored.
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
		// Only request code 64132 with a configured Sina handler is forwarded; other results stop
		// at the superclass.
		if (ssoHandler != null && requestCode == 64132) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.i(TAG, "onDestroy");
		// Clears the topic so the activity no longer holds it after destruction.
		this.gatherJoke = null;
	}

}

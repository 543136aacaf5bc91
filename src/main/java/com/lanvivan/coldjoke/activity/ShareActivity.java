/*
 * Shows a share panel for one joke, anchored to the bottom of the screen and covering 70% of its
 * height. onCreate sets up the WeChat, Umeng and QQ clients, then reads the ShareMessage from the
 * intent extras before the buttons are wired. Each button routes the message to one target: WeChat
 * chats or moments through ShareManager, QQ through TencentManager, other platforms through
 * UMShare, plus copying to the clipboard and adding to favorites. onActivityResult passes the Sina
 * single sign-on result back to the Umeng handler, and onDestroy drops the message objects.
 */
package com.lanvivan.coldjoke.activity;

import android.content.Context;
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
import com.lanvivan.coldjoke.R;
import com.lanvivan.coldjoke.manager.ShareManager;
import com.lanvivan.coldjoke.manager.TencentManager;
import com.lanvivan.coldjoke.manager.UserManager;
import com.lanvivan.coldjoke.model.ShareMessage;
import com.lanvivan.coldjoke.task.JokeFavoriteTask;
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

public class ShareActivity extends BaseActivity implements View.OnClickListener {

	private IWXAPI api;
	private UMSocialService controller;
	private Tencent mTencent;
	private UMShareMsg umShareMsg;
	private ShareMessage shareMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_layout);
		umShareMsg = new UMShareMsg();
		// Replaced by the extra read in initData.
		shareMessage = new ShareMessage();
		api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
		api.registerApp("YOUR_WEIXIN_APP_ID");
		controller = UMServiceFactory.getUMSocialService("Android",
				RequestType.SOCIAL);
		controller.getConfig().setSinaSsoHandler(new SinaSsoHandler());
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				getApplicationContext());
		initData();
		initView();

	}

	private void initData() {
		// The launching intent must carry a ShareMessage under the "shareMessage" key, and it has
		// to be read before any button can use it.
		shareMessage = (ShareMessage) getIntent().getExtras().get("shareMessage");

	}

	@SuppressWarnings("deprecation")
	private void initView() {
		setDialog();
		findViewById(R.id.menu_share_cancle_bt_iv).setOnClickListener(this);
		findViewById(R.id.menu_share_btn_sina_iv).setOnClickListener(this);
		findViewById(R.id.menu_share_btn_weixin_iv).setOnClickListener(this);
		findViewById(R.id.menu_share_btn_social_iv).setOnClickListener(this);
		findViewById(R.id.menu_share_btn_qq_iv).setOnClickListener(this);
		findViewById(R.id.menu_share_btn_qzone_iv).setOnClickListener(this);
		findViewById(R.id.menu_share_btn_renren_iv).setOnClickListener(this);
		findViewById(R.id.menu_share_btn_fav_iv).setOnClickListener(this);
		findViewById(R.id.menu_share_btn_t_iv).setOnClickListener(this);
		findViewById(R.id.menu_share_btn_copy_iv).setOnClickListener(this);

	}

	/**
	 * 设置 Dialog 窗口属性.
	 */
	public void setDialog() {
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		android.view.WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		// For example, on a 1280-pixel-high screen the panel is 896 pixels high and as wide as the
		// screen.
		p.height = (int) (d.getHeight() * 0.7); // 高度设置为屏幕的0.7
		p.width = (int) (d.getWidth() * 1.0); // 宽度设置为屏幕的宽度
		p.alpha = 1.0f; // 设置本身透明度
		p.dimAmount = 0.5f; // 设置黑暗度

		getWindow().setAttributes(p); // 设置生效
		getWindow().setGravity(Gravity.BOTTOM); // 设置靠底部对齐

	}

	/**
	 * Builds the text and image of umShareMsg and then shares directly if the platform is already
	 * authorized, or else starts authorization and passes the message along with it.
	 */
	public void UMShare(SHARE_MEDIA share_MEDIA) {
		// Text choice: a missing title gives only the source line with the share URL; topic jokes
		// use the summary in front of it; all others use the title.
		if (shareMessage.joke_title == null) {
			umShareMsg.describeContents();
			umShareMsg.text = "内容来自于  " + shareMessage.joke_share_url;
		} else if (shareMessage.isTopicJoke) {
			umShareMsg.text = shareMessage.joke_summary + " 内容来自于  "
					+ shareMessage.joke_share_url;
		} else {
			umShareMsg.text = shareMessage.joke_title + " 内容来自于  "
					+ shareMessage.joke_share_url;

		}
		// The image comes from the image loader's disk-cache file for the small image URL; if that
		// read fails, the error is printed and any media set on the reused umShareMsg before stays
		// unchanged.
		if (shareMessage.joke_small_img_url != null) {
			try {
				String path = ImageLoader.getInstance().getDiscCache().get(shareMessage.joke_small_img_url).getAbsolutePath();
				byte[] bytes = BaseBitmapManager.getInstance().getBytesByFileName(path, 0, -1);
				umShareMsg.setMediaData(new UMRichMedia(bytes,UMediaObject.MediaType.IMAGE));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Without an image URL the bundled share icon is encoded as a full-quality PNG and
			// used instead.
			Bitmap bitmap = BaseBitmapManager.getInstance().getBitmapByResid(this, R.drawable.share_icon);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] bytes = baos.toByteArray();
			umShareMsg.setMediaData(new UMRichMedia(bytes, UMediaObject.MediaType.IMAGE));
		}
		if (ShareManager.getInstance().isOauthed(this, share_MEDIA)) {
			ShareManager.getInstance().doShareToSocial(this, controller, share_MEDIA,umShareMsg);
		} else {
			ShareManager.getInstance().doOauthVerify(this, controller,share_MEDIA, umShareMsg);
		}
	}
	/**
	 * 获取进行分享的预览图标 
	 */
	private Bitmap getShareThumbnail() {
		Bitmap bitmap;
		// Uses the bundled icon when there is no image URL, otherwise a 100 by 100 thumbnail of
		// the cached small image.
		if (shareMessage.joke_small_img_url == null) {
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.share_icon);
		} else {
			String path = ImageLoader.getInstance().getDiscCache()
					.get(shareMessage.joke_small_img_url).getAbsolutePath();
			bitmap = BaseBitmapManager.getInstance().getThumbnailByPath(this,
					path, 100, 100);
		}
		return bitmap;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_share_btn_qzone_iv:
			UMShare(SHARE_MEDIA.QZONE);
			break;
		case R.id.menu_share_btn_weixin_iv:
			ShareManager.getInstance().shareToWeixinPerson(this, api,
					shareMessage.joke_share_url, shareMessage.joke_title,
					shareMessage.joke_summary, getShareThumbnail());
			break;
		case R.id.menu_share_btn_social_iv:
			ShareManager.getInstance().shareToWeiXinFriend(this, api,
					shareMessage.joke_share_url, shareMessage.joke_title,
					shareMessage.joke_summary, getShareThumbnail());
			break;
		case R.id.menu_share_btn_qq_iv:
			// QQ takes the target URL, title, image URL and summary as bundle fields, and the
			// image is passed by URL rather than as bytes.
			Bundle params = new Bundle();
			params.putString("targetUrl", shareMessage.joke_share_url);
			params.putString("title", shareMessage.joke_title);
			params.putString("imageUrl", shareMessage.joke_small_img_url);
			params.putString("summary", shareMessage.joke_summary);
			TencentManager.getInstance().onShareToQQ(mTencent, this, params,
					new BaseTencentmIUiListener());
			break;
		case R.id.menu_share_btn_sina_iv:
			UMShare(SHARE_MEDIA.SINA);
			break;
		case R.id.menu_share_btn_renren_iv:
			UMShare(SHARE_MEDIA.RENREN);
			break;
		case R.id.menu_share_btn_t_iv:
			UMShare(SHARE_MEDIA.TENCENT);
			break;
		case R.id.menu_share_btn_copy_iv:
			// From API level 11 the content clipboard class is used and the older text clipboard
			// below that; either way only the joke title is copied.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				android.content.ClipboardManager clip = (android.content.ClipboardManager) getApplicationContext()
						.getSystemService(Context.CLIPBOARD_SERVICE);
				clip.getText();
				clip.setText(shareMessage.joke_title);
			} else {
				android.text.ClipboardManager clip = (android.text.ClipboardManager) getApplicationContext()
						.getSystemService(Context.CLIPBOARD_SERVICE);
				clip.getText();
				clip.setText(shareMessage.joke_title);
			}
			Toast.makeText(this, "已成功复制到剪切板", Toast.LENGTH_SHORT).show();
			break;
		case R.id.menu_share_btn_fav_iv:
			if (UserManager.isLogin(this)) {
				// The toast is shown before JokeFavoriteTask starts and does not wait for its
				// result; users who are not logged in are sent to login instead.
				Toast.makeText(getApplicationContext(), "已收藏", Toast.LENGTH_SHORT)
				.show();
				new JokeFavoriteTask(this,shareMessage.joke_id,0).execute();
			} else {
				ActivityUtils.startActivityNoAnimation(this,
						LoginActivity.class);
			}
			break;
		case R.id.menu_share_cancle_bt_iv:
			ActivityUtils
					.finishActivityWithBottomAnimationOut(ShareActivity.this);
			break;

		}

	}

	/**
	 * Completion, cancel and error results from QQ sharing are received here and ignored.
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
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after the default back handling and applies the bottom slide-out exit.
		ActivityUtils.finishActivityWithBottomAnimationOut(ShareActivity.this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results with this request code are handed to the Sina handler, and only when one is
		// configured.
		UMSsoHandler ssoHandler = controller.getConfig().getSinaSsoHandler();
		// 新浪微博 SSO 授权回调
		if (ssoHandler != null
				&& requestCode == 64132) {
			ssoHandler
					.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the message objects when the activity is destroyed.
		shareMessage = null;
		umShareMsg = null;
	}
}

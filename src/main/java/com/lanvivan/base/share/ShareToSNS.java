/*
 * Sends shared content out by three routes: a SocializeController post for the Sina, Tencent,
 * Renren, Douban and Qzone platforms; a WeChat webpage request through IWXAPI; and an SMS/MMS
 * compose intent. The per-platform shareToX methods call doShareToSocial directly. When
 * postShare's callback reports code 5027 or 5028, it calls doOauthVerify. The success callback of
 * doOauthVerify then calls doShareToSocial again with the same arguments. Results of a share reach
 * the user only as toasts and LOG entries.
 */
package com.lanvivan.base.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.lanvivan.base.util.LOG;
import com.lanvivan.coldjoke.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.umeng.socialize.bean.ShareImage;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.ULocation;
import com.umeng.socialize.common.InfoAgent;
import com.umeng.socialize.controller.OauthHelper;
import com.umeng.socialize.controller.SocializeController;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

public class ShareToSNS {

	/**
	 * Lower bound compared against getWXAppSupportAPI() in shareToWeiXinFriend. An installed
	 * WeChat reporting a smaller value gets the long toast instead of a timeline share.
	 */
	private final static int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	/**
	 * Returns InfoAgent's stored authorization state unchanged. A toast appears only when it is
	 * true, so a false result is silent.
	 */
	public static boolean isOauthed(final Context context,
			OauthHelper.SHARE_MEDIA share_meia) {
		boolean bFlag = false;

		boolean bOauthed = InfoAgent.isOauthed(context, share_meia);

		if (bOauthed) {

			Toast.makeText(context, "已经授权.", Toast.LENGTH_SHORT).show();

			bFlag = true;

		}

		return bFlag;
	}

	/**
	 * Runs the controller's authorization flow. Once it yields a non-empty uid, it shares with the
	 * same arguments via doShareToSocial. A null bundle or an empty uid counts as failure, and
	 * onError only shows the connection-error string.
	 */
	public static void doOauthVerify(final Context context,
			final SocializeController controler,
			final OauthHelper.SHARE_MEDIA share_meia, final String shareContent,
			ShareImage shareImage, final ULocation location) {
		controler.doOauthVerify(context, share_meia,
				new SocializeListeners.OauthCallbackListener() {

					@Override
					public void onError(SocializeException e,
							OauthHelper.SHARE_MEDIA arg1) {

						Toast.makeText(context, R.string.err_connecting,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onComplete(Bundle value,
							OauthHelper.SHARE_MEDIA platform) {
						// 获取uid
						String uid = value == null ? null : value.getString("uid");

						// uid不为空，获取授权信息成功。
						if (value != null && !TextUtils.isEmpty(uid)) {
							Toast.makeText(context, "授权成功.", Toast.LENGTH_SHORT)
									.show();

							doShareToSocial(context, controler,
									share_meia, shareContent, shareImage,
									location);
						} else {
							Toast.makeText(context, "授权失败", Toast.LENGTH_SHORT)
									.show();
						}

					}
				});
	}

	public static void doShareToSocial(final Context context,
			final SocializeController controler,
			final OauthHelper.SHARE_MEDIA share_media, final String shareContent,
			ShareImage shareImage, final ULocation location) {

		// A missing ShareImage posts with null image bytes. location is not given to postShare; it
		// is only carried so it can be forwarded to doOauthVerify on reauthorization.
		byte[] image = shareImage == null ? null : shareImage.getImageBytes();

		controler.postShare(context, shareContent, image, share_media, null,
				new SocializeListeners.SnsPostListener() {

					@Override
					public void onStart() {
						Toast.makeText(context, "开始分享.", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onComplete(OauthHelper.SHARE_MEDIA platform,
							int eCode, SocializeEntity entity) {

						// Codes not listed below leave eMsg empty and show no toast, so the final
						// LOG line records an empty message.
						String eMsg = "";
						switch (eCode) {
						case 1000:
							eMsg = "真抱歉，出现了未知错误，稍后再分享嘛";
							Toast.makeText(context, eMsg, Toast.LENGTH_SHORT)
									.show();

							break;
						case 5016:
							eMsg = "你分享的内容是重复的啊，换个笑话再分享嘛！";
							Toast.makeText(context, eMsg, Toast.LENGTH_SHORT)
									.show();

							break;
						// Codes 5028 and 5027 both rerun authorization with the original
						// arguments, which on success posts again from doOauthVerify's callback.
						case 5028:
							eMsg = "你的授权已经过期啦，重新授权再试试嘛！";
							Toast.makeText(context, eMsg, Toast.LENGTH_SHORT)
									.show();
							doOauthVerify(context, controler, share_media,
									shareContent, shareImage, location);
							break;
						case 5027:
							eMsg = "你的授权已经过期啦，重新授权再试试嘛！";
							Toast.makeText(context, eMsg, Toast.LENGTH_SHORT)
									.show();

							doOauthVerify(context, controler, share_media,
									shareContent, shareImage, location);
							break;

						case 200:
							eMsg = "恭喜你，分享成功啦!";
							Toast.makeText(context, eMsg, Toast.LENGTH_SHORT)
									.show();

							break;

						// This branch also logs the numeric code, besides the message logged after
						// the switch.
						case -101:
							eMsg = "分享失败";
							Toast.makeText(context, eMsg, Toast.LENGTH_SHORT)
									.show();
							LOG.i(context, "share to " + share_media,
									String.valueOf(eCode));

							break;

						}

						LOG.i(context, "share to " + share_media, eMsg);
					}
				});
	}

	/**
	 * Targets a single WeChat chat (WXSceneSession). Unlike shareToWeiXinFriend, it checks only
	 * that WeChat is installed, not its API level.
	 */
	public static void shareToWeixinPerson(final Context context, IWXAPI api,
			String shareUrl, String shareTitle, String shareContent) {
		if (!api.isWXAppInstalled()) {
			Toast.makeText(context, R.string.weixin_not_installed, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		shareToWeixin(context, api, shareUrl, shareTitle, shareContent,
				SendMessageToWX.Req.WXSceneSession);

	}

	public static void shareToWeiXinFriend(final Context context, IWXAPI api,
			String shareUrl, String shareTitle, String shareContent) {

		if (!api.isWXAppInstalled()) {
			Toast.makeText(context, R.string.weixin_not_installed, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		// A timeline post is attempted only when the installed WeChat's support level reaches
		// TIMELINE_SUPPORTED_VERSION; otherwise nothing is sent.
		if (api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION) {

			shareToWeixin(context, api, shareUrl, shareTitle, shareContent,
					SendMessageToWX.Req.WXSceneTimeline);

		} else {

			Toast.makeText(context, "你的微信版本低于4.2，不支持朋友圈分享功能，你可选择分享至微信好友。",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Wraps the URL in a webpage object. A null title or content leaves that WXMediaMessage field
	 * unset. It does no install check itself; the two wrappers above do.
	 */
	public static void shareToWeixin(final Context context, IWXAPI api,
			String shareUrl, String shareTitle, String shareContent, int scene) {

		WXWebpageObject webObject = new WXWebpageObject();
		webObject.webpageUrl = shareUrl;
		WXMediaMessage msg = new WXMediaMessage(webObject);

		if (shareTitle != null) {
			msg.title = shareTitle;
		}

		if (shareContent != null) {
			msg.description = shareContent;
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The id is "webpage" plus the current millis, e.g. 12345 gives "webpage12345". Two calls
		// in the same millisecond get the same id.
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = scene;

		api.sendReq(req);
	}

	/**
	 * Opens the messaging compose screen with the text in the sms_body extra. The body is the
	 * title, a space or the image marker, the URL, and a fixed suffix. For example, title "A" and
	 * URL "u" without an image give "A u " plus the suffix.
	 */
	@SuppressWarnings("deprecation")
	public static void shareToMMS(final Context context, String title,
			String shareUrl, boolean hasImage) {

		String shareContent = "";
		if (!hasImage) {
			shareContent = title + " " + shareUrl + " 内容来自于爱讲冷笑话.";
		} else {
			shareContent = title + "[图片] " + shareUrl + " 内容来自于爱讲冷笑话.";
		}
		Intent it = new Intent(Intent.ACTION_VIEW);
		it.putExtra("sms_body", shareContent);
		it.setType("vnd.android-dir/mms-sms");
		context.startActivity(it);

	}

	public static void shareToEmail(final Context context, String title,
			String filePath) {
	}

	/**
	 * This method and the four below differ only in the SHARE_MEDIA constant passed to
	 * doShareToSocial, and none calls isOauthed first.
	 */
	public static void shareToWeibo(final Context context,
			SocializeController controler, String shareContent,
			ShareImage shareImage, ULocation location) {

		doShareToSocial(context, controler, OauthHelper.SHARE_MEDIA.SINA, shareContent,
				shareImage, location);

	}

	public static void shareToTWeibo(final Context context,
			SocializeController controler, String shareContent,
			ShareImage shareImage, ULocation location) {
		doShareToSocial(context, controler, OauthHelper.SHARE_MEDIA.TENCENT, shareContent,
				shareImage, location);

	}

	public static void shareToRenren(final Context context,
			SocializeController controler, String shareContent,
			ShareImage shareImage, ULocation location) {
		doShareToSocial(context, controler, OauthHelper.SHARE_MEDIA.RENREN, shareContent,
				shareImage, location);

	}

	public static void shareToDouban(final Context context,
			SocializeController controler, String shareContent,
			ShareImage shareImage, ULocation location) {
		doShareToSocial(context, controler, OauthHelper.SHARE_MEDIA.DOUBAN, shareContent,
				shareImage, location);

	}

	public static void shareToQzone(final Context context,
			SocializeController controler, String shareContent,
			ShareImage shareImage, ULocation location) {
		doShareToSocial(context, controler, OauthHelper.SHARE_MEDIA.QZONE, shareContent,
				shareImage, location);

	}

	/**
	 * A null type yields the bare millisecond timestamp as the id.
	 */
	private static String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
}

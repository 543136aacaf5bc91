/*
 * Sends share content to social platforms by two routes. UMSocialService targets go through
 * doShareToSocial, whose listener turns result codes into toasts; on an expired-authorization code
 * it runs doOauthVerify, which shares the same message again once authorization returns a uid.
 * WeChat targets skip that service and build a webpage request for the IWXAPI, after checking that
 * the app is installed and, for the timeline scene, that its reported API level is high enough. No
 * per-share state is kept, so every call carries its own context, controller or api.
 */
package com.lanvivan.coldjoke.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.lanvivan.coldjoke.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.UMShareMsg;
import com.umeng.socialize.controller.UMInfoAgent;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

public class ShareManager {
	/**
	 * Lowest getWXAppSupportAPI() value for which shareToWeiXinFriend sends a timeline share;
	 * below it only a toast is shown.
	 */
	private final static int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	private static ShareManager instance = null;

	public static ShareManager getInstance() {
		if (instance == null) {
			synchronized (ShareManager.class) {
				if (instance == null) {
					instance = new ShareManager();
				}
			}
		}
		return instance;
	}

	private ShareManager() {

	}
	
	//查询是否已经授权
	public boolean isOauthed(Context context,SHARE_MEDIA share_MEDIA){
		
		// Returns true only when the SDK reports this platform as authorized, and then also shows
		// a toast, so a caller using this as a silent check still puts a message on screen.
		if (UMInfoAgent.isOauthed(context,share_MEDIA)) {
			Toast.makeText(context, "已经授权.", Toast.LENGTH_SHORT).show();
			return true;
		}
		else
			return false;
	}
	
	//用户授权
    public void doOauthVerify(final Context context,final UMSocialService controller,final SHARE_MEDIA share_MEDIA,final UMShareMsg shareMsg){
		// Only onComplete can start a share; start and cancel do nothing, so a cancelled
		// authorization ends without any message.
		controller.doOauthVerify(context, share_MEDIA, new SocializeListeners.UMAuthListener() {
			
			@Override
			public void onStart(SHARE_MEDIA share_MEDIA) {
				
			}
			
			@Override
			public void onError(SocializeException e, SHARE_MEDIA share_MEDIA) {
				Toast.makeText(context, "授权失败", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onComplete(Bundle value, SHARE_MEDIA share_MEDIA) {
				// Success needs a bundle with a non-empty "uid"; a null bundle or a missing uid is
				// shown as a failure and nothing is shared.
				if (value != null && !TextUtils.isEmpty(value.getString("uid"))) {
					Toast.makeText(context, "授权成功.", Toast.LENGTH_SHORT).show();
					//当授权成功后顺势分享出去
					doShareToSocial(context,controller,share_MEDIA,shareMsg);
				} else {
					Toast.makeText(context, "授权失败",
							Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onCancel(SHARE_MEDIA share_MEDIA) {
				
			}
		});
		
	}
	
	public void doShareToSocial(final Context context,final UMSocialService controller,final SHARE_MEDIA share_MEDIA,final UMShareMsg shareMsg){
		// The outcome of the post reaches the user only through toasts from this listener, and
		// codes the switch does not list show nothing at all.
		controller.postShare(context, share_MEDIA, shareMsg, new SocializeListeners.SnsPostListener() {
			
			public void onStart() {	
				
				Toast.makeText(context, "开始分享.", Toast.LENGTH_SHORT).show();			
			}
			

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode,
					SocializeEntity entity) {
				String showText=null;
                switch (eCode){
                case 200:
                    showText="恭喜你，分享成功啦!";
                   Toast.makeText(context, showText, Toast.LENGTH_SHORT).show();
                    break;
                case 1000:
                    showText="真抱歉，出现了未知错误，稍后再分享嘛";
                   Toast.makeText(context, showText, Toast.LENGTH_SHORT).show();

                    break;
                case 5016:
                	showText="你分享的内容是重复的啊，换个笑话再分享嘛！";
                    Toast.makeText(context, showText, Toast.LENGTH_SHORT).show();

                    break;
                // Codes 5027 and 5028 are handled alike: after the toast, doOauthVerify runs with
                // the same arguments and, if it yields a uid, calls doShareToSocial again, so the
                // same message is retried.
                case 5027:
                	showText="你的授权已经过期啦，重新授权再试试嘛！";
                    Toast.makeText(context, showText, Toast.LENGTH_SHORT).show();
                    doOauthVerify(context,controller, share_MEDIA, shareMsg);
                	break;
                case -101:
                	showText="分享失败";
                	 Toast.makeText(context, showText, Toast.LENGTH_SHORT).show();
                	break;
                case 5028:
                	showText="你的授权已经过期啦，重新授权再试试嘛！";
                    Toast.makeText(context, showText, Toast.LENGTH_SHORT).show();
                    doOauthVerify(context,controller, share_MEDIA, shareMsg);
                	break;
                }	
			}
		});
	}
	
	public void shareToWeixinPerson(Context context,IWXAPI api,String shareUrl,String title,String description,Bitmap icon){
		// Without the app installed only a toast appears; otherwise the message goes to the
		// session scene.
		if (!api.isWXAppInstalled()) {
			Toast.makeText(context, R.string.weixin_not_installed, Toast.LENGTH_SHORT).show();
		}else{
			shareToWeixin(context,api, shareUrl, title, description, SendMessageToWX.Req.WXSceneSession,icon);
		}
	}
	
	public void shareToWeiXinFriend(Context context,IWXAPI api,String shareUrl,String title,String description,Bitmap icon){
		if (!api.isWXAppInstalled()) {
			Toast.makeText(context, R.string.weixin_not_installed, Toast.LENGTH_SHORT).show();
		} else 
		if (api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION) {
			shareToWeixin(context,api, shareUrl, title, description, SendMessageToWX.Req.WXSceneTimeline,icon);
		} else {
			Toast.makeText(context, "你的微信版本低于4.2，不支持朋友圈分享功能，你可选择分享至微信好友。", Toast.LENGTH_LONG).show();
		}
	}
	
	public void shareToWeixin(Context context,IWXAPI api ,String shareUrl,String title,String description,
			int shareType,Bitmap icon) {
		// The shared item is a webpage link; a null icon falls back to the launcher drawable, so
		// the message always has a thumbnail.
		WXMediaMessage msg = null;
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shareUrl;
		msg = new WXMediaMessage(webpage);
		if(icon==null)
			msg.setThumbImage(BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_launcher));
		else
			msg.setThumbImage(icon);
		
		// A null title or description leaves the message's own defaults in place rather than
		// writing null.
		if(title!=null)
			msg.title = title;
		if(description!=null)
			msg.description = description;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Requests sent in different milliseconds get different transaction tags, since the tag
		// ends with the current time.
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = shareType;
		api.sendReq(req);
	}
	

	//新浪微博
	public void shareToWeibo(Context context, UMSocialService controller,UMShareMsg shareMsg) {
		// The platform helpers only fix the SHARE_MEDIA value; none checks authorization first, so
		// an expired one is handled by doShareToSocial's re-authorization path.
		doShareToSocial(context,controller,SHARE_MEDIA.SINA,shareMsg);
	}

	//腾讯微博
	public void shareToTWeibo(Context context, UMSocialService controller,UMShareMsg shareMsg) {
		doShareToSocial(context,controller,SHARE_MEDIA.TENCENT,shareMsg);
	}
	
	//人人网
	public void shareToRenren(Context context, UMSocialService controller,UMShareMsg shareMsg) {
		doShareToSocial(context,controller,SHARE_MEDIA.RENREN,shareMsg);
	}
	
	//QQ空间
	public void shareToQzone(Context context, UMSocialService controller,UMShareMsg shareMsg) {
		doShareToSocial(context,controller,SHARE_MEDIA.QZONE,shareMsg);
	}

	// 微信
	private String buildTransaction(final String type) {
		// Example: type "webpage" at time 12345 gives "webpage12345"; a null type gives "12345"
		// alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
	

}

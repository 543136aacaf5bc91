/* Stand-in for the social share SDK's authorisation record (older API): see controller.UMInfoAgent. */
package com.umeng.socialize.common;

import android.content.Context;

import com.umeng.socialize.controller.OauthHelper;
import com.umeng.socialize.controller.UMInfoAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class InfoAgent {
	public static boolean isOauthed(Context context, OauthHelper.SHARE_MEDIA platform) {
		try {
			return UMInfoAgent.isOauthed(context, SHARE_MEDIA.valueOf(platform.name()));
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}

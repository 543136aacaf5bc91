/* Stand-in for the social share SDK's platforms (newer API): see controller.UMSocialService. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA, TENCENT, RENREN, QZONE
}

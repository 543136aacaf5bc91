/* Stand-in for the social share SDK's platforms (older API): see SocializeController. */
package com.umeng.socialize.controller;

public class OauthHelper {
	public enum SHARE_MEDIA {
		SINA, TENCENT, RENREN, DOUBAN, QZONE
	}
}

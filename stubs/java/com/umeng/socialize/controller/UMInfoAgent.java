/* Stand-in for the social share SDK's authorisation record: the platforms authorised so far. */
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashSet;
import java.util.Set;

public class UMInfoAgent {
	private static final Set<String> oauthed = new HashSet<String>();

	public static boolean isOauthed(Context context, SHARE_MEDIA platform) {
		return oauthed.contains(platform.name());
	}

	static void setOauthed(String platform) {
		oauthed.add(platform);
	}
}

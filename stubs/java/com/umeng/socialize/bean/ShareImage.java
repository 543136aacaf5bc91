/* Stand-in for the social share SDK's picture (older API). */
package com.umeng.socialize.bean;

import android.content.Context;

public class ShareImage {
	private byte[] bytes;

	public ShareImage(Context context, byte[] bytes) {
		this.bytes = bytes;
	}

	public byte[] getImageBytes() {
		return bytes;
	}
}

/* Stand-in for the social share SDK's message (newer API): text and an optional picture. */
package com.umeng.socialize.bean;

import com.umeng.socialize.media.UMRichMedia;

public class UMShareMsg {
	public String text;
	private UMRichMedia media;

	public int describeContents() {
		return 0;
	}

	public void setMediaData(UMRichMedia media) {
		this.media = media;
	}

	public UMRichMedia getMedia() {
		return media;
	}
}

/* Stand-in for the social share SDK's picture attachment (newer API). */
package com.umeng.socialize.media;

public class UMRichMedia implements UMediaObject {
	private byte[] bytes;

	public UMRichMedia(byte[] bytes, UMediaObject.MediaType type) {
		this.bytes = bytes;
	}

	public byte[] getBytes() {
		return bytes;
	}
}

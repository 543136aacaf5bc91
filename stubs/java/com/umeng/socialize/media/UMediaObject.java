/* Stand-in for the social share SDK's media kinds. */
package com.umeng.socialize.media;

public interface UMediaObject {
	enum MediaType {
		IMAGE
	}
}

/* Stand-in for the social share SDK's callbacks, for both of its APIs. */
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.OauthHelper;
import com.umeng.socialize.exception.SocializeException;

public class SocializeListeners {
	public interface UMAuthListener {
		void onStart(SHARE_MEDIA platform);

		void onError(SocializeException e, SHARE_MEDIA platform);

		void onComplete(Bundle value, SHARE_MEDIA platform);

		void onCancel(SHARE_MEDIA platform);
	}

	public interface OauthCallbackListener {
		void onError(SocializeException e, OauthHelper.SHARE_MEDIA platform);

		void onComplete(Bundle value, OauthHelper.SHARE_MEDIA platform);
	}

	public interface SnsPostListener {
		void onStart();

		/**
		 * These empty default bodies let a listener override just the overload it uses; the SDK's
		 * listener methods have no body.
		 */
		default void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
		}

		default void onComplete(OauthHelper.SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
		}
	}
}

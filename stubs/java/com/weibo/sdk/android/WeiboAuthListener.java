/* Stand-in for the Weibo SDK's sign-in callback: see sso.SsoHandler. */
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {
	void onComplete(Bundle values);

	void onCancel();

	void onWeiboException(WeiboException e);

	void onError(WeiboDialogError e);
}

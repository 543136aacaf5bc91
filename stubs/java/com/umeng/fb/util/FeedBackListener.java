/* Stand-in for the feedback SDK's form callback (older API): see com.umeng.fb.UMFeedbackService. */
package com.umeng.fb.util;

import android.app.Activity;

import java.util.Map;

public interface FeedBackListener {
	void onSubmitFB(Activity activity);

	void onResetFB(Activity activity, Map<String, String> contactMap, Map<String, String> remarkMap);
}

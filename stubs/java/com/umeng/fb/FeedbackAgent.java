/*
 * Stand-in for the feedback SDK (newer API), which no registry here serves and whose service
 * cannot be reached from this host. Opening the feedback screen is logged under the tag
 * "Feedback".
 */
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class FeedbackAgent {
	public FeedbackAgent(Context context) {
	}

	/**
	 * Only logs; the SDK starts its feedback activity.
	 */
	public void startFeedbackActivity() {
		Log.i("Feedback", "startFeedbackActivity");
	}
}

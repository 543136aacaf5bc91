/*
 * Stand-in for the feedback SDK (older API), which no registry here serves. It keeps the
 * contact and remark maps it is given; opening the feedback screen is logged under the tag
 * "Feedback" with them.
 */
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

import com.umeng.fb.util.FeedBackListener;

import java.util.Map;

public class UMFeedbackService {
	private static Map<String, String> contactMap;
	private static Map<String, String> remarkMap;

	/**
	 * Empty, so no reply notification is ever shown, unlike the SDK.
	 */
	public static void enableNewReplyNotification(Context context, NotificationType type) {
	}

	public static void setContactMap(Map<String, String> map) {
		contactMap = map;
	}

	public static void setRemarkMap(Map<String, String> map) {
		remarkMap = map;
	}

	/**
	 * The listener is dropped, so neither of its callbacks is ever called here.
	 */
	public static void setFeedBackListener(FeedBackListener listener) {
	}

	public static void setGoBackButtonVisible() {
	}

	public static void openUmengFeedbackSDK(Context context) {
		Log.i("Feedback", "openUmengFeedbackSDK contact=" + contactMap + " remark=" + remarkMap);
	}
}

/*
 * Static helpers that build an Intent for a target Activity class, start it, and can finish the
 * caller or override the transition. The animated variants call overridePendingTransition right
 * after startActivity or finish, which is when the platform expects it for the animation to apply.
 */
package com.lanvivan.coldjoke.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lanvivan.coldjoke.R;

/**
 * 页面跳转和关闭，带各自的切换动画
 */
public class ActivityUtils {

	public static void startActivity(Activity activity, Class<?> cls) {
		activity.startActivity(new Intent(activity, cls));
	}

	public static void startActivityAndFinish(Activity activity, Class<?> cls) {
		startActivity(activity, cls);
		activity.finish();
	}

	public static void startActivityWithExtras(Activity activity, Class<?> cls, Bundle extras) {
		activity.startActivity(new Intent(activity, cls).putExtras(extras));
	}

	public static void startActivityNoAnimation(Context context, Class<?> cls) {
		// Passes an empty Bundle so the shared path can always call putExtras.
		startActivityWithExtrasNoAmin(context, cls, new Bundle());
	}

	public static void startActivityWithExtrasNoAmin(Context context, Class<?> cls, Bundle extras) {
		Intent intent = new Intent(context, cls).putExtras(extras);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// A Context that is not an Activity, such as the application, has no task to start into,
		// so the platform requires FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void startActivityWithAnimationRightIn(Activity activity, Class<?> cls) {
		startActivity(activity, cls);
		// 0 for the exit animation means the current screen leaves with no animation.
		activity.overridePendingTransition(R.anim.popup_animation_enter, 0);
	}

	public static void startActivityWithExtrasWithBottomAnimationIn(Activity activity, Class<?> cls, Bundle extras) {
		startActivityWithExtras(activity, cls, extras);
		activity.overridePendingTransition(R.anim.umeng_socialize_slide_in_from_bottom, 0);
	}

	public static void finishActivity(Activity activity) {
		activity.finish();
	}

	public static void finishActivityWithAnimationRightOut(Activity activity) {
		activity.finish();
		activity.overridePendingTransition(0, R.anim.popup_animation_exit);
	}

	public static void finishActivityWithBottomAnimationOut(Activity activity) {
		activity.finish();
		activity.overridePendingTransition(0, R.anim.umeng_socialize_slide_out_from_bottom);
	}

	/**
	 * Uses the field's window token, so the field must be attached to a window for the keyboard to
	 * close.
	 */
	public static void hideInput(Activity activity, EditText editText) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
}

/*
 * Reads one attribute from the context's theme. Each method wraps it in a one-element array, reads
 * index 0 with a fallback, and then recycles the TypedArray.
 */
package com.lanvivan.coldjoke.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

@SuppressLint("Recycle")
public class ResUtil {
	public static Drawable getDrawable(Context context, int attr) {
		int[] attrs = { attr };
		TypedArray array = context.obtainStyledAttributes(attrs);
		Drawable drawable = array.getDrawable(0);
		array.recycle();

		return drawable;
	}

	public static int getColor(Context context, int attr, int defaultColor) {
		int[] attrs = { attr };
		TypedArray array = context.obtainStyledAttributes(attrs);
		// defaultColor is a color resource id, resolved through the resources as the fallback.
		int color = array.getColor(0, context.getResources().getColor(defaultColor));
		array.recycle();

		return color;
	}

	public static int getDimens(Context context, int attr) {
		int[] attrs = { attr };
		TypedArray array = context.obtainStyledAttributes(attrs);
		// Falls back to 8 pixels when the theme gives no value.
		int dimens = array.getDimensionPixelSize(0, 8);
		array.recycle();

		return dimens;
	}
}

/*
 * Implements the image loader's BitmapDisplayer with a display step that returns null for any
 * bitmap, view or load source.
 */
package com.nostra13.universalimageloader.core.display;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;

public class ScalBitmapDisplayer implements BitmapDisplayer {

	// Displays nothing; the image view is left untouched
	@Override
	public Bitmap display(Bitmap bitmap, ImageView imageView, LoadedFrom loadedFrom) {
		return null;
	}
}

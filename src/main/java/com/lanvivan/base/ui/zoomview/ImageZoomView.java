/*
 * View that draws one bitmap at the zoom and pan held in a ZoomState. It registers as the state's
 * Observer, so any notifyObservers call after a real change triggers invalidate and a fresh
 * onDraw. onDraw maps a source rectangle of the bitmap, sized by zoom and centred on the pan
 * point, onto the whole view.
 */
package com.lanvivan.base.ui.zoomview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

/**
 * Draws a bitmap at the zoom and pan of its ZoomState.
 */
public class ImageZoomView extends View implements Observer {
	/**
	 * Bitmap filtering smooths the image when it is scaled up or down.
	 */
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect mRectSrc = new Rect();
	private final Rect mRectDst = new Rect();
	private Bitmap mBitmap;
	private ZoomState mState;

	public ImageZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(Bitmap bitmap) {
		mBitmap = bitmap;
		invalidate();
	}

	public void setZoomState(ZoomState state) {
		// Detaching from the old state stops it from redrawing this view after a replacement.
		if (mState != null) {
			mState.deleteObserver(this);
		}
		mState = state;
		mState.addObserver(this);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn until there is a bitmap, a state and a laid-out size. The size check
		// also avoids dividing by zero below.
		if (mBitmap == null || mState == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		int bitmapWidth = mBitmap.getWidth();
		int bitmapHeight = mBitmap.getHeight();
		// scale that fits the whole image in the view at zoom 1
		float fit = Math.min((float) viewWidth / bitmapWidth, (float) viewHeight / bitmapHeight);
		float scale = fit * mState.getZoom();
		float srcWidth = viewWidth / scale;
		float srcHeight = viewHeight / scale;
		// Example: view 1000x500, bitmap 2000x2000, fit 0.25, zoom 2 gives scale 0.5. The source
		// is then 2000x1000, and pan 0.5 gives rectangle (0,500)-(2000,1500) drawn over the full
		// view.
		float left = mState.getPanX() * bitmapWidth - srcWidth / 2;
		float top = mState.getPanY() * bitmapHeight - srcHeight / 2;
		mRectSrc.set((int) left, (int) top, (int) (left + srcWidth), (int) (top + srcHeight));
		mRectDst.set(0, 0, viewWidth, viewHeight);
		canvas.drawBitmap(mBitmap, mRectSrc, mRectDst, mPaint);
	}

	@Override
	public void update(Observable observable, Object data) {
		invalidate();
	}
}

/*
 * Turns one-finger drags on a view into changes of a shared ZoomState. Each move is measured from
 * the previous event as a fraction of the view size. The move changes either the zoom or the pan,
 * depending on the control type. Then it notifies observers. setZoomState must be called before
 * the first touch arrives.
 */
package com.lanvivan.base.ui.zoomview;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener for an ImageZoomView: a drag pans the image (PAN) or changes the zoom (ZOOM).
 */
public class SimpleZoomListener implements View.OnTouchListener {

	public enum ControlType {
		PAN, ZOOM
	}

	private ControlType mControlType = ControlType.ZOOM;
	private ZoomState mState;
	private float mX;
	private float mY;

	public void setZoomState(ZoomState state) {
		mState = state;
	}

	public void setControlType(ControlType controlType) {
		mControlType = controlType;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mX = x;
			mY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// Relative movement since the last event: a drag across the whole view height gives dy
			// of 1.
			float dx = (x - mX) / v.getWidth();
			float dy = (y - mY) / v.getHeight();
			if (mControlType == ControlType.ZOOM) {
				// Exponential zoom: dragging up a full height (dy -1) multiplies zoom by 20, and
				// half a height by about 4.47. Dragging down divides in the same way.
				mState.setZoom(mState.getZoom() * (float) Math.pow(20, -dy));
			} else {
				// The pan moves against the finger so the image follows it. Dividing by zoom keeps
				// the movement proportional when zoomed in.
				mState.setPanX(mState.getPanX() - dx / mState.getZoom());
				mState.setPanY(mState.getPanY() - dy / mState.getZoom());
			}
			mState.notifyObservers();
			mX = x;
			mY = y;
			break;
		}
		// Returning true claims the gesture so the later move events keep arriving.
		return true;
	}
}

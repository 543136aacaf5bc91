/*
 * Holds the values without clamping, and all three start at 0 until set. A setter marks the state
 * changed only when the value really differs. Callers can change several values and then call
 * notifyObservers once, and observers redraw only if something changed.
 */
package com.lanvivan.base.ui.zoomview;

import java.util.Observable;

/**
 * Zoom and pan of an ImageZoomView. Pan is the image point at the view centre, from 0 to 1 on
 * each axis; zoom 1 fits the image to the view. Observers redraw on notifyObservers.
 */
public class ZoomState extends Observable {
	private float mZoom;
	private float mPanX;
	private float mPanY;

	public float getPanX() {
		return mPanX;
	}

	public float getPanY() {
		return mPanY;
	}

	public float getZoom() {
		return mZoom;
	}

	public void setPanX(float panX) {
		if (panX != mPanX) {
			mPanX = panX;
			setChanged();
		}
	}

	public void setPanY(float panY) {
		if (panY != mPanY) {
			mPanY = panY;
			setChanged();
		}
	}

	public void setZoom(float zoom) {
		if (zoom != mZoom) {
			mZoom = zoom;
			setChanged();
		}
	}
}

/*
 * Stand-in for the sliding menu library, which no registry here serves. A FrameLayout whose
 * first child is the menu and whose second child is the content: toggle() slides the content
 * aside to show the menu, or back. The menu takes only the part of the width that the open
 * content leaves free. A rightward swipe on the content opens the menu (touch mode 1: anywhere;
 * mode 0: only from the left edge), and a leftward swipe closes it.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	private static final float OPEN = 0.8f;

	private boolean menuShowing;
	private int touchMode;
	private float downX;
	private float downY;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		getChildAt(0).measure(MeasureSpec.makeMeasureSpec((int) (getMeasuredWidth() * OPEN), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
	}

	/** Takes the gesture from the views below once it is a swipe that opens or closes the menu. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			float dx = ev.getX() - downX;
			boolean horizontal = Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
					&& Math.abs(dx) > Math.abs(ev.getY() - downY);
			float edge = 48 * getResources().getDisplayMetrics().density;
			if (horizontal && dx > 0 && !menuShowing && (touchMode == 1 || downX < edge)) {
				showMenu();
				return true;
			}
			if (horizontal && dx < 0 && menuShowing) {
				showContent();
				return true;
			}
		}
		return false;
	}

	/** A gesture that no view below took, and the rest of one that this took. */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		onInterceptTouchEvent(ev);
		return true;
	}

	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	/**
	 * The menu shows and the content jumps aside at once, with no slide animation, unlike the
	 * library, whose toggle() animates by default.
	 */
	public void showMenu() {
		menuShowing = true;
		getChildAt(0).setVisibility(View.VISIBLE);
		getChildAt(1).setTranslationX(getWidth() * OPEN);
	}

	public void showContent() {
		menuShowing = false;
		getChildAt(0).setVisibility(View.INVISIBLE);
		getChildAt(1).setTranslationX(0);
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	/**
	 * Only mode 1 changes anything here; every other mode, including the library's 2 (no swipe),
	 * still opens the menu from the left edge.
	 */
	public void setTouchModeAbove(int mode) {
		touchMode = mode;
	}
}

/*
 * Stand-in for the sliding menu library, which no registry here serves. A FrameLayout whose
 * first child is the menu and whose second child is the content: toggle() slides the content
 * aside to show the menu, or back. No swipe gesture is handled, so
 * the touch mode has no effect.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	private boolean menuShowing;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		menuShowing = true;
		getChildAt(0).setVisibility(View.VISIBLE);
		getChildAt(1).setTranslationX(getWidth() * 0.8f);
	}

	public void showContent() {
		menuShowing = false;
		getChildAt(0).setVisibility(View.INVISIBLE);
		getChildAt(1).setTranslationX(0);
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void setTouchModeAbove(int mode) {
	}
}

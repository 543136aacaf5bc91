/*
 * Edit text whose back-key callback runs before the input method handles the key, so it fires even
 * while the soft keyboard is open.
 */
package com.lanvivan.coldjoke.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class JokeEditText extends EditText {

	public JokeEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public JokeEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public JokeEditText(Context context) {
		super(context);
	}

	private Runnable backKeyRunnable;

	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		// The action is not checked, so one press runs the callback on both down and up; the event
		// still continues to normal handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (backKeyRunnable != null) {
				backKeyRunnable.run();
			}
		}
		return super.dispatchKeyEventPreIme(event);
	}

	public void setBackKeyEventCallBack(Runnable callBack) {
		backKeyRunnable = callBack;
	}
}

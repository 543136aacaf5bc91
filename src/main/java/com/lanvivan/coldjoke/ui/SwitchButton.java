/*
 * CompoundButton that only passes on the Context and AttributeSet constructor, so it can only be
 * built that way, as layout inflation does.
 */
package com.lanvivan.coldjoke.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关按钮：点击切换选中状态，状态变化时通知OnCheckedChangeListener
 */
public class SwitchButton extends CompoundButton {

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

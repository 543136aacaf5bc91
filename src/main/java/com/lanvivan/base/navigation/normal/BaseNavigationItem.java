/*
 * Holds one tab's configuration as plain values read by BaseNavigationGroup: icon drawable ids for
 * both states, a label resource id, text size and colours, optional background ids, flags for
 * showing the bar and recreating the activity, the Intent to host, and an optional effect overlay.
 * The Intent-only constructor leaves every other field at zero, false or null; this suits the
 * popup item, where pop reads only the intent and the new-instance flag.
 */
package com.lanvivan.base.navigation.normal;

import android.content.Intent;
import android.widget.RelativeLayout;

import java.io.Serializable;

/**
 * 底部导航Item
 */
public class BaseNavigationItem implements Serializable {
	private static final long serialVersionUID = -2829142267899279426L;
	// 变量：默认图标
	private int unfocusIcon = 0;
	// 变量：高亮时使用图标
	private int focusIcon = 0;
	// 变量：导航名称
	private int text = 0;
	// 变量：底栏字大小
	private float textSize = 0;
	// 变量：底栏字点中色
	private int textFocusColor = 0;
	// 变量：底栏字默认色
	private int textUnfocusColor = 0;
	// 变量：底栏项点中底色
	private int focusBackground = 0;
	// 变量：底栏项默认底色
	private int unfocusBackground = 0;
	// 变量：是否需要底栏显示
	private boolean isNavShow = false;
	// 变量：是否为新建页面
	private boolean newInstance = false;
	// 变量：窗体Intent
	private Intent intent = null;
	// 变量：特效层
	private RelativeLayout effectLayout = null;

	/**
	 * isBottomshow is stored as isNavShow and decides whether select shows the bar for this tab.
	 */
	public BaseNavigationItem(int unfocusIcon, int focusIcon, int text,
			float textSize, int textFocusColor, int textUnfocusColor,
			int focusBackground, int unfocusBackground, boolean isBottomshow,boolean newInstance,
			RelativeLayout effectLayout, Intent intent) {
		this.unfocusIcon = unfocusIcon;
		this.focusIcon = focusIcon;
		this.text = text;
		this.textSize = textSize;
		this.textFocusColor = textFocusColor;
		this.textUnfocusColor = textUnfocusColor;
		this.focusBackground = focusBackground;
		this.unfocusBackground = unfocusBackground;
		this.isNavShow = isBottomshow;
		this.newInstance = newInstance;
		this.effectLayout = effectLayout;
		this.intent = intent;
	}

	/**
	 * Only the intent is set; icons and text ids stay 0.
	 */
	public BaseNavigationItem(Intent intent) {
		this.intent = intent;
	}

	public int getFocusBackground() {
		return focusBackground;
	}

	public void setFocusBackground(int focusBackground) {
		this.focusBackground = focusBackground;
	}

	public int getUnfocusBackground() {
		return unfocusBackground;
	}

	public void setUnfocusBackground(int unfocusBackground) {
		this.unfocusBackground = unfocusBackground;
	}

	public int getUnfocusIcon() {
		return unfocusIcon;
	}

	public void setUnfocusIcon(int unfocusIcon) {
		this.unfocusIcon = unfocusIcon;
	}

	public int getFocusIcon() {
		return focusIcon;
	}

	public void setFocusIcon(int focusIcon) {
		this.focusIcon = focusIcon;
	}

	public int getText() {
		return text;
	}

	public void setText(int text) {
		this.text = text;
	}

	public float getTextSize() {
		return textSize;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public int getTextFocusColor() {
		return textFocusColor;
	}

	public void setTextFocusColor(int textFocusColor) {
		this.textFocusColor = textFocusColor;
	}

	public int getTextUnfocusColor() {
		return textUnfocusColor;
	}

	public void setTextUnfocusColor(int textUnfocusColor) {
		this.textUnfocusColor = textUnfocusColor;
	}

	public boolean isNavShow() {
		return isNavShow;
	}

	public void setNavShow(boolean isNavShow) {
		this.isNavShow = isNavShow;
	}

	public Intent getIntent() {
		return intent;
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
	}

	public RelativeLayout getEffectLayout() {
		return effectLayout;
	}

	public boolean isNewInstance() {
		return newInstance;
	}

	public void setNewInstance(boolean newInstance) {
		this.newInstance = newInstance;
	}
}

/*
 * Groups the views built for one bar cell, so select can restyle them by index. The container
 * takes background changes, the icon and text take focus-state changes, and the effect is the
 * item's optional overlay, which may be null. The setters replace only these references, not the
 * views placed in the bar.
 */
package com.lanvivan.base.navigation.normal;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 导航ItemView
 * 
 */
public class BaseNavigationView {
	// 变量：容器
	FrameLayout container;
	// 变量：图标
	ImageView icon;
	// 变量：文字
	TextView text;
	// 变量：特效
	RelativeLayout effect;
	public BaseNavigationView(FrameLayout container, ImageView icon,
			TextView text, RelativeLayout effect) {
		super();
		this.container = container;
		this.icon = icon;
		this.text = text;
		this.effect = effect;
	}
	public FrameLayout getContainer() {
		return container;
	}
	public void setContainer(FrameLayout container) {
		this.container = container;
	}
	public ImageView getIcon() {
		return icon;
	}
	public void setIcon(ImageView icon) {
		this.icon = icon;
	}
	public TextView getText() {
		return text;
	}
	public void setText(TextView text) {
		this.text = text;
	}
	public RelativeLayout getEffect() {
		return effect;
	}
	public void setEffect(RelativeLayout effect) {
		this.effect = effect;
	}
}

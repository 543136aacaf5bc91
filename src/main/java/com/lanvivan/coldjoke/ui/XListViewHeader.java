/*
 * Provides a list's pull-down header: a container whose height starts at 0 and is set by the
 * caller, holding a hint text and a frame animation. setState moves between normal, ready and
 * refreshing, changing the hint and running the animation only while refreshing. setVisiableHeight
 * and getVisiableHeight write and read the container height.
 */
package com.lanvivan.coldjoke.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvivan.coldjoke.R;

public class XListViewHeader extends LinearLayout {
	private LinearLayout mContainer;
	private ImageView xlistview_header_animation_image_view;
	private TextView mHintTextView;
	private AnimationDrawable animationDrawable;
	private int mState = STATE_NORMAL;

	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_REFRESHING = 2;

	public XListViewHeader(Context context) {
		super(context);
		initView(context);
	}

	public XListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		// 初始情况，设置下拉刷新view高度为0
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
		mContainer = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.xlistview_header, null);
		addView(mContainer, lp);
		// Aligns the container to this view's bottom edge.
		setGravity(Gravity.BOTTOM);

		// Looked up after addView, since findViewById searches this view's children.
		mHintTextView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
		xlistview_header_animation_image_view = (ImageView) findViewById(R.id.xlistview_header_animation_image_view);
	}

	public void setState(int state) {
		// Repeating the current state returns early, so the animation is not restarted and the
		// text is not reset.
		if (state == mState)
			return;

		// 显示或隐藏刷新标志位
		if (state == STATE_REFRESHING) { // 显示进度
			xlistview_header_animation_image_view.setVisibility(View.VISIBLE);
			animationDrawable = ((AnimationDrawable) xlistview_header_animation_image_view
					.getDrawable());
			animationDrawable.start();
		} else { // 隐藏进度
			// Null until the first refreshing state fetches the drawable.
			if (animationDrawable != null) {
				animationDrawable.stop();
			}
			xlistview_header_animation_image_view.setVisibility(View.INVISIBLE);
		}

		switch (state) {
		case STATE_NORMAL:
			mHintTextView.setText(R.string.xlistview_header_hint_normal);
			break;
		case STATE_READY:
			if (mState != STATE_READY) {
				  mHintTextView.setText(R.string.xlistview_header_hint_ready);
			}
			break;
		case STATE_REFRESHING:
			mHintTextView.setText(R.string.xlistview_header_hint_loading);
			break;
		default:
		}

		mState = state;
	}

	public void setVisiableHeight(int height) {
		// Negative heights clamp to 0; for example, -15 hides the header fully.
		if (height < 0)
			height = 0;
		LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
		lp.height = height;
		mContainer.setLayoutParams(lp);
	}

	public int getVisiableHeight() {
		// Reports the height from the last layout pass, which may not yet reflect a recent
		// setVisiableHeight.
		return mContainer.getHeight();
	}
}

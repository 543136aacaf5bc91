/*
 * A ListView meant to sit inside a scrolling parent: it measures itself tall enough to show every
 * row instead of scrolling on its own, and it takes its divider, transparent cache hint and
 * selector from the theme or resources, and cannot take focus.
 */
package com.lanvivan.coldjoke.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.lanvivan.coldjoke.R;
import com.lanvivan.coldjoke.util.ResUtil;

public class UserReplyListView extends ListView {

	public UserReplyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public UserReplyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public UserReplyListView(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * Passing AT_MOST with a huge size makes ListView measure all rows and report their full
	 * height. The value is shifted right by two because a MeasureSpec keeps its mode in the top
	 * two bits.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// expand the listview height base on the cell's size
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);

		super.onMeasure(widthMeasureSpec, expandSpec);
	}
	
	/**
	 * Turning off focus keeps the list from taking focus or touch-mode focus, so it does not grab
	 * focus away from the view around it.
	 */
	public void initView(Context context) {
        setDivider(ResUtil.getDrawable(context, R.attr.joke_reply_list_divider));
        setCacheColorHint(getResources().getColor(R.color.transparent));
        setSelector(R.color.transparent);
        setFocusableInTouchMode(false);
        setFocusable(false);
	}
}

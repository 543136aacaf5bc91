/*
 * Inflates the footer layout and sets its look from a state: loading shows the progress bar and
 * hides the hint, while ready and normal show the hint with their own texts.
 */
package com.lanvivan.coldjoke.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvivan.coldjoke.R;

/**
 * Load-more footer of XListView: a hint text, or a progress bar while loading.
 */
public class XListViewFooter extends LinearLayout {
	/**
	 * Values for setState; any value other than 1 or 2 behaves like STATE_NORMAL.
	 */
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_LOADING = 2;

	private View mContentView;
	private View mProgressBar;
	private TextView mHintView;

	public XListViewFooter(Context context) {
		super(context);
		LinearLayout moreView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		addView(moreView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mContentView = moreView.findViewById(R.id.xlistview_footer_content);
		mProgressBar = moreView.findViewById(R.id.xlistview_footer_progressbar);
		mHintView = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
	}

	public void setState(int state) {
		mProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		mHintView.setVisibility(state == STATE_LOADING ? View.GONE : View.VISIBLE);
		mHintView.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
	}

	/**
	 * Hides only the inner content view; the footer view itself stays in the list.
	 */
	public void show(boolean visible) {
		mContentView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}

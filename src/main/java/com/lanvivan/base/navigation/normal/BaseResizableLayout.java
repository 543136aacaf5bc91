/*
 * Serves as the group's main window and watches its own height changes and touch-downs. With
 * adjust-resize soft input, a drop of more than 200 px posts EVENT_INPUT_IN to a ResizeHandler,
 * and a growth of more than 200 px posts EVENT_INPUT_OUT. Each ACTION_DOWN is forwarded to the
 * group so it can record the press position, while children still receive the touch.
 */
package com.lanvivan.base.navigation.normal;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 输入法界面触发控制
 */
public class BaseResizableLayout extends LinearLayout {
	// 事件：输入事件进入
	private static final int EVENT_INPUT_IN = 0;
	// 事件：输入事件退出
	private static final int EVENT_INPUT_OUT = 1;
	// 变量：外部引用
	private BaseNavigationGroup nav;
	// 变量：本类的句柄
	private Handler inputHandler;

	@SuppressWarnings("unused")
	private BaseResizableLayout(Context context) {
		super(context);
	}

	public BaseResizableLayout(Context context, BaseNavigationGroup nav) {
		super(context);
		this.nav = nav;
		inputHandler = new ResizeHandler(nav);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Log.i("LanviVan", "[" + getClass().getSimpleName()
				+ "] <onSizeChanged> " + "w: " + oldw + "->" + w + " h: "
				+ oldh + "->" + h);
		// For example, 1800 to 1000 px is an 800 px drop and posts EVENT_INPUT_IN; the first
		// layout from 0 to 1800 is skipped because oldh is 0.
		if (h - oldh > 200 && oldh != 0) {
			Message message = new Message();
			message.what = EVENT_INPUT_OUT;
			message.setTarget(inputHandler);
			message.sendToTarget();
		} else if (oldh - h > 200) {
			Message message = new Message();
			message.what = EVENT_INPUT_IN;
			message.setTarget(inputHandler);
			message.sendToTarget();
		}
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			nav.onInterceptTouchEvent(event);
		}
		// Returning false never steals the gesture, so children handle it normally.
		return false;
	}
	/**
	 * 键盘出现与收起处理，具体处理需自行编写
	 */
	static class ResizeHandler extends Handler {
		// 变量：导航控制器
		private BaseNavigationGroup nav;
		public ResizeHandler(BaseNavigationGroup nav) {
			this.nav = nav;
		}
		@Override
		public void handleMessage(Message message) {
			// Messages are handled on the looper of the thread that built this handler, which is
			// the thread running onCreate.
			switch (message.what) {
			case EVENT_INPUT_IN: {
				break;
			}
			case EVENT_INPUT_OUT: {
				break;
			}
			}
		}
	}
}

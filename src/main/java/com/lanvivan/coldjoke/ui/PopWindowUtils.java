/*
 * Static helpers that build a PopupWindow, mostly show it against a parent view, and return it so
 * the caller can dismiss it early. The tip, "+1" and favorite popups close themselves with a
 * CountDownTimer: the tip after one second, the other two after 500 ms. The splash popup fills the
 * screen and closes on a tap. The share panel opens above its anchor and closes when its icon is
 * tapped. rankpop only configures a window and leaves showing it to the caller. OnItemSelected is
 * how the tip popup reports a tap on its message.
 */
package com.lanvivan.coldjoke.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvivan.base.manager.BaseSplashManager;
import com.lanvivan.coldjoke.R;

/**
 * 显示弹出窗口
 * 
 */
public final class PopWindowUtils {

	private static String TAG = PopWindowUtils.class.getSimpleName();

	/**
	 * 弹出窗口 popuView
	 */
	public static PopupWindow NewTipsView(Context context, View parent,
			String msg, final OnItemSelected alertDo) {
		// A tap anywhere on the layout dismisses the popup. A tap on the message dismisses it and
		// then calls alertDo with the message view's id, so alertDo must not be null.
		LinearLayout vMenu = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.new_data_toast, null);

		final PopupWindow vPopupWindow = new PopupWindow(vMenu,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		vMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				vPopupWindow.dismiss();
			}
		});
		TextView msg_tv = (TextView) vMenu
				.findViewById(R.id.new_data_toast_message);
		msg_tv.setText(msg);
		msg_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				vPopupWindow.dismiss();
				alertDo.onClick(R.id.new_data_toast_message);
			}
		});
		vPopupWindow.update();
		vPopupWindow.setOutsideTouchable(true);

		// The transparent background leaves only the inflated layout visible.
		ColorDrawable cd = new ColorDrawable(context.getResources().getColor(
				R.color.transparent));
		vPopupWindow.setBackgroundDrawable(cd);

		// The popup's top-left corner goes at the parent's top-left corner on screen, with no
		// gravity applied.
		int[] location = new int[2];
		parent.getLocationOnScreen(location);
		context.getResources().getDisplayMetrics();
		vPopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, location[0],
				location[1]);

		// Both the duration and the tick interval are 1000 ms, so the timer does its work only in
		// onFinish.
		new CountDownTimer(1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				vPopupWindow.dismiss();
			}

		}.start();
		return vPopupWindow;
	}

	/* 喜欢当前笑话 */
	public static PopupWindow opt_Joke_PopuView(Context context, View parent) {
		// Shows a red "+1" text in a popup sized to its content.
		TextView tipTextView = new TextView(context);
		tipTextView.setText("+1");
		tipTextView.setTextColor(context.getResources().getColor(R.color.red));
		final PopupWindow vPopupWindow = new PopupWindow(tipTextView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		vPopupWindow.update();
		vPopupWindow.setAnimationStyle(R.style.MyPopuFavoriteAnimation);
		ColorDrawable cd = new ColorDrawable(context.getResources().getColor(
				R.color.transparent));

		// Started before the popup is shown. Only onFinish acts, dismissing after 500 ms.
		new CountDownTimer(500, 100) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				vPopupWindow.dismiss();
			}
		}.start();

		// The offsets move the popup from below the parent to its top, starting at its horizontal
		// middle. For example, a 200 by 80 parent gives x 100 and y -80.
		vPopupWindow.showAsDropDown(parent, parent.getWidth() / 2,
				-parent.getHeight());
		// Here the background is applied after the popup is already showing.
		vPopupWindow.setBackgroundDrawable(cd);
		return vPopupWindow;
	}

	/* 提示是否收藏成功 */
	public static PopupWindow opt_favorite_PopuView(Context context,
			View parent, String tip) {
		// The same pattern as the "+1" popup, but showing the caller's tip text in a different
		// colour.
		TextView tipImageView = new TextView(context);
		tipImageView.setTextColor(context.getResources().getColor(
				R.color.joke_reply_list_floor_textColor_light));
		tipImageView.setText(tip);
		final PopupWindow vPopupWindow = new PopupWindow(tipImageView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		vPopupWindow.update();
		vPopupWindow.setAnimationStyle(R.style.MyPopuFavoriteAnimation);
		ColorDrawable cd = new ColorDrawable(context.getResources().getColor(
				R.color.transparent));

		new CountDownTimer(500, 100) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				vPopupWindow.dismiss();
			}

		}.start();
		// A y offset of half the height puts the tip at the parent's vertical middle. For example,
		// an 80-pixel parent gives -40.
		vPopupWindow.showAsDropDown(parent, parent.getWidth() / 2, -parent.getHeight()/2);
		vPopupWindow.setBackgroundDrawable(cd);
		return vPopupWindow;
	}

	/**
	 * 弹出启动图
	 */
	public static PopupWindow splashPopuView(Context context, View parent) {

		// Today's splash image is used, falling back to the default image. If both are null, an
		// empty full-screen view is still shown.
		ImageView view = new ImageView(context);
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		String splashToday = BaseSplashManager.getInstance().getSplashTodayName();
		Bitmap bitMap = BaseSplashManager.getInstance().getSplashImg(context, splashToday);
		if (bitMap==null){
			bitMap = BaseSplashManager.getInstance().getSplashDefault(context);
		}
		if (bitMap!=null){
			view.setImageBitmap(bitMap);
		}
		
		final PopupWindow vPopupWindow = new PopupWindow(view,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				vPopupWindow.dismiss();
			}

		});

		vPopupWindow.update();
		// The window is focusable, and a tap on the image dismisses it.
		vPopupWindow.setFocusable(true);
		vPopupWindow.setAnimationStyle(android.R.style.Animation_Activity);

		vPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);

		return vPopupWindow;
	}

	/* 笑话分享列表 */
	public static PopupWindow sharePopuView(Context context, View parent,
			final OnItemSelected alertDo) {
		RelativeLayout vMenu = (RelativeLayout) LayoutInflater.from(context)
				.inflate(R.layout.popuwindow_share, null);

		final PopupWindow vPopupWindow = new PopupWindow(vMenu,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		// In this method, the only close control wired up is this icon; outside touches are also
		// enabled below.
		vMenu.findViewById(R.id.menu_share_lengtoo_icon).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						vPopupWindow.dismiss();
					}
				});
		vPopupWindow.update();
		vPopupWindow.setFocusable(true);
		vPopupWindow.setOutsideTouchable(true);
		// With clipping off, the window may extend past the screen edges. It is then shown 335
		// pixels above where a plain drop-down would sit.
		vPopupWindow.setClippingEnabled(false);
		vPopupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);

		ColorDrawable cd = new ColorDrawable(context.getResources().getColor(
				R.color.transparent));
		vPopupWindow.setBackgroundDrawable(cd);

		vPopupWindow.showAsDropDown(parent, 0, -335);
		return vPopupWindow;
	}

	/**
	 * popuWindow
	 * 
	 * @param popupView
	 */
	public static PopupWindow rankpop(View popupView) {

		// The constructor's true makes the window focusable. An empty BitmapDrawable serves as the
		// background, and outside touches are enabled. The window is not shown here.
		PopupWindow pw = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);

		// -----新建BitmapDrawable作为弹出框背景
		BitmapDrawable bmpDw = new BitmapDrawable();
		pw.setBackgroundDrawable(bmpDw);
		pw.setOutsideTouchable(true);

		return pw;

	}

	// 菜单项 被選擇圖標 接口
	public interface OnItemSelected {
		/**
		 * NewTipsView passes the id of the tapped view as index.
		 */
		public void onClick(int index);
	}
}

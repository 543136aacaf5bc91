/*
 * Builds a bottom-tab host on top of ActivityGroup. onCreate stacks a main window (a content area
 * over a tab bar) under a dimmed popup overlay that swallows touches. Subclasses supply the tabs
 * through getBaseNavigationItems, and initBottomView turns each one into an icon-and-label cell
 * cached in navViews at the same index. select and pop embed child activities through the
 * LocalActivityManager, using the index (or NAV_POPUP) as the string id, and record them in
 * navActMap and navRefreshingMap. The main window reports every touch-down back here, so the
 * popup's closing animation can shrink toward the last press point.
 */
package com.lanvivan.base.navigation.normal;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 底部导航控制器
 */
public abstract class BaseNavigationGroup extends ActivityGroup {
	// 常量：弹出菜单
	public static final int NAV_POPUP = -1;
	// 常量：空窗体
	public static final int NAV_NULL = -2;
	// 常量：恢复上一个窗体
	public static final int NAV_BACK = -3;
	// 常量：隐藏导航栏
	public static final int NAV_HIDE = -4;
	// 常量：重启定位窗体
	public static final int NAV_RESET = -5;
	// 常量：窗体弹起时间
	public static final int POP_DURATION = 350;
	// 变量：上下文
	protected Context ctx;
	// 变量：当前选中项
	private int currentIndex = -1;
	// 变量：上一个选中项
	private int lastIndex = -1;
	// 变量：弹出窗体背景色
	private int popBackgroundColor = 0x40000000;
	// 变量：导航Item分组
	private List<BaseNavigationItem> navItems;
	// 变量：导航显示View分组
	private List<BaseNavigationView> navViews;
	// 变量：每个导航项Activity集合
	private Map<Integer, Activity> navActMap = new HashMap<Integer, Activity>();
	// 变量：刷新反馈集合
	private Map<Integer, Boolean> navRefreshingMap = new HashMap<Integer, Boolean>();
	// 变量：弹出点击的x轴
	private float clickX = 0;
	// 变量：弹出点击的y轴
	private float clickY = 0;
	// 框架：全局主窗体
	protected FrameLayout contentView;
	// 框架：上层主窗体
	private BaseResizableLayout navMainWindow;
	// 框架：主界面区域
	private LinearLayout navMainContainer;
	// 框架：底栏区域
	private LinearLayout navBarContainer;
	// 框架：底栏
	private LinearLayout navBar;
	// 框架：弹出窗体
	private LinearLayout navPopWindow;
	// 框架：弹出动画窗体
	private LinearLayout navPopAnimatorOut;
	// 框架：弹出窗口区域
	private LinearLayout navPopContainer;

	/**
	 * navViews exists from construction, so isBottomShow and select always index a list, never
	 * null; initBottomView fills it later.
	 */
	public BaseNavigationGroup() {
		navViews = new ArrayList<BaseNavigationView>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception while building the frame is printed and swallowed, so the activity still
		// starts, possibly with only part of the layout in place.
		try {
			// 界面初始
			View childView = init();
			// 软键盘控制
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			// 整体内容
			contentView = new FrameLayout(ctx);
			// ctx must be non-null by this point; init() is the only hook that runs before it.
			contentView
					.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
			// 子界面
			if (childView != null)
				contentView.addView(childView);
			setContentView(contentView);
			// 主窗体
			navMainWindow = new BaseResizableLayout(ctx, this);
			navMainWindow
					.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
			navMainWindow.setWeightSum(1);
			navMainWindow.setOrientation(LinearLayout.VERTICAL);
			// 主窗体区域
			navMainContainer = new LinearLayout(ctx);
			android.widget.LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			// Weight 1 against the parent's weightSum of 1 makes the content area take all height
			// the wrap-content bar leaves over, which keeps the bar pinned at the bottom.
			clp.weight = 1;
			navMainContainer.setLayoutParams(clp);
			navMainContainer.setOrientation(LinearLayout.VERTICAL);
			// 底栏区域
			navBarContainer = new LinearLayout(ctx);
			LinearLayout.LayoutParams blcLp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			blcLp.gravity = Gravity.BOTTOM;
			navBarContainer.setOrientation(LinearLayout.VERTICAL);
			// 底栏
			navBar = new LinearLayout(ctx);
			navBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            navBar.setOrientation(LinearLayout.HORIZONTAL);
			// 弹出窗体
			navPopWindow = new LinearLayout(ctx);
			// Returning true consumes every touch on the overlay, so taps on the dimmed area never
			// reach the main window beneath it.
			navPopWindow.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			navPopWindow
					.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
			// ARGB black at alpha 0x40, roughly a quarter opaque.
			navPopWindow.setBackgroundColor(popBackgroundColor);
			navPopWindow.setOrientation(LinearLayout.VERTICAL);
			// Starts hidden; pop shows it and popoff hides it again once its animation ends.
			navPopWindow.setVisibility(View.GONE);
			// 弹出窗体区域
			navPopContainer = new LinearLayout(ctx);
			LinearLayout.LayoutParams pclp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			pclp.weight = 1;
			navPopContainer.setLayoutParams(pclp);
			navPopContainer.setOrientation(LinearLayout.VERTICAL);
			// 弹出动画窗体
			navPopAnimatorOut = new LinearLayout(ctx);
			LinearLayout.LayoutParams poutblp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			poutblp.weight = 1;
			navPopAnimatorOut.setLayoutParams(poutblp);
			navPopAnimatorOut.setBackgroundColor(popBackgroundColor);
			// 构建框架
			navBarContainer.addView(navBar);
			navMainWindow.addView(navMainContainer);
			navMainWindow.addView(navBarContainer);
			navPopAnimatorOut.addView(navPopContainer);
			navPopWindow.addView(navPopAnimatorOut);
			// Both windows are inserted at index 0, so the child order becomes navMainWindow,
			// navPopWindow, then any view from init. FrameLayout draws later children on top, so
			// the popup covers the main window and the init view covers both.
			contentView.addView(navPopWindow, 0);
			contentView.addView(navMainWindow, 0);
			// 导航栏初始
			navItems = getBaseNavigationItems();
			// With a null or empty list, no cells are built, navViews stays empty and isBottomShow
			// returns false for every index.
			if (navItems != null && navItems.size() > 0) {
				initBottomView();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * 界面初始化回调
	 */
	protected View init() {
		// Runs before any frame view exists; a non-null result is layered above the main window
		// and popup.
		return null;
	}

	/**
	 * 全局点击反馈
	 */
	protected Handler getClickHandler() {
		// When non-null, each bar tap posts a Message whose what is the tapped index, after select
		// has already run.
		return null;
	}

	/**
	 * 获取弹出项的BaseNavigationItem 用户需自行重写建立
	 */
	protected BaseNavigationItem getPopBaseNavigationItem() {
		// pop calls getIntent on this result directly, so a subclass that calls pop must return an
		// item here.
		return null;
	}

	/**
	 * 底栏高度 Dp值，不大于0时使用系统计算值
	 */
	protected int getDpHeight() {
		// For example, 56 dp at density 2.0 gives a 112 px cell with a 56 px icon area.
		return 0;
	}

	/**
	 * 上一个选中项
	 */
	protected int getLastIndex() {
		// Starts at -1 and holds NAV_POPUP when a tab is selected while the popup is open.
		return lastIndex;
	}
	/**
	 * 记录按下位置，作为弹出窗体收起动画的中心
	 */
	public void onInterceptTouchEvent(MotionEvent event){
		// Only recorded while the overlay is hidden, so the closing animation centres on the press
		// made before the popup opened. Coordinates are relative to the main window layout.
		if( navPopWindow.getVisibility()!= View.VISIBLE){
			clickX = event.getX();
			clickY = event.getY();
		}
	}
	/**
	 * 当前选中项
	 */
	protected int getCurrentIndex() {
		return currentIndex;
	}

	/**
	 * 设置底栏区域是否显示
	 */
	public void setBottomVisible(boolean visible) {
		// Hides the whole bar container; this is independent of the navBar visibility that select
		// sets from each item's flag.
		if (visible) {
			navBarContainer.setVisibility(View.VISIBLE);
		} else {
			navBarContainer.setVisibility(View.GONE);
		}
	}
	/**
	 * 判断底栏项是否存在
	 * 
	 * @param index
	 *            底栏项
	 */
	protected boolean isBottomShow(int index) {
		// True only for an index with a built cell; -1 and NAV_POPUP give false.
		if (index >= 0 && index < navViews.size()
				&& navViews.get(index).getContainer() != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 底栏项是否每次新建实例
	 */
	protected boolean isNewInstance(int index) {
		// The index must lie inside navItems; NAV_POPUP or any other negative value throws.
		return navItems.get(index).isNewInstance();
	}
	/**
	 * 根据分辨率转换DP值
	 */
	private int dpToPx(int dp) {
		float scale = ctx.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 5 dp at density 1.5 is 7.5, plus 0.5 gives 8 px.
		return (int) (dp * scale + 0.5f);
	}
	/**
	 * 初始底栏界面
	 */
	private void initBottomView() {
		if (navItems.size() == 0) {
			return;
		}
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		// Screen width is read once and split equally among the cells below.
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		for (int i = 0; i < navItems.size(); i++) {
			BaseNavigationItem navItem = navItems.get(i);
			LinearLayout navLayout = new LinearLayout(this);
			// 布局大小
			LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(
					     android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
					     android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
			blp.gravity = Gravity.CENTER;
			navLayout.setLayoutParams(blp);
			navLayout.setPadding(0, dpToPx(6), 0, dpToPx(5));
			navLayout.setOrientation(LinearLayout.VERTICAL);
			// 底栏图标及项目字
			// 获取底栏默认高度
			int viewHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
			// 获取图标区域高度
			int imageHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
			// 人为设定底栏高度
			int dpHeight = getDpHeight();
			// dp不大于0时使用系统默认
			if (dpHeight > 0) {
				// Without a positive dp value, the cell and icon heights both stay wrap-content.
				viewHeight = dpToPx(dpHeight);
				imageHeight = (int) (viewHeight * 0.5);
			}
			// 插图
			ImageView navImage = new ImageView(this);
			// 布局大小
			LinearLayout.LayoutParams bvlp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					imageHeight);
			bvlp.gravity = Gravity.CENTER_HORIZONTAL;
			// Icon and label share any spare cell height in a 7:3 ratio.
			bvlp.weight = 0.7f;
			navImage.setScaleType(ScaleType.CENTER_INSIDE);
			navImage.setLayoutParams(bvlp);
			// Every cell starts with its unfocused icon; select later swaps icons through
			// setImageResource.
			BitmapDrawable icon = new BitmapDrawable(BitmapFactory
					.decodeResource(ctx.getResources(), navItem.getUnfocusIcon()));
			icon.setAntiAlias(true);
			navImage.setImageDrawable(icon);
			// 文字
			TextView navText = new TextView(this);
			// 布局大小
			LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			tParams.gravity = Gravity.CENTER_HORIZONTAL;
			tParams.weight = 0.3f;
			navText.setLayoutParams(tParams);
			// 居中
			navText.setGravity(Gravity.CENTER);
			// 文字属性
			navText.setText(navItem.getText());
			navText.setTextSize(navItem.getTextSize());
			// Every label starts in its focus colour until select applies the focus or unfocus
			// colour per item.
			navText.setTextColor(navItem.getTextFocusColor());
			// 基本界面构件
			navLayout.addView(navImage, 0);
			navLayout.addView(navText, 1);
			// Each listener captures its own loop index, so a tap selects the matching item.
			navLayout.setOnClickListener(new BottomOnClickListener(i));
			// 带标识
			FrameLayout navView = new FrameLayout(this);
			// 按屏幕宽度平均分配每个底栏项
			navView.setLayoutParams(new FrameLayout.LayoutParams(
					mDisplayMetrics.widthPixels / navItems.size(), viewHeight));
			navView.addView(navLayout);
			RelativeLayout navEffect = navItem.getEffectLayout();
            if(navEffect != null){
                // The optional effect layer is added after navLayout, so it draws over the icon
                // and label.
                navView.addView(navEffect);
            }
			// 缓存
			navViews.add(new BaseNavigationView(navView, navImage, navText,
					navEffect));
			navBar.addView(navView);
		}
	}

	/**
	 * 取活动实例
	 */
	protected Activity getActivity(int index) {
		// Null for any index not opened yet.
		return navActMap.get(index);
	}

	/**
	 * 是否需要刷新
	 */
	protected boolean getActivityRefreshing(int index) {
		Boolean res = navRefreshingMap.get(index);
		// A missing entry counts as false.
		return res == null ? false : res;
	}

	/**
	 * 选定导航组项
	 * 
	 */
	public void select(int index) {
		// Out-of-range indices, including the negative NAV_ constants, are ignored and leave
		// lastIndex and currentIndex unchanged.
		if (index <= -1 || index >= navItems.size()) {
			return;
		}
		lastIndex = currentIndex;
		currentIndex = index;
		for (int i = 0; i < navItems.size(); i++) {
			BaseNavigationItem item = navItems.get(i);
			int focusBackground = item.getFocusBackground();
			int unfocusBackground = item.getUnfocusBackground();
			if (i == index) {
				navViews.get(i).getIcon()
						.setImageResource(item.getFocusIcon());
				navViews.get(i).getText()
						.setTextColor(item.getTextFocusColor());
				// A zero background id leaves the cell's previous background in place.
				if (focusBackground != 0) {
					navViews.get(i).getContainer()
							.setBackgroundResource(focusBackground);
				}
			} else {
				navViews.get(i).getIcon()
						.setImageResource(item.getUnfocusIcon());
				navViews.get(i).getText()
						.setTextColor(item.getTextUnfocusColor());
				if (unfocusBackground != 0) {
					navViews.get(i).getContainer()
							.setBackgroundResource(unfocusBackground);
				}
			}
		}
		// Bar visibility follows the selected item's flag, not the previous state.
		if (navItems.get(index).isNavShow()) {
			// 设置底栏显示
			navBar.setVisibility(View.VISIBLE);
		} else {
			// 设置底栏隐藏
			navBar.setVisibility(View.GONE);
		}
		// 关闭弹出
		popoff();
		// 设置内容
		Intent intent = navItems.get(index).getIntent();
		// An item with a null intent still restyles the bar and closes the popup, but leaves the
		// content area unchanged.
		if (intent != null) {
			navMainContainer.removeAllViews();
			// Reusing the index as id lets LocalActivityManager return the activity already
			// started under that id; for a new instance the old one is destroyed first.
			String id = "" + index;
			if (navItems.get(index).isNewInstance()) {
				// Passing finish as true removes the cached activity, so startActivity below
				// creates a fresh one.
				getLocalActivityManager().destroyActivity(id, true);
			}
			navMainContainer.addView(getLocalActivityManager().startActivity(
					id, intent).getDecorView());
			// 活动存新
			if (!navActMap.containsKey(index) || navItems.get(index).isNewInstance()) {
				// getCurrentActivity is the one just started. It is stored on first open, and
				// again every time for new-instance items, so the map tracks the live instance.
				navActMap.put(index, getLocalActivityManager()
						.getCurrentActivity());
			}
			// 设置刷新
			if (!navRefreshingMap.containsKey(index)) {
				// Seeds false only once, so a value stored later for this index is kept across
				// reselects.
				navRefreshingMap.put(index, false);
			}
		}
	}

	/**
	 * 上覆层关闭
	 */
	private void popoff() {
		// Does nothing unless the overlay is showing.
		if (navPopWindow.getVisibility() == View.VISIBLE) {
			// Shrinks from full size to zero around the recorded press point, in absolute pixels.
			ScaleAnimation scaleOut = new ScaleAnimation(1f, 0f, 1f, 0f,
					Animation.ABSOLUTE, clickX, Animation.ABSOLUTE, clickY);
			scaleOut.setDuration(POP_DURATION);
			scaleOut.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The overlay becomes GONE only after the 350 ms animation, so it keeps
					// swallowing touches until then.
					navPopWindow.setVisibility(View.GONE);
				}
			});
			// The hosted content disappears at once, so only the tinted layers shrink.
			navPopContainer.setVisibility(View.INVISIBLE);
			navPopWindow.startAnimation(scaleOut);
		}
	}

	/**
	 * 弹出页面
	 */
	public void pop() {
		// The popup takes NAV_POPUP as its current index; the next successful select overwrites
		// it.
		lastIndex = currentIndex;
		currentIndex = NAV_POPUP;
		Intent intent = getPopBaseNavigationItem().getIntent();
		if (intent != null) {
			navPopContainer.removeAllViews();
			// Gives the id "-1", which cannot clash with tab ids "0", "1" and so on.
			String id = "" + NAV_POPUP;
			if (getPopBaseNavigationItem().isNewInstance()) {
				getLocalActivityManager().destroyActivity(id, true);
			}
			navPopContainer.addView(getLocalActivityManager().startActivity(id,
					intent).getDecorView());
			// All three layers are made visible again, because popoff left the container
			// INVISIBLE.
			navPopWindow.setVisibility(View.VISIBLE);
			navPopAnimatorOut.setVisibility(View.VISIBLE);
			navPopContainer.setVisibility(View.VISIBLE);
			// 活动存新
			if (!navActMap.containsKey(NAV_POPUP) || getPopBaseNavigationItem().isNewInstance()) {
				navActMap.put(NAV_POPUP, getLocalActivityManager()
						.getCurrentActivity());
			}
			// 设置刷新
			if (!navRefreshingMap.containsKey(NAV_POPUP)) {
				navRefreshingMap.put(NAV_POPUP, false);
			}
		}
	}

	/**
	 * 导航Item 用户需要自己重写，建立View以及对应的Intent，注意Item添加的顺序
	 */
	abstract protected List<BaseNavigationItem> getBaseNavigationItems();

	/**
	 * 导航Item点击事件
	 */
	private class BottomOnClickListener implements
			android.view.View.OnClickListener {
		private int index;

		public BottomOnClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			// select runs first, so a click handler already sees the updated current index.
			select(index);
			Handler chandler = getClickHandler();
			if (chandler != null) {
				Message message = new Message();
				// what carries the tapped position, matching the getCurrentIndex value select just
				// set.
				message.what = index;
				message.setTarget(chandler);
				message.sendToTarget();
			}
		}
	}
}

/*
 * After BaseActivity applies the theme, inflates the SlidingMenu layout and places the menu and
 * home fragments into their frames. switchContent later swaps only the content frame.
 */
package com.lanvivan.coldjoke.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lanvivan.base.BaseActivity;
import com.lanvivan.coldjoke.R;
import com.lanvivan.coldjoke.fragment.HomeFragment;
import com.lanvivan.coldjoke.fragment.MenuFragment;
import com.slidingmenu.lib.SlidingMenu;

/**
 * 主页面：侧滑菜单（MenuFragment）在后，内容Fragment在前，启动时显示首页
 */
public class MainActivity extends BaseActivity {

	public SlidingMenu sm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		sm = (SlidingMenu) findViewById(R.id.slidingmenu);
		// After a recreation, the FragmentManager restores the earlier fragments on its own.
		// Adding them only on the first launch avoids a second copy in each frame.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.menu_frame, new MenuFragment())
					.replace(R.id.content_frame, new HomeFragment())
					.commit();
		}
	}

	/**
	 * 显示内容Fragment并关闭菜单
	 */
	public void switchContent(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		// Slides the menu closed so the newly placed content is visible.
		sm.showContent();
	}
}

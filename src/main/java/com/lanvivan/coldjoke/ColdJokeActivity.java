/*
 * Main screen, a navigation group with four tabs: home, topic, judge and more. Each tab launches
 * its own activity and carries one shared ClientHandler in its extras. Startup sets up logging,
 * registers the app with the messaging SDK and starts a version check. Tab selection is gated by
 * LoginManager state, so the judge tab needs a login. The back key returns from judge to home or
 * otherwise asks before quitting.
 */
package com.lanvivan.coldjoke;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.lanvivan.base.manager.BaseConfManager;
import com.lanvivan.base.navigation.normal.BaseNavigationGroup;
import com.lanvivan.base.navigation.normal.BaseNavigationItem;
import com.lanvivan.base.util.LOG;
import com.lanvivan.coldjoke.manager.LoginManager;
import com.lanvivan.coldjoke.navigation.NavigationHome;
import com.lanvivan.coldjoke.navigation.NavigationJudge;
import com.lanvivan.coldjoke.navigation.NavigationMore;
import com.lanvivan.coldjoke.navigation.NavigationTopic;
import com.lanvivan.coldjoke.task.CheckVersionTask;
import com.lanvivan.coldjoke.util.ClientHandler;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ColdJokeActivity extends BaseNavigationGroup {
	/**
	 * These indices must match the order in which getBaseNavigationItems adds the items. Index 3
	 * is the "more" item.
	 */
	public static final int NAV_HOME = 0;
	public static final int NAV_TOPIC = 1;
	public static final int NAV_JUDGE = 2;
	public static final int NAV_MANAGE = 3;

	private ClientHandler clientHdl;
	private NavHandler navHdl;
	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// ctx and navHdl are set before super.onCreate, because getBaseNavigationItems builds its
		// Intents from ctx and getClickHandler returns navHdl.
		ctx = this;

		navHdl = new NavHandler();

		super.onCreate(savedInstanceState);
		// Goes through the login-gated select below, so in a state other than LOGINED or UNLOGINED
		// only a toast appears.
		select(NAV_HOME);
		setBottomVisible(true);

		try {
			int versionCode = BaseConfManager.getInstance().getVersionCode(
					ctx);
			String versionName = BaseConfManager.getInstance().getVersionName(
					ctx);
			// A failure while starting the log is recorded and does not stop the rest of startup.
			try {
				LOG.init(ctx, versionCode, 2, true);
			} catch (Exception e) {
				LOG.e(e);
			}
			LOG.i(this, "initVersion", "version: " + versionCode + "("
					+ versionName + ")");

			// Creates the IWXAPI client and registers this app id with it.
			api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
			api.registerApp("YOUR_WX_APP_ID");

			new CheckVersionTask(ctx, versionCode, true).execute();

			LOG.i(this, "onCreate", "done");

		} catch (Exception e) {
			LOG.e(e);
		}
	}

	/**
	 * Returned by getClickHandler as the group's click handler. Its switch has no cases.
	 */
	public class NavHandler extends Handler implements Serializable {
		private static final long serialVersionUID = 2L;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected Handler getClickHandler() {
		return navHdl;
	}

	@Override
	protected int getDpHeight() {
		return 48;
	}

	@Override
	protected List<BaseNavigationItem> getBaseNavigationItems() {
		// A new ClientHandler is made on each call, and the same instance goes into all four tab
		// bundles under "clientHdl".
		clientHdl = new ClientHandler(this, ctx);

		List<BaseNavigationItem> nis = new ArrayList<BaseNavigationItem>();

		Bundle bd_home = new Bundle();
		bd_home.putSerializable("clientHdl", clientHdl);
		Intent it_home = new Intent(ctx, NavigationHome.class);
		it_home.putExtras(bd_home);
		// The four items differ only in icons, label and target activity. Every other argument is
		// identical.
		BaseNavigationItem ni_home = new BaseNavigationItem(
				R.drawable.nav_home_dark, R.drawable.nav_home_focus,
				R.string.navigation_home, 12.0F, ctx.getResources().getColor(
						R.color.color_2), ctx.getResources().getColor(
						R.color.color_3), R.drawable.nav_bg_focus,
				R.drawable.nav_bg_dark, true, false, null, it_home);

		Bundle bd_topic = new Bundle();
		bd_topic.putSerializable("clientHdl", clientHdl);
		Intent it_topic = new Intent(ctx, NavigationTopic.class);
		it_topic.putExtras(bd_topic);
		BaseNavigationItem ni_topic = new BaseNavigationItem(
				R.drawable.nav_topic_dark, R.drawable.nav_topic_focus,
				R.string.navigation_topic, 12.0F, ctx.getResources().getColor(
						R.color.color_2), ctx.getResources().getColor(
						R.color.color_3), R.drawable.nav_bg_focus,
				R.drawable.nav_bg_dark, true, false, null, it_topic);

		Bundle bd_judge = new Bundle();
		bd_judge.putSerializable("clientHdl", clientHdl);
		Intent it_judge = new Intent(ctx, NavigationJudge.class);
		it_judge.putExtras(bd_judge);
		BaseNavigationItem ni_judge = new BaseNavigationItem(
				R.drawable.nav_judge_drak, R.drawable.nav_judge_focus,
				R.string.navigation_judge, 12.0F, ctx.getResources().getColor(
						R.color.color_2), ctx.getResources().getColor(
						R.color.color_3), R.drawable.nav_bg_focus,
				R.drawable.nav_bg_dark, true, false, null, it_judge);

		Bundle bd_more = new Bundle();
		bd_more.putSerializable("clientHdl", clientHdl);
		Intent it_more = new Intent(ctx, NavigationMore.class);
		it_more.putExtras(bd_more);
		BaseNavigationItem ni_more = new BaseNavigationItem(
				R.drawable.nav_more_dark, R.drawable.nav_more_focus,
				R.string.navigation_more, 12.0F, ctx.getResources().getColor(
						R.color.color_2), ctx.getResources().getColor(
						R.color.color_3), R.drawable.nav_bg_focus,
				R.drawable.nav_bg_dark, true, false, null, it_more);

		nis.add(ni_home);
		nis.add(ni_topic);
		nis.add(ni_judge);
		nis.add(ni_more);
		return nis;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	/**
	 * Reports every menu item as handled without acting on it.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
    }

	/**
	 * LOGINED opens any tab and hides the bottom bar on judge. UNLOGINED opens the login dialog
	 * for judge instead of switching tabs, so select(2) leaves the current tab as it was. Any
	 * other state only shows a toast.
	 */
	@Override
	public void select(int index) {
		LOG.i(ctx, "test 0000000000", "" + index);

		if (LoginManager.getInstance().getState() == LoginManager.LOGINED) {
			LOG.i(ctx, "test 1111111111111", "logined");
			super.select(index);
			if(index == NAV_JUDGE){
				setBottomVisible(false);
			}
		} else if (LoginManager.getInstance().getState() == LoginManager.UNLOGINED) {
			LOG.i(ctx, "test 2222222222222", "unlogined");
			if (index == NAV_JUDGE) {
				LoginManager.getInstance().showLoginDialog(ctx);
			} else {
				super.select(index);
			}
		} else {
			Toast.makeText(ctx, R.string.login_ing, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * OK dismisses the dialog and calls quit. Cancel only dismisses it.
	 */
	private void quitDialog() {
		new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.tips))
				.setMessage(R.string.quit_confirm)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								LOG.i(ColdJokeActivity.this, "quitDialog",
										"quit");
								quit();
							}
						})
				.setNeutralButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								LOG.i(ColdJokeActivity.this, "quitDialog",
										"cancel");
							}
						}).create().show();
	}

	public void quit() {
		LOG.i(this, "quit", "quitting");
		// The logcat capture is stopped before finish. The last log line still runs, because
		// finish only requests that the activity close.
		LOG.quitLogcat();
		finish();
		LOG.i(this, "quit", "done");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean ret = true;

		// A repeat count of 0 means a held back key acts only once. Other keys go to the base
		// class.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (getCurrentIndex() == NAV_JUDGE) {
				// If the login state is neither LOGINED nor UNLOGINED, this only shows a toast, yet the
				// bottom bar is still made visible.
				select(NAV_HOME);
				setBottomVisible(true);
			} else {
				quitDialog();
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
		try {
			// Logs the size that notifyStop reports, in bytes. A failure is only logged.
			LOG.i(this, "onStop", "log: " + LOG.notifyStop() + " byte.");
		} catch (Exception e) {
			LOG.e(e);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		try {
			LOG.i(this, "onStart", "done");
		} catch (Exception e) {
			LOG.e(e);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}

/*
 * Shows the settings screen: the size of the image cache, the app version, a day/night theme
 * switch, and entries for account, update check, feedback, about and app recommendation. onCreate
 * finds the views, fills them from storage, preferences and the current theme, and only then
 * attaches the listeners. Clearing the cache runs in ClearCacheTask behind a cancelable progress
 * dialog and resets the size label when it finishes. The isLogin flag is read on creation and
 * again on every resume, and it decides where the account entry leads.
 */
package com.lanvivan.coldjoke.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvivan.base.BaseActivity;
import com.lanvivan.base.manager.BaseConfManager;
import com.lanvivan.base.manager.BasePrefManager;
import com.lanvivan.base.manager.BaseStorageManager;
import com.lanvivan.base.util.ACache;
import com.lanvivan.base.util.BaseCONST;
import com.lanvivan.base.util.ScreenBrightUtil;
import com.lanvivan.coldjoke.R;
import com.lanvivan.coldjoke.manager.UserManager;
import com.lanvivan.coldjoke.task.CheckVersionTask;
import com.lanvivan.coldjoke.ui.SwitchButton;
import com.lanvivan.coldjoke.util.ActivityUtils;
import com.lanvivan.coldjoke.util.FileUtils;
import com.lanvivan.coldjoke.util.PreferenceHelper;
import com.lanvivan.coldjoke.util.ResUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.fb.FeedbackAgent;

import java.io.File;

/**
 * Handles taps on the settings rows through onClick; the back button and theme switch get their
 * own listeners in setListener.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private ImageView setting_back_bt;
	private TextView setting_cache_size_tv;
	private TextView setting_check_version_tv;
	/**
	 * Created anew by each ClearCacheTask in onPreExecute and dismissed in onPostExecute.
	 */
	public ProgressDialog progressDialog;
	private boolean isLogin;
	private FeedbackAgent feedbackAgent;
	/**
	 * Cache directory whose size is shown and whose path is handed to ClearCacheTask; set in
	 * initData.
	 */
	private File sdCacheFile;
	private TextView setting_ligth_status_tv;
	private SwitchButton setting_change_switch_light_bt;
	private ImageView left_selected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_setting);

		initView();
		initData();
		// Listeners are attached after initData has set the switch, so that initial setChecked
		// runs before any theme-change listener exists and cannot trigger a theme change and
		// reload.
		setListener();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshed here so that after returning from LoginActivity the account row opens account
		// settings instead of login.
		isLogin = UserManager.isLogin(SettingActivity.this);
	}

	public void initData() {
		isLogin = UserManager.isLogin(SettingActivity.this);
		sdCacheFile = StorageUtils.getOwnCacheDirectory(SettingActivity.this,
				BaseCONST.DIR.CACHE);
		long sdCacheFileSize = 0;
		try {
			// If measuring fails the exception is printed and the label shows the formatted size
			// of 0.
			sdCacheFileSize = BaseStorageManager.getInstance().getFolderSize(
					sdCacheFile);
		} catch (Exception e) {

			e.printStackTrace();
		}
		setting_cache_size_tv.setText(FileUtils
				.formatFileSize(sdCacheFileSize));
		setting_check_version_tv.setText(BaseConfManager.getInstance()
				.getVersionName(SettingActivity.this));
		// 设置反馈引擎
		feedbackAgent = new FeedbackAgent(SettingActivity.this);
		// The switch and label follow the theme the activity was started with; in night mode the
		// current screen brightness is also saved under the "screen" preference key.
		if (mTheme == R.style.AppTheme_Default) {
			setting_ligth_status_tv.setText("日间模式");
			setting_change_switch_light_bt.setChecked(false);
		} else {
			BasePrefManager.getInstance().setIntToPrefs(this, "screen",
					ScreenBrightUtil.getScreenBrightness(SettingActivity.this));
			setting_ligth_status_tv.setText("夜间模式");
			setting_change_switch_light_bt.setChecked(true);
		}

	}

	/**
	 * Deletes the cache folder given to the constructor and the SIDEAD cache folder, then empties
	 * the image loader's memory cache and the ACache store.
	 */
	private class ClearCacheTask extends AsyncTask<Void, Void, Void> {

		private String CacheFilePath;

		public ClearCacheTask(String CacheFilePath) {
			this.CacheFilePath = CacheFilePath;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(SettingActivity.this);
			progressDialog.setMessage(SettingActivity.this.getResources()
					.getString(R.string.clear_caching));
			progressDialog.setIndeterminate(true);
			// Canceling the dialog calls cancel(true), which interrupts the worker thread;
			// AsyncTask then skips onPostExecute, so the size label and the done toast are not
			// updated.
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							ClearCacheTask.this.cancel(true);

						}

					});
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (progressDialog != null) {
				progressDialog.dismiss();
				setting_cache_size_tv.setText("0k");
			}
			Toast.makeText(SettingActivity.this, R.string.clear_Done,
					Toast.LENGTH_SHORT).show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Path of the second folder is resolved before the wait so both deletions run back
				// to back.
				String filename = StorageUtils.getOwnCacheDirectory(
						SettingActivity.this, BaseCONST.DIR.SIDEAD)
						.getAbsolutePath();
				// Holds the progress dialog on screen for at least three seconds before any
				// deletion starts.
				Thread.sleep(3000);	
				BaseStorageManager.getInstance().deleteFolderFile(
						CacheFilePath);
					BaseStorageManager.getInstance().deleteFolderFile(filename);		
				ImageLoader.getInstance().getMemoryCache().clear();
				ACache mCache = ACache.get(SettingActivity.this);
				mCache.clear();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//清理缓存
		case R.id.setting_cache_ll:
			AlertDialog.Builder dialog = new AlertDialog.Builder(
					SettingActivity.this);
			dialog.setMessage("确定要清除缓冲么");
			dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// sdCacheFile is set in initData during onCreate, so it is non-null by
							// the time this dialog can be confirmed.
							new ClearCacheTask(sdCacheFile.getAbsolutePath())
									.execute();
						}
					});
			dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog.create().show();
			break;
		//帐户设置
		case R.id.setting_account_ll:
			if (isLogin) {
				ActivityUtils.startActivity(SettingActivity.this,
						AccountSettingActivity.class);
			} else {
				ActivityUtils
						.startActivity(SettingActivity.this,
								LoginActivity.class);
			}
			break;
		case R.id.setting_check_new_ll:
			// The installed version code is passed in for comparison; the third argument is false.
			new CheckVersionTask(SettingActivity.this, BaseConfManager
					.getInstance().getVersionCode(SettingActivity.this), false)
					.execute();
			break;
		//意见反馈
		case R.id.setting_feedback_ll:
			feedbackAgent.startFeedbackActivity();
			break;
		//关于我们
		case R.id.setting_about_us_ll:
			ActivityUtils
					.startActivity(SettingActivity.this, AboutActivity.class);
			break;
		//应用推荐
		case R.id.setting_app_recommend:
			Bundle bundle = new Bundle();
			bundle.putString("url",
					"http://bbs.example/recommend_app/recommend_app_android.html");
			ActivityUtils.startActivityWithExtras(SettingActivity.this,
					WebInfActivity.class, bundle);
			break;
		}
	}

	public void setListener() {
		// 更换主题
		setting_change_switch_light_bt
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						int currentTheme = R.style.AppTheme_Default;
						String app_switch_state = "日间模式";
						// Unchecked means the default (day) theme, checked means the other theme;
						// the choice is saved before reload so the reloaded screen can read it.
						if (isChecked) {
							currentTheme = R.style.AppTheme_Another;
							app_switch_state = "夜间模式";
						}
						PreferenceHelper.setTheme(SettingActivity.this,
								currentTheme);
						setting_ligth_status_tv.setText(app_switch_state);
						reload();
					}
				});
		setting_back_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityUtils
						.finishActivityWithAnimationRightOut(SettingActivity.this);
			}
		});
		// Highlights left_selected while the back button is pressed and clears it on release or
		// cancel.
		setting_back_bt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					left_selected
							.setBackgroundDrawable(ResUtil.getDrawable(
									SettingActivity.this,
									R.attr.title_left_background));
					break;
				case MotionEvent.ACTION_CANCEL:
					left_selected.setBackgroundResource(0);
					break;
				case MotionEvent.ACTION_UP:
					left_selected.setBackgroundResource(0);
					break;
				}
				// Returning false leaves the event unconsumed so the click listener above still
				// finishes the activity.
				return false;
			}
		});
	}

	public void initView() {
		setting_back_bt = (ImageView) findViewById(R.id.setting_back_bt);
		// Long-clickable lets the button keep receiving touch events for the highlight listener.
		setting_back_bt.setLongClickable(true);
		findViewById(R.id.setting_account_ll).setOnClickListener(this);
		findViewById(R.id.setting_cache_ll).setOnClickListener(this);
		findViewById(R.id.setting_check_new_ll).setOnClickListener(this);
		setting_cache_size_tv = (TextView) findViewById(R.id.setting_cache_size_tv);
		findViewById(R.id.setting_feedback_ll).setOnClickListener(this);
		findViewById(R.id.setting_about_us_ll).setOnClickListener(this);
		findViewById(R.id.setting_app_recommend).setOnClickListener(this);
		setting_check_version_tv = (TextView) findViewById(R.id.setting_check_version_tv);
		setting_ligth_status_tv = (TextView) findViewById(R.id.setting_light_status_tv);
		setting_change_switch_light_bt = (SwitchButton) findViewById(R.id.setting_change_switch_light_bt);
		left_selected = (ImageView) findViewById(R.id.left_selected);

	}
}

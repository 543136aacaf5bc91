/*
 * Builds the settings screen shown inside MainActivity: it reads the cache size, version name,
 * login state and current theme into the views, then wires each row to an action. The actions are
 * toggling day/night theme, opening account or login, clearing caches, checking for updates,
 * feedback, about, an app recommendation page, and toggling the side menu. Setup must run as
 * initView, then initData, then setListener, because data filling needs the found views. Cache
 * clearing runs in the inner ClearCacheTask, which shares sdCacheFile, progressDialog and
 * setting_cache_size_tv with the fragment.
 */
package com.lanvivan.coldjoke.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvivan.base.BaseFragment;
import com.lanvivan.base.manager.BaseConfManager;
import com.lanvivan.base.manager.BasePrefManager;
import com.lanvivan.base.manager.BaseStorageManager;
import com.lanvivan.base.util.ACache;
import com.lanvivan.base.util.BaseCONST;
import com.lanvivan.base.util.Logger;
import com.lanvivan.base.util.ScreenBrightUtil;
import com.lanvivan.coldjoke.R;
import com.lanvivan.coldjoke.activity.AboutActivity;
import com.lanvivan.coldjoke.activity.AccountSettingActivity;
import com.lanvivan.coldjoke.activity.LoginActivity;
import com.lanvivan.coldjoke.activity.MainActivity;
import com.lanvivan.coldjoke.activity.WebInfActivity;
import com.lanvivan.coldjoke.manager.UserManager;
import com.lanvivan.coldjoke.task.CheckVersionTask;
import com.lanvivan.coldjoke.ui.SwitchButton;
import com.lanvivan.coldjoke.util.ActivityUtils;
import com.lanvivan.coldjoke.util.PreferenceHelper;
import com.lanvivan.coldjoke.util.ResUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.fb.FeedbackAgent;

import java.io.File;
import java.text.DecimalFormat;

public class SettingFragment extends BaseFragment {
	private View setting_view;
	private RelativeLayout setting_account_ll;
	private RelativeLayout setting_cache_ll;
	private RelativeLayout setting_check_new_ll;
	private RelativeLayout setting_feedback_ll;
	private RelativeLayout setting_about_us_ll;
	private RelativeLayout setting_app_recommend;
	private ImageView setting_back_bt;
	private ImageView left_selected;
	private TextView setting_cache_size_tv;
	private TextView setting_check_version_tv;// 版本检查
	private TextView setting_ligth_status_tv;
	/**
	 * Set in initData and later read by the clear-cache dialog, so that dialog's path depends on
	 * initData having run first.
	 */
	private File sdCacheFile;
	private FeedbackAgent feedbackAgent;
	private SwitchButton setting_change_switch_light_bt;
	public ProgressDialog progressDialog;
	/**
	 * Decides whether the account row opens the account settings or the login screen.
	 */
	private boolean isLogin;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setting_view=inflater.inflate(R.layout.fragment_setting,null);
		// Finding the views first lets initData and setListener use them. Setting the switch state
		// in initData before setListener keeps that setChecked call from firing the listener and
		// reloading the activity.
		initView();
		initData();
		setListener();
		return setting_view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the login state on return, for example after LoginActivity, so the account row
		// routes to the current state.
		isLogin=UserManager.isLogin(getActivity());
	}

	public void initData() {
		isLogin=UserManager.isLogin(getActivity());
		sdCacheFile = StorageUtils.getOwnCacheDirectory(getActivity(),
				BaseCONST.DIR.CACHE);
		long sdCacheFileSize=0;
		try {
			// A failed size read is only logged, and the size stays 0, so the row then shows "0K".
			sdCacheFileSize = BaseStorageManager.getInstance().getFolderSize(
					sdCacheFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
			setting_cache_size_tv.setText(formatFileSize(sdCacheFileSize));
		setting_check_version_tv.setText(BaseConfManager.getInstance()
				.getVersionName(getActivity()));
		feedbackAgent = new FeedbackAgent(getActivity());
		// The activity's current theme picks the initial label and switch state: the default theme
		// means day mode, unchecked.
		if(((MainActivity)getActivity()).mTheme==R.style.AppTheme_Default){
			 setting_ligth_status_tv.setText("日间模式");
			setting_change_switch_light_bt.setChecked(false);
		}else{
			// In night mode the current screen brightness is saved under the "screen" preference
			// before the label is set.
			BasePrefManager.getInstance().setIntToPrefs(getActivity(), "screen",
					ScreenBrightUtil.getScreenBrightness(getActivity()));
             setting_ligth_status_tv.setText("夜间模式");
             setting_change_switch_light_bt.setChecked(true);
        }
	}
	@Override
	public void setListener() {
		setting_change_switch_light_bt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				Logger.i(TAG, "setting_change_switch_light_bt"+isChecked);
				if(isChecked) {
					// The theme choice is saved before reload so the reloaded activity picks it
					// up; the label is then updated for the new state.
					PreferenceHelper.setTheme(getActivity(), R.style.AppTheme_Another);
					((MainActivity)getActivity()).reload();
					setting_ligth_status_tv.setText("夜间模式");
				} else {
					PreferenceHelper.setTheme(getActivity(), R.style.AppTheme_Default);
					((MainActivity)getActivity()).reload();
					setting_ligth_status_tv.setText("日间模式");
				}
			}
		});
		setting_account_ll.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Uses the flag cached at creation or last resume, not a fresh check.
				if(isLogin){
					ActivityUtils.startActivity(getActivity(), AccountSettingActivity.class);
				}else{
					ActivityUtils.startActivity(getActivity(), LoginActivity.class);
				}
				
			}
			
		});
		setting_cache_ll.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
				dialog.setMessage("确定要清除缓冲么");
				dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clears the directory captured in initData; the task shows its own
						// progress dialog and resets the size label when done.
						ClearCacheTask task=new ClearCacheTask(sdCacheFile.getAbsolutePath());
						task.execute();
					}
				});
				dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dialog.create().show();
			}
			
		});
		setting_check_new_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Passes the installed version code so the task can compare it against the
				// available one.
				CheckVersionTask task = new CheckVersionTask(getActivity(),
						BaseConfManager.getInstance().getVersionCode(
								getActivity()), false);
				task.execute();
			}
		});
		setting_feedback_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 友盟反馈
				feedbackAgent.startFeedbackActivity();
			}
		});
		setting_about_us_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ActivityUtils.startActivity(getActivity(),
						AboutActivity.class);
			}
		});
		setting_app_recommend.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Bundle bundle=new Bundle();
				bundle.putString("url", "http://bbs.vendor.example/app/app_android.html");
				ActivityUtils.startActivityWithExtras(getActivity(), WebInfActivity.class, bundle);
			}
		});
		//小菜单
		setting_back_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity)getActivity()).sm.toggle();
			}
		});
		// Only draws the pressed highlight on left_selected: set on ACTION_DOWN, removed on
		// ACTION_UP or ACTION_CANCEL.
		setting_back_bt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					left_selected.setBackgroundDrawable(ResUtil.getDrawable(
							getActivity(), R.attr.title_left_background));
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					left_selected.setBackgroundResource(0);
				}
				if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					left_selected.setBackgroundResource(0);
				}
				// Returning false leaves the event unconsumed, so the click listener above still
				// toggles the menu.
				return false;
			}
		});
		
	}
	@Override
	public void initView() {
		setting_back_bt = (ImageView) setting_view.findViewById(R.id.setting_back_bt);
		setting_back_bt.setLongClickable(true);
		setting_account_ll = (RelativeLayout) setting_view.findViewById(R.id.setting_account_ll);
		setting_cache_ll = (RelativeLayout) setting_view.findViewById(R.id.setting_cache_ll);
		setting_check_new_ll = (RelativeLayout) setting_view.findViewById(R.id.setting_check_new_ll);
		setting_cache_size_tv = (TextView) setting_view.findViewById(R.id.setting_cache_size_tv);
		setting_feedback_ll = (RelativeLayout) setting_view.findViewById(R.id.setting_feedback_ll);
		setting_about_us_ll = (RelativeLayout) setting_view.findViewById(R.id.setting_about_us_ll);
		setting_check_version_tv=(TextView) setting_view.findViewById(R.id.setting_check_version_tv);
		setting_ligth_status_tv=(TextView) setting_view.findViewById(R.id.setting_light_status_tv);
		setting_change_switch_light_bt=(SwitchButton) setting_view.findViewById(R.id.setting_change_switch_light_bt);
		left_selected = (ImageView) setting_view.findViewById(R.id.left_selected);
		setting_app_recommend=(RelativeLayout) setting_view.findViewById(R.id.setting_app_recommend);
	}
	/**
	 * Deletes the cache folders off the main thread while an indeterminate, cancelable progress
	 * dialog is shown.
	 */
	private class ClearCacheTask  extends AsyncTask<Void, Void, Void>{
		
		private String CacheFilePath;
		public ClearCacheTask(String CacheFilePath){
			this.CacheFilePath=CacheFilePath;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				String filename=StorageUtils.getOwnCacheDirectory(getActivity(),
						BaseCONST.DIR.SIDEAD).getAbsolutePath();
				// Holds the dialog on screen for three seconds before deleting. If the user
				// cancels, cancel(true) interrupts this sleep, the exception is caught, and
				// nothing is deleted.
				Thread.sleep(3000);
				// Deletes two directories: the general cache passed in and the separate SIDEAD
				// cache directory. It then empties the image loader's in-memory cache and the
				// ACache store.
				BaseStorageManager.getInstance().deleteFolderFile(CacheFilePath);
				BaseStorageManager.getInstance().deleteFolderFile(filename);
				ImageLoader.getInstance().getMemoryCache().clear();
				ACache mCache;
				mCache = ACache.get(getActivity());
				mCache.clear();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getResources().getString(R.string.clear_caching));
			progressDialog.setIndeterminate(true);
			// Cancelling is allowed. Per AsyncTask rules, a cancelled task gets onCancelled
			// instead of onPostExecute, so the label reset and toast are skipped.
			progressDialog.setCancelable(true);
			progressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							cancel(true);
						}
					});
			progressDialog.show();
		}
		

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
				// Shows a zero size directly instead of measuring the folder again.
				setting_cache_size_tv.setText("0k");
			}
			
			Toast.makeText(getActivity(), R.string.clear_Done, Toast.LENGTH_SHORT).show();
		}
		
	}
	/**
	 * Converts a byte count to a whole-number size with a K, M or G suffix, using 1024-based
	 * thresholds. DecimalFormat "#" drops decimals with half-even rounding. For example, 3,000,000
	 * bytes is at least 1048576, so it becomes 3,000,000 / 1048576 = 2.86, which prints as "3M".
	 */
	public String formatFileSize(long fileS) {
		DecimalFormat df = new DecimalFormat("#");
		String fileSizeString = "";
		// Anything under 1 MiB, including 0, is shown in K; 500 bytes gives 0.49, which prints as
		// "0K".
		if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "K";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "G";
		}
		return fileSizeString;
	}
}

/*
 * Builds the sliding side menu: a header with the signed-in user's name and round avatar, rows
 * that swap the main content fragment, a settings button, and a two-page ad pager. onCreate makes
 * one instance of each content fragment, and every switch hands that same instance to
 * MainActivity.switchContent. onCreateView inflates the layout and then runs getWdHeight,
 * initView, initViewPager and setListener in that order, because the later steps use the views
 * initView finds. onResume refreshes isLogin, which onClick checks to decide whether the avatar,
 * personal-center and judge rows open their screens or send the user to LoginActivity. The index
 * field remembers which row's fragment is showing, so tapping that row again only toggles the
 * menu.
 */
package com.lanvivan.coldjoke.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvivan.base.BaseFragment;
import com.lanvivan.base.manager.BasePrefManager;
import com.lanvivan.base.manager.BaseStorageManager;
import com.lanvivan.base.util.BaseCONST;
import com.lanvivan.base.util.Logger;
import com.lanvivan.base.util.NewBaseGuideAdapter;
import com.lanvivan.coldjoke.R;
import com.lanvivan.coldjoke.activity.AccountSettingActivity;
import com.lanvivan.coldjoke.activity.LoginActivity;
import com.lanvivan.coldjoke.activity.MainActivity;
import com.lanvivan.coldjoke.activity.SettingActivity;
import com.lanvivan.coldjoke.activity.WebInfActivity;
import com.lanvivan.coldjoke.manager.UserManager;
import com.lanvivan.coldjoke.util.ActivityUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.io.File;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MenuFragment extends BaseFragment implements View.OnClickListener {

	private View menu_view;
	private ImageView iv_menu_user_icon;

	private RelativeLayout rl_menu_home;
	private RelativeLayout rl_menu_rank;
	private RelativeLayout rl_menu_everycold;
	private RelativeLayout rl_menu_random;
	private RelativeLayout rl_menu_percenter;
	private RelativeLayout rl_menu_judge;

	private ImageView iv_menu_setting;
	private TextView tv_menu_user_name;

	private TextView tv_home, tv_rank, tv_everycold, tv_random, tv_percenter, tv_judge;
	private HomeFragment homefragment;
	private EveryColdFragment everycoldfragment;
	private RandomFragment randomfragment;
	private RankFragment rankfragment;
	private JudgeFragment judgefragment;

	private SettingFragment settingfragment;

	private UserCenterFragment userCenterFragment;
	private ImageView ad_button;
	private ViewPager vp;
	private ArrayList<View> views;
	private int wd_width;

	/**
	 * Read by onClick to gate the avatar, personal-center and judge rows; refreshed on every
	 * onResume.
	 */
	private boolean isLogin = false;
	private String TAG = "MenuFragment";
	/**
	 * Code of the row whose fragment is shown: 3 home, 4 rank, 5 everycold, 6 random, 7 judge, 8
	 * personal center. It is -1 until the first row tap, so that first tap always switches.
	 */
	private int index = -1;

	/**
	 * Link opened by the downloaded ad. initViewPager loads it from preferences under a key equal
	 * to the ad file's name, and it stays empty when no file matches.
	 */
	private String adurl = "";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		homefragment = new HomeFragment();
		everycoldfragment = new EveryColdFragment();
		randomfragment = new RandomFragment();
		rankfragment = new RankFragment();
		judgefragment = new JudgeFragment();
		settingfragment = new SettingFragment();
		userCenterFragment = new UserCenterFragment();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-read on every resume so the header and the login-gated rows reflect a sign-in or
		// sign-out done in another activity.
		isLogin = UserManager.isLogin(getActivity());
		if (isLogin) {
			String usename = UserManager.getUserName(getActivity());
			String user_icon_url = UserManager.getUserIcon(getActivity());
			tv_menu_user_name.setText(usename);
			// Drawn with imageOptions, so the avatar appears as a circle.
			ImageLoader.getInstance().displayImage(user_icon_url, iv_menu_user_icon, imageOptions);

		} else {
			tv_menu_user_name.setText("未登录");
			iv_menu_user_icon.setImageResource(R.drawable.default_user_icon);
		}
	}

	/**
	 * Avatar loading options: RGB_565 stores 2 bytes per pixel instead of the 4 used by ARGB_8888,
	 * images are cached on disk, and CircleBitmapDisplayer crops the result to a circle. As a
	 * field initializer it is built with the fragment, before the first onResume uses it.
	 */
	private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.resetViewBeforeLoading(false).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new CircleBitmapDisplayer()).build();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		menu_view = inflater.inflate(R.layout.fragment_slidingmenu, null);

		// Order matters: initViewPager and setListener use the views that initView looks up.
		getWdHeight();
		initView();
		initViewPager();
		setListener();

		return menu_view;
	}

	@Override
	public void initView() {

		iv_menu_user_icon = (ImageView) menu_view.findViewById(R.id.iv_menu_user_icon);
		tv_menu_user_name = (TextView) menu_view.findViewById(R.id.tv_menu_user_name);

		tv_home = (TextView) menu_view.findViewById(R.id.tv_home);
		tv_rank = (TextView) menu_view.findViewById(R.id.tv_rank);
		tv_everycold = (TextView) menu_view.findViewById(R.id.tv_everycold);
		tv_random = (TextView) menu_view.findViewById(R.id.tv_random);
		tv_judge = (TextView) menu_view.findViewById(R.id.tv_judge);
		tv_percenter = (TextView) menu_view.findViewById(R.id.tv_percenter);

		rl_menu_home = (RelativeLayout) menu_view.findViewById(R.id.rl_menu_home);
		rl_menu_rank = (RelativeLayout) menu_view.findViewById(R.id.rl_menu_rank);
		rl_menu_everycold = (RelativeLayout) menu_view.findViewById(R.id.rl_menu_everycold);
		rl_menu_random = (RelativeLayout) menu_view.findViewById(R.id.rl_menu_random);
		rl_menu_percenter = (RelativeLayout) menu_view.findViewById(R.id.rl_menu_percenter);
		rl_menu_judge = (RelativeLayout) menu_view.findViewById(R.id.rl_menu_judge);

		iv_menu_setting = (ImageView) menu_view.findViewById(R.id.iv_menu_setting);
		ad_button = (ImageView) menu_view.findViewById(R.id.ad_button);
	}

	/**
	 * 广告位
	 */
	public void initViewPager() {
		List<Integer> guides = new ArrayList<Integer>();
		guides.add(R.drawable.ad_picture);// 默认广告图
		guides.add(R.drawable.transparent);// 透明占位图

		// Ads are image files in the SIDEAD folder under the storage root. Each file is named by
		// its start time in the pattern below, with '@' in place of ':'. With no root or no
		// folder, bitmap stays null and the built-in ad is shown.
		String dir = BaseStorageManager.getInstance().getSdRoot();
		Bitmap bitmap = null;
		File mfile;
		if (dir != null) {
			mfile = new File(dir + BaseCONST.DIR.SIDEAD);
			if (mfile.exists()) {
				File[] files = mfile.listFiles();

				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date[] md = new Date[files.length];
				for (int i = 0; i < files.length; i++) {
					try {
						String fname = files[i].getName();
						// Turn each '@' back into ':' so the name parses with the same pattern.
						Date createdate = dateFormat.parse(fname.replaceAll("@", ":"));
						md[i] = createdate;
					} catch (ParseException e) {
						e.printStackTrace();
						// A name that is no time sorts first and matches no ad below.
						md[i] = new Date(0);
					}
				}

				/* 按时间排序 */
				Date tempdate = null;
				// Exchange sort into ascending order: after pass i, md[i] holds the earliest
				// remaining time. Only the Date array is reordered, not files, which is why the
				// matching file is found by name below.
				for (int i = 0; i < md.length; i++) {
					for (int j = i; j < md.length; j++) {
						if (md[i].after(md[j])) {
							tempdate = md[i];
							md[i] = md[j];
							md[j] = tempdate;
						}
					}
				}

				/* 当前时间在md[i]与md[i+1]之间 */
				for (int i = 0; i < md.length; i++) {
					// Picks the time slot that contains now. For sorted times T1 < T2 < T3 and now
					// between T2 and T3, i = 1 passes (after T2, before T3). If now is after T3,
					// the last-slot branch picks T3. If now is before T1, nothing matches and the
					// built-in ad is used.
					Date d = new Date();
					if (i < md.length - 1 && d.after(md[i]) && d.before(md[i + 1]) || i == md.length - 1
							&& d.after(md[i])) {
						File file = null;
						for (int j = 0; j < files.length; j++) {
							// Rebuild the file name from the chosen time. The name must equal this
							// formatted string exactly, or file stays null, getBitmapByFile
							// returns null and the built-in ad is shown. The same string is the
							// preferences key for the ad's link.
							String key = dateFormat.format(md[i]).replaceAll(":", "@");
							String fname = files[j].getName();
							if (key.equals(fname)) {
								file = files[j];
								adurl = BasePrefManager.getInstance().getStringFromPrefs(getActivity(), key, "");
							}
						}
						bitmap = getBitmapByFile(getActivity(), file);
						Log.e("!!!!!!!!", "!" + bitmap);
					}
				}

				for (int i = 0; i < files.length; i++) {
					File file = files[i];
				}

			}
		}

		// Two pager pages. Page 0 is the ad: either the downloaded bitmap opening adurl, or the
		// built-in picture opening a fixed page. Page 1 is a transparent placeholder, so moving to
		// it hides the ad.
		views = new ArrayList<View>();
		for (int i = 0; i < 2; i++) {
			ImageView iv = new ImageView(getActivity());
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			iv.setLayoutParams(params);
			if (i == 0) {
				if (bitmap == null) {
					iv.setImageResource(guides.get(0));
					iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i = new Intent(MenuFragment.this.getActivity(), WebInfActivity.class);
							i.putExtra("url", "http://promo.example/landing/");
							startActivity(i);
						}
					});
				} else {
					iv.setImageBitmap(bitmap);
					iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i = new Intent(MenuFragment.this.getActivity(), WebInfActivity.class);
							i.putExtra("url", adurl);
							startActivity(i);
						}
					});
				}
			} else {
				iv.setImageResource(guides.get(1));
			}
			views.add(iv);
		}

		vp = (ViewPager) menu_view.findViewById(R.id.ad);
		vp.setAdapter(new NewBaseGuideAdapter(views));
		// Start on the ad page; ad_button in onClick flips between the two pages.
		vp.setCurrentItem(0);
	}

	/**
	 * Decodes an image file into a Bitmap at full pixel size. Returns null when the file is
	 * missing, unreadable or not a regular file, when decoding fails, or on OutOfMemoryError.
	 */
	public Bitmap getBitmapByFile(Context context, File file) {

		Bitmap bmp = null;
		BitmapFactory.Options mOptions = new BitmapFactory.Options();

		if (file != null && file.exists() && file.isFile() && file.canRead()) {
			InputStream is = null;

			try {

				if (file.exists() && file.canRead()) {
					try {
						is = context.getContentResolver().openInputStream(Uri.fromFile(file));
						// 8 KB scratch buffer for the decoder. inScaled false keeps screen density
						// from rescaling the pixels, and the purgeable flags let the system
						// reclaim pixel memory on platforms that honour them.
						mOptions.inTempStorage = new byte[8 * 1024];
						mOptions.inScaled = false;
						mOptions.inPurgeable = true;
						mOptions.inInputShareable = true;
						// Pauses the calling thread for one second before decoding. initViewPager
						// calls this from onCreateView, so menu creation waits that long whenever
						// an ad file is chosen.
						SystemClock.sleep(1 * 1000);
						bmp = BitmapFactory.decodeStream(is, null, mOptions);
					} catch (OutOfMemoryError error2) {

						if (bmp != null) {
							bmp.recycle();
							bmp = null;
						}
						// Request a collection after the failed allocation; the method then
						// returns the null bmp.
						System.gc();
					} catch (Exception e) {
						// 读取失败时返回 null
					} finally {
						// Runs on success and on failure: drops the scratch buffer and closes the
						// stream.
						if (mOptions != null) {
							mOptions.inTempStorage = null;
						}
						if (is != null) {
							try {
								is.close();
								is = null;
							} catch (Exception e1) {
							}
						}
					}
				}
			} catch (Exception e) {
				return null;
			}

		}
		return bmp;

	}

	@Override
	public void setListener() {
		Logger.i(TAG, "setListener");
		iv_menu_user_icon.setOnClickListener(this);
		rl_menu_home.setOnClickListener(this);
		rl_menu_rank.setOnClickListener(this);
		rl_menu_everycold.setOnClickListener(this);
		rl_menu_random.setOnClickListener(this);
		rl_menu_percenter.setOnClickListener(this);
		rl_menu_judge.setOnClickListener(this);
		iv_menu_setting.setOnClickListener(this);
		ad_button.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Set only by the rows that swap content. Settings, avatar, ad and login redirects leave
		// it null, so no switch happens.
		Fragment newContent = null;

		MainActivity mainActivity = (MainActivity) getActivity();
		switch (view.getId()) {
		case R.id.iv_menu_user_icon:
			if (isLogin) {
				ActivityUtils.startActivity(getActivity(), AccountSettingActivity.class);
			} else {
				showLoginActivity();
			}
			break;
		case R.id.iv_menu_setting:
			ActivityUtils.startActivityWithAnimationRightIn(getActivity(), SettingActivity.class);
			// 跳转到Activity，MainActivity不跳转到下一个Fragment
			break;
		case R.id.rl_menu_home:
			// Tapping the row already shown only toggles the menu open or closed instead of
			// switching to the same fragment again.
			if (index == 3) {
				mainActivity.sm.toggle();
				return;
			}
			setBg(tv_home, rl_menu_home);
			index = 3;
			newContent = homefragment;

			break;
		case R.id.rl_menu_rank:
			if (index == 4) {
				mainActivity.sm.toggle();
				return;
			}
			setBg(tv_rank, rl_menu_rank);
			index = 4;
			newContent = rankfragment;
			break;

		case R.id.rl_menu_everycold:
			// index表示当前Fragment
			if (index == 5) {
				mainActivity.sm.toggle();
				return;
			}
			setBg(tv_everycold, rl_menu_everycold);
			index = 5;
			newContent = everycoldfragment;
			break;
		case R.id.rl_menu_random:
			if (index == 6) {
				mainActivity.sm.toggle();
				return;
			}
			setBg(tv_random, rl_menu_random);
			index = 6;
			newContent = randomfragment;
			break;
		case R.id.rl_menu_percenter:
			// Needs a signed-in user; otherwise LoginActivity opens and both index and the
			// highlight stay as they were.
			if (isLogin) {
				if (index == 8) {
					mainActivity.sm.toggle();
					return;
				}
				setBg(tv_percenter, rl_menu_percenter);
				index = 8;
				newContent = userCenterFragment;
			} else {
				showLoginActivity();
			}
			break;
		case R.id.rl_menu_judge:
			if (isLogin) {
				// index ==7表示当前已是judgefragment，不再重新切换
				if (index == 7) {
					mainActivity.sm.toggle();
					return;
				}
				// 背景
				setBg(tv_judge, rl_menu_judge);
				index = 7;
				newContent = judgefragment;
			} else {
				showLoginActivity();
			}
			break;
		case R.id.ad_button:
			// Flips the ad pager between the ad (page 0) and the transparent page (page 1).
			if (vp.getCurrentItem() == 0) {
				vp.setCurrentItem(1);
			} else {
				vp.setCurrentItem(0);
			}
			break;
		default:
			break;
		}
		if (newContent != null) {
			switchFragment(newContent);
		}
	}

	/**
	 * switch fragment
	 * 
	 * @param fragment
	 */
	private void switchFragment(Fragment fragment) {
		// Does nothing once getActivity returns null after detaching; MainActivity.switchContent
		// performs the swap itself.
		if (getActivity() == null) {
			return;
		}

		if (getActivity() instanceof MainActivity) {
			MainActivity mainactivity = (MainActivity) getActivity();
			mainactivity.switchContent(fragment);
		}
	}

	// 跳转到登录Activity
	public void showLoginActivity() {
		ActivityUtils.startActivity(getActivity(), LoginActivity.class);
	}

	// 点击一个按钮时，设置背景颜色
	public void setBg(TextView tv, RelativeLayout re) {
		// 点亮文本
		ArrayList<TextView> tv_list = new ArrayList<TextView>();
		// The tapped row's text turns white and its cell gets sm_cell_bg. Every other row gets the
		// normal menu text colour, and its background is cleared with resource 0. Rows are matched
		// by reference against all six fields, so tv and re must be one of them.
		ArrayList<RelativeLayout> re_list = new ArrayList<RelativeLayout>();
		tv_list.add(tv_home);
		tv_list.add(tv_rank);
		tv_list.add(tv_everycold);
		tv_list.add(tv_judge);
		tv_list.add(tv_random);
		tv_list.add(tv_percenter);

		for (int i = 0; i < tv_list.size(); i++) {
			if (tv == tv_list.get(i)) {
				tv.setTextColor(getActivity().getResources().getColor(android.R.color.white));
			} else {
				tv_list.get(i).setTextColor(getActivity().getResources().getColor(R.color.menu_text_color));
			}
		}
		// 处理背景颜色
		re_list.add(rl_menu_home);
		re_list.add(rl_menu_rank);
		re_list.add(rl_menu_everycold);
		re_list.add(rl_menu_percenter);
		re_list.add(rl_menu_judge);
		re_list.add(rl_menu_random);
		for (int i = 0; i < re_list.size(); i++) {
			if (re == re_list.get(i)) {
				// 找到当前的背景图像
				re.setBackgroundResource(R.drawable.sm_cell_bg);
			} else {
				re_list.get(i).setBackgroundResource(0);
			}
		}
	}

	/**
	 * Stores the screen width in pixels in wd_width; onCreateView calls this first.
	 */
	public void getWdHeight() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		wd_width = dm.widthPixels;
	}

}

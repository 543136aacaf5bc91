/*
 * Builds the splash view, ends it, and keeps a directory of dated splash images in step with a
 * server list. show places a full-screen ImageView in a FrameLayout and starts a one-second timer
 * and a tap listener, either of which calls splashDone through SplashCallBack. It shows today's
 * stored image or else the default drawable. splashDone fades and hides the image, then sends
 * message 0 to the handler given to show, so show must run first. splashSync fetches the server's
 * ad list, and mergeSplash compares it by date with local files named yyyy-MM-dd-N.ext, deleting
 * stale ones and downloading new ones.
 */
package com.lanvivan.base.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanvivan.base.util.BaseCONST;
import com.lanvivan.base.util.Logger;
import com.lanvivan.coldjoke.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseSplashManager {

	private static BaseSplashManager instance = null;

	/**
	 * Every caller shares one instance, so the view, timer and handler fields below belong to the
	 * most recent show call.
	 */
	public static BaseSplashManager getInstance() {
		if (instance == null) {
			synchronized (BaseSplashManager.class) {
				if (instance == null) {
					instance = new BaseSplashManager();
				}
			}
		}
		return instance;
	}
	private BaseSplashManager() {
	}

	private CountDownTimer splashCDT = null;
	private FrameLayout splashContainer = null;
	private ImageView splashIV = null;
	private Handler handler = null;

	/**
	 * 显示闪屏，有当天闪屏图时显示当天图，否则显示默认图
	 */
	public View show(final Context context, final boolean versionFirst, Handler handler) {
		// Any exception while building the view is swallowed and null is returned, so the caller
		// must handle a null view.
		FrameLayout layout = null;
		try {
			final SplashCallBack scb = new SplashCallBack(context, versionFirst);
			BaseSplashManager.this.handler = handler;

			this.splashIV = new ImageView(context);
			this.splashIV.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			this.splashIV.setVisibility(View.VISIBLE);
			this.splashIV.setScaleType(ImageView.ScaleType.CENTER_CROP);
			this.splashIV.setBackgroundResource(R.drawable.splash);
			
			// onFinish fires about 1000 ms after start, and the ticks at 500 ms do nothing. A tap
			// cancels the timer and ends the splash at once. The timer starts before the image is
			// loaded, so decoding time counts toward the second.
			this.splashCDT = new CountDownTimer(1000, 500) {
				@Override
				public void onTick(long millisUntilFinished) {
				}
				@Override
				public void onFinish() {
					scb.execute();
				}
			};
			this.splashIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					splashCDT.cancel();
					scb.execute();
				}
			});
			this.splashCDT.start();

			// 获取当天闪屏图
			String splashToday = BaseSplashManager.this.getSplashTodayName();
			// 得到图片
			Bitmap bitMap = BaseSplashManager.this.getSplashImg(context, splashToday);
			// 无当天闪屏图，显示默认闪屏
			if (bitMap == null) {
				bitMap = BaseSplashManager.this.getSplashDefault(context);
			}
			// 设置图片
			if (bitMap != null) {
				// When neither today's file nor the default drawable decoded, only the background
				// drawable set earlier is visible.
				this.splashIV.setImageBitmap(bitMap);
			}

			// 父布局
			this.splashContainer = new FrameLayout(context);
			this.splashContainer.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			this.splashContainer.addView(this.splashIV);
			layout = this.splashContainer;
		} catch (Exception e) {}
		return layout;
	}

	/**
	 * 闪屏结束
	 */
	public void splashDone(Context context, boolean versionFirst) {
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimation.setDuration(500);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				Message msg = new Message();
				msg.what = 281;
			}
		});
		// The view is set GONE right after the fade starts, and the handler is notified at once,
		// not after the 500 ms animation.
		splashIV.startAnimation(alphaAnimation);
		splashIV.setVisibility(View.GONE);

		// 闪屏关闭回调处理
		handler.sendEmptyMessage(0);
	}

	/**
	 * 获取本地闪屏文件列表
	 * @param splashDir
	 * @return 文件列表或空
	 */
	public List<String> getSplashNameList(File splashDir) {
		List<String> fileName = null;
		// Returns null, not an empty list, when the directory is missing or is not a directory.
		// For an existing directory it also deletes every file whose name fails splashValid, so
		// listing changes the disk.
		if (splashDir != null && splashDir.exists() && splashDir.isDirectory()) {
			fileName = new ArrayList<String>();
			File[] files = splashDir.listFiles();
			for (File one : files) {
				String name = one.getName();
				if (splashValid(name)) {
					fileName.add(name);
				} else {
					// 无效图片，删除文件
					try {
						one.delete();
					} catch (Exception fe) {
					}
				}
			}
		}
		return fileName;
	}
	/**
	 * 闪屏图片有效性检测
	 * <p>xxxx-xx-xx-0.jpg</p>
	 * <p>xxxx-xx-xx-1.jpg</p>
	 * @param picName
	 * @return
	 */
	public boolean splashValid(String picName) {
		// Pattern.matches requires the whole name to match, not a prefix, so a name with an extra
		// suffix such as .jpg.tmp is rejected.
		return Pattern.matches("\\d{4}-\\d{2}-\\d{2}-\\d+.(png|jpg|jpeg)$", picName);
	}
	/**
	 * 得到闪屏的时间
	 * @param picName
	 * @return
	 */
	public String splashDate(String picName) {
		// This removes "-N" and the extension, so xxxx-xx-xx-2.png becomes xxxx-xx-xx, the form of
		// the server's publish dates that mergeSplash compares it with.
		return picName.replaceAll("-\\d+.(png|jpg|jpeg)$", "");
	}
	/**
	 * 闪屏号
	 * @param picName
	 * @return
	 */
	public Integer splashVersion(String picName) {
		// Returns 0 when SPLASH_PATTERN_V finds nothing. Otherwise the first match is parsed as
		// the version that mergeSplash compares with the server's Imageid.
		Integer version = 0;
		Matcher m = BaseCONST.SPLASH.SPLASH_PATTERN_V.matcher(picName);
		if (m.find()) {
			version = Integer.valueOf(m.group());
		}
		return version;
	}

	/**
	 * 得到本地当天日期
	 */
	public String getSplashTodayName() {
		// Locale.US keeps the digits ASCII whatever the device locale, so the 10-character result
		// lines up with the date prefix of the file names.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		return sdf.format(new Date());
	}
	/**
	 * 获取当天闪屏的图片
	 */
	public Bitmap getSplashImg(Context context, String splashToday) {
		Bitmap bitMap = null;
		File splashDir = BaseStorageManager.getInstance().getSplashDir();
		if (splashDir != null) {
			List<String> splashImageList = getSplashNameList(BaseStorageManager.getInstance().getSplashDir());
			// listFiles gives no defined order, so if several files share today's date the one
			// used is whichever is listed first. A failed decode still stops the search, and show
			// then falls back to the default image.
			for (String one : splashImageList) {
				// 若找到当天的闪屏图，跳出
				if (one.startsWith(splashToday)) {
					try {
						bitMap = BaseBitmapManager.getInstance().getBitmapByFile(context, new File(splashDir.getAbsolutePath()
								+ File.separator + one));
					} catch (Exception e) {
					}
					break;
				}
			}
		}
		return bitMap;
	}
	/**
	 * 得到默认闪屏资源的Bitmap
	 */
	public Bitmap getSplashDefault(Context context) {
		return BaseBitmapManager.getInstance().getBitmapByResid(context, R.drawable.splash);
	}

	/**
	 * 得到新的闪屏广告，对比现有闪屏，进行删除、更新操作
	 */
	public void splashSync(Context context, String syncSplashUrl) {
		try {
			// 网络请求
			String result = BaseNetworkManager.getInstance().httpGET(context, syncSplashUrl);
			if (result != null) {
				JSONObject json = new JSONObject(result);
				// Each homeAds entry needs Imageid as an integer string, uri, and a publish_time
				// of at least 10 characters, whose first 10 characters become the date key. A
				// JSONException ends the sync before mergeSplash runs, so no files change.
				JSONArray net_ad_list = json.getJSONArray("homeAds");
				Map<String, Pair<String, Integer>> serverSplashNameMap = new HashMap<String, Pair<String, Integer>>();
				for (int i = 0; i < net_ad_list.length(); i++) {
					JSONObject homeAdObject = net_ad_list.getJSONObject(i);
					String imageid = homeAdObject.getString("Imageid");
					String ad_url = homeAdObject.getString("uri");
					String ad_publish_time = homeAdObject.getString("publish_time").substring(0, 10);
					// 存储服务器上最新闪屏信息
					serverSplashNameMap.put(ad_publish_time, new Pair<String, Integer>(ad_url, Integer.valueOf(imageid)));
				}
				// 闪屏同步
				mergeSplash(serverSplashNameMap);
				Logger.i(this.getClass().getSimpleName(), "net_ad_list=" + serverSplashNameMap.size());
			}
		} catch (JSONException e) {
		}
	}
	/**
	 * 闪屏同步函数
	 * @param serverSplashNameMap
	 */
	private void mergeSplash(Map<String, Pair<String, Integer>> serverSplashNameMap) {
		// 本机闪屏状况
		File splashDir = BaseStorageManager.getInstance().getSplashDir();
		// Nothing is merged while the listing is null, that is while the splash directory does not
		// exist, so nothing is downloaded then.
		List<String> localSplashNameList = getSplashNameList(splashDir);
		if (localSplashNameList != null) {
			// 本机闪屏信息
			Map<String, Pair<String, Integer>> localSplashNameMap = new HashMap<String, Pair<String, Integer>>();
			for (String name : localSplashNameList) {
				if (splashValid(name)) {
					String date = splashDate(name);
					Integer version = splashVersion(name);
					// Local files are keyed by date too. With two files for one date, the
					// later-listed one wins and the other stays on disk untouched.
					localSplashNameMap.put(date, new Pair<String, Integer>(name, version));
				}
			}

			Map<String, String> splashToAdd = new HashMap<String, String>();
			List<String> splashToDel = new ArrayList<String>();
			// 逐一对本地文件进行处理
			for (Map.Entry<String, Pair<String, Integer>> local : localSplashNameMap.entrySet()) {
				Pair<String, Integer> server = serverSplashNameMap.get(local.getKey());
				// 服务器无文件，删除
				if (server == null) {
					splashToDel.add(local.getValue().first);
				} else {
					// 本地与服务器版本不一样，加入更新表，更新
					if (!server.second.equals(local.getValue().second)) {
						splashToDel.add(local.getValue().first);
						splashToAdd.put(local.getKey(), server.first);
						serverSplashNameMap.remove(local.getKey());
					} else {
						// 本地用户图片已经是最新，直接在服务器列表上删除
						serverSplashNameMap.remove(local.getKey());
					}
				}
			}
			// 服务器剩下的图片全部增加到更新队列
			for (Map.Entry<String, Pair<String, Integer>> server : serverSplashNameMap.entrySet()) {
				splashToAdd.put(server.getKey(), server.getValue().first);
			}

			// 删除与更新以上队列中列表
			delete(splashDir, splashToDel);
			update(splashDir, splashToAdd);
		}
	}
	/**
	 * 删除多余的图片
	 * @param splashDir
	 * @param splashToDel
	 */
	private void delete(File splashDir, List<String> splashToDel) {
		if (splashDir != null) {
			for (String one : splashToDel) {
				File file = new File(splashDir.getAbsolutePath() + File.separator + one);
				if (file.exists()) {
					try {
						file.delete();
					} catch (Exception e) {
					}
				}
			}
		}
	}
	/**
	 * 更新文件
	 * @param splashDir
	 * @param splashToAdd
	 */
	private void update(File splashDir, Map<String, String> splashToAdd) {
		if (splashDir != null) {
			for (Map.Entry<String, String> one : splashToAdd.entrySet()) {
				// The file name is the date key, a dash, and the last path segment of the URI. So
				// a uri ending in /3.jpg for date D gives D-3.jpg, which splashValid accepts.
				String imgidpng = one.getValue().substring(one.getValue().lastIndexOf("/") + 1, one.getValue().length());
				String downloadUrl = one.getValue();
				// An entry with an empty or absolute http URI is skipped; the others are still
				// downloaded.
				if ("".equals(downloadUrl) || downloadUrl.startsWith("http")) {
					continue;
				} else {
					// 规范化url
					downloadUrl = "http://splash-images.example" + downloadUrl;
				}
				String filePath = splashDir.getAbsolutePath() + File.separator + one.getKey() + "-" + imgidpng;
				try {
					// 创建文件
					File localFile = new File(filePath);
					if (localFile.exists()) {
						localFile.delete();
						localFile.createNewFile();
					}
					// FileOutputStream creates or truncates the file, so any older file at this
					// path is overwritten.
					FileOutputStream fos = new FileOutputStream(filePath);
					try {
						// 启动图片更新
						URL picUrl = new URL(downloadUrl);
						InputStream is = picUrl.openStream();
						int byteread = 0;
						byte[] buffer = new byte[BaseCONST.FILE.BUFFER_SIZE];
						// Data is copied in BUFFER_SIZE chunks until read returns -1 at end of
						// stream.
						while ((byteread = is.read(buffer)) != -1) {
							fos.write(buffer, 0, byteread);
						}
						is.close();
					} catch (Exception e) {
						// 当出现异常时，说明图片更新错误，删除文件
						localFile.delete();
					}
					fos.close();
				} catch (Exception e) {
				}
			}
		}
	}
	/**
	 * 闪屏结束回调
	 */
	private class SplashCallBack implements CallBack {
		private boolean versionFirst;
		private Context ctx;
		/**
		 * Captures show's arguments so the timer and the tap listener end the splash with the same
		 * values.
		 */
		public SplashCallBack(Context context, boolean versionFirst) {
			this.ctx = context;
			this.versionFirst = versionFirst;
		}
		@Override
		public void execute() {
			BaseSplashManager.this.splashDone(this.ctx, this.versionFirst);
		}
	}
	/**
	 * CallBack接口
	 */
	private interface CallBack {
		public void execute();
	}
}

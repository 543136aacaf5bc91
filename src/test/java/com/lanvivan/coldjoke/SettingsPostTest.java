/*
 * Tests SettingActivity, PostJokeActivity and the WXAPI broadcast receiver. settings() launches
 * MainActivity, taps the menu's settings icon and returns the settings activity that was started,
 * while keeping home for later checks. Tests that need storage first mount external storage and
 * create the app's folders at BaseCONST.DIR paths. Dialogs are confirmed with TestUtil.positive,
 * picked photos are returned as activity results, and effects on the server are read back with
 * TestUtil.get.
 */
package com.lanvivan.coldjoke;

import static com.lanvivan.coldjoke.TestUtil.next;
import static com.lanvivan.coldjoke.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvivan.base.BaseGuideActivity;
import com.lanvivan.base.util.BaseCONST;
import com.lanvivan.coldjoke.activity.AboutActivity;
import com.lanvivan.coldjoke.activity.LoginActivity;
import com.lanvivan.coldjoke.activity.MainActivity;
import com.lanvivan.coldjoke.activity.PostJokeActivity;
import com.lanvivan.coldjoke.activity.SettingActivity;
import com.lanvivan.coldjoke.activity.WebInfActivity;
import com.lanvivan.coldjoke.ui.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Settings, posting a joke and the WeChat receiver. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPostTest {

	private MainActivity home;

	private SettingActivity settings() throws Exception {
		home = TestUtil.launch();
		// performClick runs the click listener whether or not the menu is showing, so the menu
		// does not need to be opened first.
		home.findViewById(R.id.iv_menu_setting).performClick();
		return next(home);
	}



	@Test
	public void settingsClearTheCacheAndOpenTheirScreens() throws Exception {
		SettingActivity settings = settings();
		TextView size = (TextView) settings.findViewById(R.id.setting_cache_size_tv);
		assertTrue(size.getText().length() > 0);
		settings.findViewById(R.id.setting_cache_ll).performClick();
		// Confirms the clear-cache dialog; the size label then changes to "0k" and a toast reports
		// the cleared cache.
		TestUtil.positive();
		waitUntil("the cleared cache", () -> "0k".equals(size.getText().toString()));
		assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());

		settings.findViewById(R.id.setting_account_ll).performClick();
		// The account row opens LoginActivity; getNextStartedActivity takes the intent off the
		// queue, so the rows after it are checked separately.
		assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		settings.findViewById(R.id.setting_feedback_ll).performClick();
		assertTrue(TestUtil.logged("Feedback", "startFeedbackActivity"));
		settings.findViewById(R.id.setting_app_recommend).performClick();
		Intent web = shadowOf(settings).getNextStartedActivity();
		assertEquals(WebInfActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://bbs.example/recommend_app/recommend_app_android.html", web.getStringExtra("url"));

		settings.findViewById(R.id.setting_about_us_ll).performClick();
		AboutActivity about = next(settings);
		assertEquals("版本1.0", ((TextView) about.findViewById(R.id.version_tv)).getText().toString());
		about.findViewById(R.id.splash_page_ll).performClick();
		// The splash row shows a popup window instead of starting an activity.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		about.findViewById(R.id.welcome_page_ll).performClick();
		BaseGuideActivity guide = next(about);
		ViewPager pages = (ViewPager) guide.findViewById(R.id.guid_vp);
		assertEquals(5, pages.getAdapter().getCount());
		// Moving to the last of the five pages (index 4) is what makes the guide finish.
		pages.setCurrentItem(4);
		waitUntil("the guide to close after its last page", () -> guide.isFinishing());
	}

	@Test
	public void checkingTheVersionOffersTheServersUpdateAndDownloadsIt() throws Exception {
		// an SD card, with the app's folder that it made at its first start
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 100000 blocks are registered as the total, free and available counts for the storage
		// root, so a free-space check on the card finds room.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		File temp = new File(Environment.getExternalStorageDirectory() + BaseCONST.DIR.TEMP);
		temp.mkdirs();
		SettingActivity settings = settings();
		// no app market on this device, only the package installer: the update comes from the server
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		File apk = new File(temp, "coldjoke.apk");
		// The install intent is matched by the apk file's URI and the package-archive type; the
		// wait later compares its data with the data of the intent actually started.
		Intent install = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		ResolveInfo installer = new ResolveInfo();
		installer.activityInfo = new ActivityInfo();
		installer.activityInfo.packageName = "com.android.packageinstaller";
		installer.activityInfo.name = "InstallStart";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(install, installer);

		settings.findViewById(R.id.setting_check_new_ll).performClick();
		// The wait holds until a dialog exists and its message starts with the new-version prefix;
		// TestUtil.positive then accepts the update.
		waitUntil("the update offer", () -> ShadowAlertDialog.getLatestDialog() != null
				&& shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString().startsWith("新版本："));
		TestUtil.positive();
		waitUntil("the download and the installer", () -> {
			Intent started = shadowOf(settings).peekNextStartedActivity();
			return started != null && install.getData().equals(started.getData());
		});
		// The downloaded file's bytes, read as UTF-8, begin with the server's package text, which
		// shows the download was written to temp/coldjoke.apk.
		assertTrue(new String(Files.readAllBytes(apk.toPath()), "UTF-8").startsWith("package coldjoke-2.apk of version 2"));
	}

	@Test
	public void theNightSwitchStoresTheThemeAndReloads() throws Exception {
		SettingActivity settings = settings();
		assertEquals(R.style.AppTheme_Default, settings.mTheme);
		((SwitchButton) settings.findViewById(R.id.setting_change_switch_light_bt)).setChecked(true);
		// Turning the switch on finishes the settings screen and starts a new one in the other
		// theme.
		assertTrue(settings.isFinishing());
		SettingActivity night = next(settings);
		assertEquals(R.style.AppTheme_Another, night.mTheme);
		assertEquals("夜间模式", ((TextView) night.findViewById(R.id.setting_light_status_tv)).getText().toString());
		// back on the home screen below, it comes back in the night theme
		TestUtil.resume(home);
		assertTrue(home.isFinishing());
		MainActivity nightHome = next(home);
		assertEquals(R.style.AppTheme_Another, nightHome.mTheme);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void postingChecksTheTextSendsTextAndPhotoJokesAndKeepsADraft() throws Exception {
		// an SD card with the app's temp folder, where the photo is prepared for the upload
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(Environment.getExternalStorageDirectory() + BaseCONST.DIR.TEMP).mkdirs();
		home = TestUtil.launch();
		home.findViewById(R.id.bt_right).performClick();
		PostJokeActivity post = next(home);
		EditText text = (EditText) post.findViewById(R.id.post_joke_content_et);
		text.setText("一个需要登录的笑话");
		// The first send happens while logged out and leads to login; the refusal checks below run
		// once the user is logged in.
		post.findViewById(R.id.post_joke_send_bt).performClick();
		TestUtil.login(post);
		TestUtil.resume(post);

		// Each pair is an input and its expected toast: empty text, text that is too short, and
		// 1001 characters, which is too long.
		String[][] refused = { { "", "一点都不好笑，来点内容嘛！" }, { "太短了", "内容太少了，冷不起来嘛！" },
				{ "冷".repeat(1001), "内容太长了,看完就真的冷冻了！" } };
		for (String[] r : refused) {
			text.setText(r[0]);
			post.findViewById(R.id.post_joke_send_bt).performClick();
			assertEquals(r[1], ShadowToast.getTextOfLatestToast());
		}
		text.setText("企鹅问北极熊：你冷吗？北极熊说：我在南极看不到你。");
		post.findViewById(R.id.post_joke_send_bt).performClick();
		// The activity finishing marks a completed send, after which the user's jokes on the
		// server include the text with type text.
		waitUntil("the posted joke", () -> post.isFinishing());
		assertTrue(TestUtil.get("http://api.jokes.example/jokeapi/user-joke?action=getMyJokes&start=0&limit=15")
				.contains("\"content\":\"企鹅问北极熊：你冷吗？北极熊说：我在南极看不到你。\",\"type\":\"text\""));

		home.findViewById(R.id.bt_right).performClick();
		PostJokeActivity photoPost = next(home);
		File picture = photo(photoPost, "picked.png", 400, 300);
		// Round 0 picks the photo and deletes it, and round 1 picks it again, so deleting still
		// leaves the screen able to take a new photo and the photo sent is the second pick.
		for (int round = 0; round < 2; round++) {
			pick(photoPost, picture);
			assertEquals(View.VISIBLE, photoPost.findViewById(R.id.post_joke_img_bg_rl).getVisibility());
			if (round == 0) {
				photoPost.findViewById(R.id.post_joke_img_delete).performClick();
				assertEquals(View.GONE, photoPost.findViewById(R.id.post_joke_img_bg_rl).getVisibility());
			}
		}
		// a picture too tall is refused, and the one chosen before stays
		pick(photoPost, photo(photoPost, "tall.png", 100, 300));
		assertEquals("这图也太长了吧...hold不住了啊喂！", ShadowToast.getTextOfLatestToast());
		((EditText) photoPost.findViewById(R.id.post_joke_content_et)).setText("小狗的照片笑话：它把拖鞋藏起来了。");
		photoPost.findViewById(R.id.post_joke_send_bt).performClick();
		waitUntil("the posted photo joke", () -> photoPost.isFinishing());
		assertTrue(TestUtil.get("http://api.jokes.example/jokeapi/user-joke?action=getMyJokes&start=0&limit=15")
				.contains("\"content\":\"小狗的照片笑话：它把拖鞋藏起来了。\",\"type\":\"image\""));
		// the server got the chosen photo at its own size, not the preview's
		Matcher uri = Pattern.compile("小狗的照片笑话[^}]*\"uri\":\"([^\"]+)\"")
				.matcher(TestUtil.get("http://api.jokes.example/jokeapi/user-joke?action=getMyJokes&start=0&limit=15"));
		assertTrue(uri.find());
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		try (InputStream in = new URL("http://jokesite.example" + uri.group(1)).openStream()) {
			BitmapFactory.decodeStream(in, null, size);
		}
		assertEquals(400, size.outWidth);
		assertEquals(300, size.outHeight);

		home.findViewById(R.id.bt_right).performClick();
		PostJokeActivity draft = next(home);
		((EditText) draft.findViewById(R.id.post_joke_content_et)).setText("还没想好结尾的笑话");
		// Back with unsent text asks whether to save a draft; confirming finishes the screen, and
		// the next post screen opens with the same text.
		draft.findViewById(R.id.post_joke_back_bt).performClick();
		assertEquals("是否存为草稿", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
		TestUtil.positive();
		assertTrue(draft.isFinishing());
		home.findViewById(R.id.bt_right).performClick();
		PostJokeActivity again = next(home);
		assertEquals("还没想好结尾的笑话", ((EditText) again.findViewById(R.id.post_joke_content_et)).getText().toString());
	}

	/** A picture of one colour, saved where the album hands it over. */
	private static File photo(Activity screen, String name, int width, int height) throws Exception {
		// The file is written to the activity's cache directory and is handed over through a file
		// URI in pick().
		File file = new File(screen.getCacheDir(), name);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// The whole bitmap is filled with one colour; PNG is lossless, so the quality value 100
		// has no effect on the pixels.
		bitmap.eraseColor(Color.rgb(90, 140, 200));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** The album button, and the album's answer with the file. */
	private static void pick(PostJokeActivity post, File file) {
		post.findViewById(R.id.post_joke_photo_album_iv).performClick();
		// getNextStartedActivity takes the album intent off the queue, and the result is delivered
		// back as the answer to that same intent.
		Intent pick = shadowOf(post).getNextStartedActivity();
		shadowOf(post).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		// The activity is resumed after the result, as it would be when coming back from the
		// album.
		TestUtil.resume(post);
	}

	@Test
	public void theWeChatReceiverRegistersTheApp() throws Exception {
		// The broadcast is limited to the app's package; idling the main looper makes the receiver
		// run before the log is checked.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP")
				.setPackage("com.lanvivan.coldjoke"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(TestUtil.logged("WXAPI", "registerApp WECHAT_APP_ID"));
		// Registration is the receiver's only effect: nothing is sent through sendReq.
		assertFalse(TestUtil.logged("WXAPI", "sendReq"));
	}
}

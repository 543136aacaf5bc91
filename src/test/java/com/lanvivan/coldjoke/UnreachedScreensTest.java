/*
 * Starts screens that no other screen opens and checks what they fetch or send. Each test builds
 * its activities or fragments directly with Robolectric and uses TestUtil to wait on the local
 * server and to read shared logs. The private login has to run before the per-account lists are
 * asked for, because it stores the session that those fragments send.
 */
package com.lanvivan.coldjoke;

import static com.lanvivan.coldjoke.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.lanvivan.base.BaseHelpActivity;
import com.lanvivan.coldjoke.activity.AppFeaturesActivity;
import com.lanvivan.coldjoke.activity.LoginActivity;
import com.lanvivan.coldjoke.activity.MainActivity;
import com.lanvivan.coldjoke.activity.ShareJokeActivity;
import com.lanvivan.coldjoke.activity.ShareTopicJokeActivity;
import com.lanvivan.coldjoke.adapter.MyViewPagerAdapter;
import com.lanvivan.coldjoke.fragment.MyCommentFragment;
import com.lanvivan.coldjoke.fragment.MyFavoriteFragment;
import com.lanvivan.coldjoke.fragment.MyPublishFragment;
import com.lanvivan.coldjoke.fragment.SettingFragment;
import com.lanvivan.coldjoke.model.JokeModel;
import com.lanvivan.coldjoke.model.TopicModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The screens that nothing in the program opens, each started directly. */
@RunWith(RobolectricTestRunner.class)
public class UnreachedScreensTest {

	private static void login() throws Exception {
		// The login screen is built on its own rather than opened from another screen, so no
		// caller's started-activity queue is involved.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_email_et)).setText("demo@mail.example");
		EditText password = (EditText) login.findViewById(R.id.login_password_et);
		password.setText("demo1234");
		// Only the activity's reported focus is set here, not the view's own focus.
		shadowOf(login).setCurrentFocus(password);
		login.findViewById(R.id.activity_login_bt).performClick();
		waitUntil("the login", () -> login.isFinishing());
	}

	/** The fragment's list, hosted alone in a plain support FragmentActivity. */
	private static ListView hosted(Fragment fragment) throws Exception {
		// Each call builds a fresh host, so every fragment gets its own activity and an empty
		// content area.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// The commit is posted, so idling the main looper is what actually attaches the fragment
		// and creates its view.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The path to the list depends on the fragment's layout: its first child is a group whose
		// last child is the pager, and the pager's adapter holds the lists.
		ViewGroup root = (ViewGroup) ((ViewGroup) fragment.getView()).getChildAt(0);
		ViewPager pager = (ViewPager) root.getChildAt(root.getChildCount() - 1);
		return ((MyViewPagerAdapter) pager.getAdapter()).mXListViews.get(0);
	}

	private static boolean lists(ListView list, String start) {
		// Only adapter positions between the header and footer rows are checked, because those are
		// the only items that cast to JokeModel.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			if (((JokeModel) list.getItemAtPosition(i)).getJokeText().startsWith(start)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void myFragmentsListTheAccountsJokesFromTheServer() throws Exception {
		// Logs in first, because the three lists below belong to the logged-in account.
		login();
		ListView publish = hosted(new MyPublishFragment());
		// The three lists load in the background, so each wait polls until a joke beginning with
		// the expected text shows up.
		waitUntil("my posts", () -> lists(publish, "老师问"));
		ListView commented = hosted(new MyCommentFragment());
		waitUntil("my comments", () -> lists(commented, "小明说"));
		ListView favourites = hosted(new MyFavoriteFragment());
		waitUntil("my favourites", () -> lists(favourites, "我减肥的方法"));
	}

	@Test
	public void settingFragmentChecksTheVersionAgainstTheServer() throws Exception {
		MainActivity main = TestUtil.launch();
		SettingFragment settings = new SettingFragment();
		// Putting the fragment into the running main activity gives it a real host. The idle runs
		// the switch so the fragment's view exists before its button is found.
		main.switchContent(settings);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		settings.getView().findViewById(R.id.setting_check_new_ll).performClick();
		// Passes once an alert is showing whose message begins with the new-version prefix, which
		// means the server's answer came back and was compared.
		waitUntil("the update offer", () -> ShadowAlertDialog.getLatestDialog() != null
				&& shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString().startsWith("新版本："));
	}

	@Test
	public void shareScreensReachTheServicesAndMessaging() throws Exception {
		JokeModel joke = new JokeModel();
		joke.setJokeId("7");
		joke.setJokeText("朋友说我做饭像艺术，因为没人看得懂。");
		joke.setType("text");
		Bundle jokeExtras = new Bundle();
		// The joke is handed over as a Serializable extra under the key the share screen reads.
		jokeExtras.putSerializable("jokemodel", joke);
		ShareJokeActivity shareJoke = Robolectric.buildActivity(ShareJokeActivity.class,
				new Intent().putExtras(jokeExtras)).setup().get();
		shareJoke.findViewById(R.id.menu_share_btn_sina_iv).performClick();
		// Asserted straight after the click, so the share call logs before performClick returns.
		assertTrue(TestUtil.logged("UMSocial", "postShare SINA text=朋友说我做饭像艺术"));
		shareJoke.findViewById(R.id.menu_share_btn_mms_iv).performClick();
		Intent sms = shadowOf(shareJoke).getNextStartedActivity();
		// The message body is the joke text, then a space, then a link.
		assertTrue(sms.getStringExtra("sms_body").startsWith("朋友说我做饭像艺术，因为没人看得懂。 http"));

		TopicModel topic = new TopicModel();
		topic.setGatherId("2");
		topic.setTitle("办公室冷笑话合集");
		topic.setSummary("同事都说冷");
		topic.setImgUrl("http://jokesite.example/images/topic2.png");
		Bundle topicExtras = new Bundle();
		topicExtras.putSerializable("topicmodel", topic);
		ShareTopicJokeActivity shareTopic = Robolectric.buildActivity(ShareTopicJokeActivity.class,
				new Intent().putExtras(topicExtras)).setup().get();
		shareTopic.findViewById(R.id.menu_share_btn_weixin_iv).performClick();
		// The topic share sends the summary and a link built from the gather id.
		assertTrue(TestUtil.logged("WXAPI", "description=同事都说冷 url=http://m.jokesite.example/p/gather/2"));
	}

	@Test
	public void appFeaturesAndHelpLoadTheirPages() throws Exception {
		AppFeaturesActivity features = Robolectric.buildActivity(AppFeaturesActivity.class,
				new Intent().putExtra("url", "http://m.jokesite.example/html/app-mobile.html")).setup().get();
		// The feature screen loads exactly the URL it was given in its extra.
		assertEquals("http://m.jokesite.example/html/app-mobile.html",
				shadowOf((WebView) features.findViewById(R.id.features_wv)).getLastLoadedUrl());
		BaseHelpActivity help = Robolectric.buildActivity(BaseHelpActivity.class).setup().get();
		// The help screen loads a page bundled in the app's assets, not one from the network.
		assertEquals("file:///android_asset/help.html", shadowOf((WebView) help.findViewById(R.id.setting2_help)).getLastLoadedUrl());
	}

}

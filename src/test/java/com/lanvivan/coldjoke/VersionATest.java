/*
 * Runs version A of the app through ColdJokeActivity, whose tabs are activities inside a
 * LocalActivityManager. The shadow configured on the class starts those tabs and reports the
 * current one. Tests find tabs and buttons by their shown text or by id, wait on the local server
 * through TestUtil, and check the server's state with direct GETs. A before-hook clears
 * LoginManager's static instance so that each test begins as a fresh app.
 */
package com.lanvivan.coldjoke;

import static com.lanvivan.coldjoke.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvivan.coldjoke.model.JokeInfo;
import com.lanvivan.coldjoke.navigation.NavigationHome;
import com.lanvivan.coldjoke.navigation.NavigationTopic;
import com.lanvivan.coldjoke.navigation.fragment.FragmentHomeAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Version A, started by an explicit intent: ColdJokeActivity, its tabs and its older screens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class VersionATest {

	private ColdJokeActivity main;

	/** Each test is a new run of the app: the login singleton may not keep the last test's context. */
	@Before
	public void newProcess() throws Exception {
		// Static fields outlive a test when the sandbox is reused, so the instance field is
		// cleared through reflection and the next use starts from null.
		java.lang.reflect.Field instance = com.lanvivan.coldjoke.manager.LoginManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	private void start() throws Exception {
		// The activity is built by its class, not from the launcher intent.
		main = Robolectric.buildActivity(ColdJokeActivity.class).setup().get();
	}

	/** The screen the current tab shows, started inside the group. */
	private Activity tab() {
		// Whatever tab was started or reused last, as reported by ShadowLocalActivityManager.
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/** Taps the view that shows the text, or the nearest clickable view around it. */
	private static void tap(View root, String text) {
		// The text has to be on screen; the climb then goes up parent by parent until it reaches a
		// view with a click listener, such as a tab's container.
		View v = find(root, text);
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	private static View find(View root, String text) {
		// The match is on the full text, and the first one in depth-first child order wins.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static ListView page(Activity screen, int index) {
		ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
		// The fragment's view is null until the pager has created that page, so callers poll and
		// rows counts this as 0.
		View fragment = ((FragmentHomeAdapter) pager.getAdapter()).getItem(index).getView();
		return fragment == null ? null : (ListView) fragment.findViewById(R.id.joke_list);
	}

	private static int rows(ListView list) {
		// Returns the data rows only. An adapter count of 22 with one header and one footer gives
		// 20.
		return list == null || list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String dialogMessage() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Returns an empty string when no dialog has been shown yet, so startsWith and equals
		// checks just stay false.
		return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
	}

	@Test
	public void tabsCheckTheVersionGuardJudgeAndAskBeforeQuitting() throws Exception {
		start();
		// The app checks the version on start, and the dialog shows once the server answers.
		waitUntil("the version check at start", () -> dialogMessage().startsWith("新版本："));
		View screen = main.getWindow().getDecorView();
		tap(screen, "专题");
		assertEquals("com.lanvivan.coldjoke.navigation.NavigationTopic", tab().getClass().getName());
		tap(screen, "审核");
		// Opening the judge tab while logged out shows a prompt instead of the tab.
		assertEquals(getString(R.string.login_no_email), dialogMessage());
		// Back on the group goes through onKeyDown and asks for confirmation rather than
		// finishing.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(getString(R.string.quit_confirm), dialogMessage());
	}

	private String getString(int id) {
		return main.getString(id);
	}

	/** Logs in with the account these tests use, through the login dialog of the judge tab. */
	private void login() throws Exception {
		tap(main.getWindow().getDecorView(), "审核");
		// The positive button of the judge tab's prompt opens the login screen, which
		// TestUtil.login then fills in.
		TestUtil.positive();
		TestUtil.login(main, "tester@mail.example", "tester1234");
	}


	private static int position(ListView list, String start) {
		for (int i = 0; i < rows(list); i++) {
			if (((JokeInfo) list.getItemAtPosition(i + list.getHeaderViewsCount())).getJokeText().startsWith(start)) {
				// Returns an adapter position, header included, ready for performItemClick. The
				// first data row under one header is 1, and -1 means not found.
				return i + list.getHeaderViewsCount();
			}
		}
		return -1;
	}

	@Test
	public void homeSortsRefreshesOpensAJokeAndPublishes() throws Exception {
		start();
		Activity home = tab();
		// The popular page should hold exactly 20 rows once its first load is done.
		waitUntil("the popular jokes", () -> rows(page(home, 0)) == 20);
		// on a mobile network the older home shows text jokes only: joke 21 leads them
		assertEquals("我打算存钱，于是把零钱罐放在了最显眼的位置，方便随时取。", ((JokeInfo) page(home, 0).getItemAtPosition(1)).getJokeText());
		home.findViewById(R.id.btn_shit).performClick();
		waitUntil("the worst jokes", () -> rows(page(home, 2)) > 0);
		// The worst page is sorted by bad votes in descending order, so its first row has at least
		// as many as its second.
		assertTrue(((JokeInfo) page(home, 2).getItemAtPosition(1)).getBadNum() >= ((JokeInfo) page(home, 2).getItemAtPosition(2)).getBadNum());
		home.findViewById(R.id.btn_new).performClick();
		waitUntil("the new jokes", () -> rows(page(home, 1)) > 0);
		assertEquals("老师问：“你为什么上课睡觉？”我说：“因为下课要玩。”", ((JokeInfo) page(home, 1).getItemAtPosition(1)).getJokeText());
		// Pulling 400 px down from the top of the list drags out its refresh header.
		TestUtil.drag(page(home, 1), 100, 0, 100, 400);
		// The header view at child 0 collapses back to a height of 0 once the refresh has
		// finished.
		waitUntil("the refresh", () -> ((com.lanvivan.coldjoke.ui.XListView) page(home, 1)).getChildAt(0).getHeight() == 0);
		// after the pull-down, 更多 brings the jokes after the first 20
		page(home, 1).findViewById(R.id.listview_click).performClick();
		// The footer's click loads the next page, so the row count goes above 20.
		waitUntil("the older new jokes", () -> rows(page(home, 1)) > 20);

		ListView popular = page(home, 0);
		// position gives the adapter position, header included, that the item click needs.
		popular.performItemClick(null, position(popular, "我减肥的方法"), 0);
		com.lanvivan.coldjoke.view.ViewJokeActivity joke = TestUtil.next(home);
		assertEquals("我减肥的方法很简单：每天看一眼体重秤，然后把它放回柜子里。", ((TextView) joke.findViewById(R.id.joke_text)).getText().toString());

		home.findViewById(R.id.btn_publish).performClick();
		assertEquals("com.lanvivan.coldjoke.activity.PostJokeActivity", shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}


	@Test
	public void homeAndTopicTabsLoadAgainAfterARotation() throws Exception {
		// The tab activity is built alone, outside the group, so that its controller can recreate
		// it as a rotation would.
		ActivityController<NavigationHome> home = Robolectric.buildActivity(NavigationHome.class).setup();
		home.recreate();
		// After recreation the page has to fetch again and show the full 20 rows.
		waitUntil("the popular jokes again", () -> rows(page(home.get(), 0)) == 20);
		ActivityController<NavigationTopic> topics = Robolectric.buildActivity(NavigationTopic.class).setup();
		topics.recreate();
		// The topic tab's first page shows 10 topics after recreation.
		waitUntil("the topics again", () -> rows(page(topics.get(), 0)) == 10);
	}

	@Test
	public void jokeScreenShowsCommentsVotesRepliesAndShares() throws Exception {
		start();
		login();
		Activity home = tab();
		ListView popular = page(home, 0);
		// Waits until that joke is present; a result above 0 means it sits below the header.
		waitUntil("the popular jokes", () -> position(popular, "我减肥的方法") > 0);
		popular.performItemClick(null, position(popular, "我减肥的方法"), 0);
		com.lanvivan.coldjoke.view.ViewJokeActivity joke = TestUtil.next(home);
		ListView comments = (ListView) joke.findViewById(R.id.reply_list_view);
		waitUntil("the comments", () -> comments.getAdapter().getCount() > comments.getHeaderViewsCount());
		// The first comment row is built from the adapter and all its shown texts are searched for
		// the expected reply.
		assertTrue(TestUtil.texts(comments.getAdapter().getView(comments.getHeaderViewsCount(), null, comments)).contains("体重秤表示很委屈"));

		int likes = Integer.parseInt(((TextView) joke.findViewById(R.id.good_num)).getText().toString());
		joke.findViewById(R.id.good_container).performClick();
		// Once the vote is accepted the bad-vote container stops taking clicks, which shows the
		// request finished.
		waitUntil("the vote", () -> !joke.findViewById(R.id.bad_container).isClickable());
		assertTrue(TestUtil.get("http://jokes.example/api/joke?action=getJokes&sort=popular&start=0&limit=40")
				.contains("\"Jokeid\":3,") );
		// The server itself, queried with the same session, must now report the joke as liked.
		assertTrue(TestUtil.get("http://service.example/api/profile?action=isJokeLiked&joke_id=3").contains("true"));

		((android.widget.EditText) joke.findViewById(R.id.repley_text)).setText("旧版的回复");
		joke.findViewById(R.id.btn_reply).performClick();
		// Network errors count as not yet, so a failed fetch just leads to another round.
		waitUntil("the reply", () -> {
			try {
				return TestUtil.get("http://jokeserver.example/api/comment?action=getOneJokeComments&joke_id=3").contains("旧版的回复");
			} catch (Exception e) {
				return false;
			}
		});

		joke.findViewById(R.id.btn_share_action).performClick();
		// The share menu is a popup window, so its buttons are found through the latest popup the
		// application tracked.
		View popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.share_to_weibo).performClick();
		assertTrue(TestUtil.logged("UMSocial", "postShare SINA text=我减肥的方法"));
	}

	@Test
	public void topicsTabListsTheKindsAndOpensATopic() throws Exception {
		start();
		tap(main.getWindow().getDecorView(), "专题");
		Activity topics = tab();
		ViewPager pager = (ViewPager) topics.findViewById(R.id.pager);
		// Finds a page's list just as page does, but through the topics tab's pager.
		java.util.function.IntFunction<ListView> list = k -> {
			View v = ((FragmentHomeAdapter) pager.getAdapter()).getItem(k).getView();
			return v == null ? null : (ListView) v.findViewById(R.id.joke_list);
		};
		waitUntil("all topics", () -> rows(list.apply(0)) == 10);
		topics.findViewById(R.id.btn_comic).performClick();
		// The comic button fills page 2 and the article button fills page 1.
		waitUntil("the comic topics", () -> rows(list.apply(2)) == 2);
		topics.findViewById(R.id.btn_article).performClick();
		waitUntil("the article topics", () -> rows(list.apply(1)) == 10);

		ListView all = list.apply(0);
		// The first data row sits right after the header rows.
		all.performItemClick(null, all.getHeaderViewsCount(), 0);
		com.lanvivan.coldjoke.view.ViewTopicActivity topic = TestUtil.next(topics);
		ListView comments = (ListView) topic.findViewById(R.id.reply_list_view);
		// Waits for both at least two comments and the topic's title text somewhere on the screen.
		waitUntil("the topic and its comments", () -> comments.getAdapter().getCount() - comments.getHeaderViewsCount() >= 2
				&& TestUtil.texts(topic.getWindow().getDecorView()).contains("冬天的冷知识"));

		// a topic gone from the server: its text message share still opens, with the title
		com.lanvivan.coldjoke.view.ViewTopicActivity gone = Robolectric.buildActivity(com.lanvivan.coldjoke.view.ViewTopicActivity.class,
				new android.content.Intent().putExtra("gatherId", "999").putExtra("gatherTitle", "删掉的专题").putExtra("gatherUrl", "/images/none.png")).setup().get();
		// The fetch for a missing topic fails, and the loading dialog closes when it does.
		waitUntil("the failed fetch", () -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		gone.findViewById(R.id.btn_share_action).performClick();
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.share_to_mms).performClick();
		// The message body begins with the title given in the extra, followed by a colon.
		assertTrue(shadowOf(gone).getNextStartedActivity().getStringExtra("sms_body").startsWith("删掉的专题:"));
	}

	@Test
	public void judgeTabOffersUnjudgedJokesReportsAndEnds() throws Exception {
		start();
		login();
		tap(main.getWindow().getDecorView(), "审核");
		Activity judge = tab();
		assertEquals("com.lanvivan.coldjoke.navigation.NavigationJudge", judge.getClass().getName());
		TextView text = (TextView) judge.findViewById(R.id.joke_text);
		waitUntil("a joke to judge", () -> text.getText().length() > 0);
		// the vote marks the joke that was shown, not the one fetched after it
		String first = text.getText().toString();
		// The shown joke's id is read from preferences before the vote, because a new joke is
		// fetched right after it.
		int id = Integer.parseInt(com.lanvivan.base.manager.BasePrefManager.getInstance().getStringFromPrefs(judge, "JOKE_ID", "0"));
		judge.findViewById(R.id.btn_funny).performClick();
		waitUntil("the next joke", () -> !first.equals(text.getText().toString()));
		waitUntil("the vote on joke " + id, () -> {
			try {
				// Asking for the joke after id minus one must no longer return id once the vote is
				// recorded. For id 5 the request uses 4 and must not contain joke 5.
				return !TestUtil.get("http://jokeserver.example/api/judge?action=getJoke&currentjokeid=" + (id - 1)).contains("\"Jokeid\":" + id + ",");
			} catch (java.io.IOException e) {
				return false;
			}
		});
		judge.findViewById(R.id.btn_report).performClick();
		com.lanvivan.coldjoke.view.ViewReportActivity report = TestUtil.next(judge);
		((android.widget.EditText) report.findViewById(R.id.report_text)).setText("这条不好笑");
		report.findViewById(R.id.report_action).performClick();
		waitUntil("the report", () -> report.isFinishing() || "举报成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		// Votes at most 10 more times until the empty-state image shows. Each wait ends on a new
		// joke or on that image, so the last vote does not time out.
		for (int i = 0; i < 10 && judge.findViewById(R.id.no_joke_img).getVisibility() != View.VISIBLE; i++) {
			String shown = text.getText().toString();
			judge.findViewById(R.id.btn_funny).performClick();
			waitUntil("the next joke", () -> !shown.equals(text.getText().toString())
					|| judge.findViewById(R.id.no_joke_img).getVisibility() == View.VISIBLE);
		}
		assertEquals(View.VISIBLE, judge.findViewById(R.id.no_joke_img).getVisibility());
		// With every joke judged, the server reports failure even when asked from the start.
		assertTrue(TestUtil.get("http://jokeserver.example/api/judge?action=getJoke&currentjokeid=0").contains("\"success\":\"false\""));
	}

	@Test
	public void moreTabOpensAboutChecksTheVersionSendsFeedbackAndLogsOut() throws Exception {
		start();
		login();
		tap(main.getWindow().getDecorView(), "更多");
		Activity more = tab();
		more.findViewById(R.id.more_about).performClick();
		com.lanvivan.base.BaseAboutActivity about = TestUtil.next(more);
		// The about screen's version name ends with 1.0.
		assertTrue(((TextView) about.findViewById(R.id.versionName)).getText().toString().endsWith("1.0"));
		more.findViewById(R.id.more_check_version).performClick();
		waitUntil("the update offer", () -> dialogMessage().startsWith("新版本："));
		more.findViewById(R.id.more_feedback).performClick();
		assertTrue(TestUtil.logged("Feedback", "openUmengFeedbackSDK"));
		more.findViewById(R.id.more_rate).performClick();
		// Rating opens a store page intent for the app's own package.
		assertEquals("market://details?id=com.lanvivan.coldjoke", shadowOf(more).getNextStartedActivity().getDataString());

		assertTrue(more.findViewById(R.id.more_quit).isEnabled());
		more.findViewById(R.id.more_quit).performClick();
		TestUtil.positive();
		waitUntil("the log out", () -> !com.lanvivan.coldjoke.manager.UserManager.isLogin(more));
		// Logging out sends the group back to the home tab.
		assertEquals("com.lanvivan.coldjoke.navigation.NavigationHome", tab().getClass().getName());
	}

	@Test
	public void olderLoginRegisterAndDraftScreensStart() throws Exception {
		// Version A's own login screen, built directly and with its own field ids.
		com.lanvivan.coldjoke.view.LoginActivity login = Robolectric.buildActivity(com.lanvivan.coldjoke.view.LoginActivity.class).setup().get();
		((android.widget.EditText) login.findViewById(R.id.input_email)).setText("tester@mail.example");
		((android.widget.EditText) login.findViewById(R.id.input_pwd)).setText("tester1234");
		login.findViewById(R.id.login_action).performClick();
		waitUntil("the login", () -> login.isFinishing());
		assertTrue(com.lanvivan.coldjoke.manager.UserManager.isLogin(login));
		// the older post screen sends to the app's server; a refused post keeps the text
		com.lanvivan.coldjoke.view.PostJokeActivity post = Robolectric.buildActivity(com.lanvivan.coldjoke.view.PostJokeActivity.class).setup().get();
		((android.widget.EditText) post.findViewById(R.id.joke_text)).setText("旧版发表的笑话：企鹅从来不怕冷。");
		post.findViewById(R.id.btn_publish_action).performClick();
		waitUntil("the posted joke", () -> post.isFinishing());
		assertTrue(TestUtil.get("http://api.jokes.example/jokeapi/user-joke?action=getMyJokes&start=0&limit=15").contains("旧版发表的笑话"));
		// Ending the session on the server makes the next post fail while the app still believes
		// it is logged in.
		TestUtil.get("http://api.jokes.example/jokeapi/profile?action=logout");
		com.lanvivan.coldjoke.view.PostJokeActivity refused = Robolectric.buildActivity(com.lanvivan.coldjoke.view.PostJokeActivity.class).setup().get();
		android.widget.EditText text = (android.widget.EditText) refused.findViewById(R.id.joke_text);
		text.setText("会话过期后的笑话：北极熊也怕冷。");
		refused.findViewById(R.id.btn_publish_action).performClick();
		waitUntil("the refusal", () -> "请先登录".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		// A refused post leaves the typed text in place.
		assertEquals("会话过期后的笑话：北极熊也怕冷。", text.getText().toString());
		com.lanvivan.coldjoke.view.RegisterActivity register = Robolectric.buildActivity(com.lanvivan.coldjoke.view.RegisterActivity.class).setup().get();
		assertTrue(register.findViewById(R.id.register_action).isEnabled());
		com.lanvivan.coldjoke.view.DraftActivity drafts = Robolectric.buildActivity(com.lanvivan.coldjoke.view.DraftActivity.class).setup().get();
		// A fresh install has no drafts, so the list adapter is empty.
		assertEquals(0, ((ListView) drafts.findViewById(R.id.draft_list_view)).getAdapter().getCount());
	}
}

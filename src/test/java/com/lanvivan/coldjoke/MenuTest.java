/*
 * Opens each screen of the sliding menu from MainActivity and checks its content: the rank lists
 * by day, week and month, the topics list with its banner and one topic's detail, random draws,
 * the judge queue, and the menu header, ad pager and buttons. The menu is the activity's sm field.
 * open() shows the menu with the title's left button when needed and taps a row, after which the
 * shown screen is the fragment in content_frame. Lists are read through the pager adapters'
 * mXListViews and the jokes' texts, skipping header and footer rows. Server state is read back
 * with TestUtil.get, and refusals through the latest toast.
 */
package com.lanvivan.coldjoke;

import static com.lanvivan.coldjoke.TestUtil.next;
import static com.lanvivan.coldjoke.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvivan.base.util.BaseCONST;
import com.lanvivan.coldjoke.activity.EveryColddetailActivity;
import com.lanvivan.coldjoke.activity.LoginActivity;
import com.lanvivan.coldjoke.activity.MainActivity;
import com.lanvivan.coldjoke.activity.SettingActivity;
import com.lanvivan.coldjoke.activity.WebInfActivity;
import com.lanvivan.coldjoke.adapter.MyViewPagerAdapter;
import com.lanvivan.coldjoke.fragment.HomeFragment;
import com.lanvivan.coldjoke.fragment.RankFragment;
import com.lanvivan.coldjoke.model.JokeModel;
import com.lanvivan.coldjoke.ui.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Rank, topics, random, judge and the menu, reached through the sliding menu. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	private MainActivity home;

	private void start() throws Exception {
		home = TestUtil.launch();
		// The tests read the fragment in content_frame, so the start waits until HomeFragment is
		// placed there.
		waitUntil("the home screen", () -> content() instanceof HomeFragment);
	}

	private Fragment content() {
		return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Opens the menu with the title's left button and taps a row. */
	private void open(int row) throws Exception {
		// The left button is clicked only while the menu is hidden, and the assertion proves that
		// the click opened it.
		if (!home.sm.isMenuShowing()) {
			home.findViewById(R.id.content_frame).findViewById(R.id.bt_left).performClick();
			assertTrue(home.sm.isMenuShowing());
		}
		home.findViewById(row).performClick();
		// A row either swaps the content and hides the menu, or starts an activity while the menu
		// may stay open (login for judge, for example); the wait accepts either outcome.
		waitUntil("the screen of the row", () -> !home.sm.isMenuShowing() || shadowOf(home).peekNextStartedActivity() != null);
	}

	/** The content screen's own root view, inside the wrapper that the fragment manager adds. */
	private View screen() {
		return ((ViewGroup) content().getView()).getChildAt(0);
	}

	private static List<String> jokes(ListView list) {
		List<String> out = new ArrayList<String>();
		// Example: with one header, 15 jokes and one footer, the count is 17 and i runs from 1 to
		// 15.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			out.add(((JokeModel) list.getItemAtPosition(i)).getJokeText());
		}
		return out;
	}

	/**
	 * Uses the same header and footer subtraction as jokes(), but returns only the number.
	 */
	private static int topics(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static XListView page(View screen, int pager, int index) {
		return ((MyViewPagerAdapter) ((ViewPager) screen.findViewById(pager)).getAdapter()).mXListViews.get(index);
	}

	@Test
	public void rankShowsTheDayWeekAndMonthLists() throws Exception {
		start();
		open(R.id.rl_menu_rank);
		View rank = screen();
		ListView day = page(rank, R.id.rank_vp, 0);
		// The day list is waited on until it holds a full page of 15 before its fourth joke is
		// checked.
		waitUntil("the day list", () -> jokes(day).size() == 15);
		// joke 26 (38 likes) is 49 hours old: in the week's list, not the day's
		assertTrue(jokes(day).get(3).startsWith("问：冰箱"));

		// Tapping the title shows a popup with the period choices; the test then reads the pager
		// page that matches the chosen period (1 for week, 2 for month).
		rank.findViewById(R.id.title).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.everyweek).performClick();
		ListView week = page(rank, R.id.rank_vp, 1);
		waitUntil("the week list", () -> jokes(week).size() == 15);
		assertTrue(jokes(week).get(3).startsWith("小狗看见我回家"));

		rank.findViewById(R.id.title).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.everymonth).performClick();
		ListView month = page(rank, R.id.rank_vp, 2);
		waitUntil("the month list", () -> jokes(month).size() == 15);
		assertTrue(jokes(month).get(0).startsWith("上个月的冷笑话"));

		// the week's second page stays when the week is chosen again
		week.getAdapter().getView(week.getAdapter().getCount() - 1, null, week).performClick();
		waitUntil("the week's second page", () -> jokes(week).size() > 15);
		int loaded = jokes(week).size();
		rank.findViewById(R.id.title).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.everyweek).performClick();
		// Twenty rounds of 50 ms advance both the main looper and real time by about one second.
		// This gives any reload set off by choosing the week again the time to happen before the
		// count is compared.
		for (int i = 0; i < 20; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			Thread.sleep(50);
		}
		// An equal size shows that choosing the week again did not reload the list and cut it back
		// to a single page.
		assertEquals(loaded, jokes(week).size());
	}

	@Test
	public void topicsShowTheBannerPagesAndATopicWithItsImagesAndComments() throws Exception {
		start();
		open(R.id.rl_menu_everycold);
		View topics = screen();
		TextView headline = (TextView) topics.findViewById(R.id.headline);
		// The topics list is the last child of the topics screen's root view.
		XListView list = (XListView) ((ViewGroup) topics).getChildAt(((ViewGroup) topics).getChildCount() - 1);
		// The wait requires both ten topics and a non-empty headline, so neither assertion runs
		// before both have arrived.
		waitUntil("the topics and the banner", () -> topics(list) == 10
				&& headline.getText().length() > 0);
		assertEquals("冬天的冷知识", headline.getText().toString());
		// a pull-down that brings no new topic leaves the next page where it was
		TestUtil.drag(list, 100, 0, 100, 400);
		// A zero height for the first child means the pull-down header has closed, so the refresh
		// is over before the footer is tapped.
		waitUntil("the refresh", () -> list.getChildAt(0).getHeight() == 0);
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		// Twelve is the 10 topics already shown plus 2 from the next page; a reset offset would
		// instead bring the first page again.
		waitUntil("the next topics", () -> topics(list) == 12);

		// A null convertView builds the first topic's row fresh; clicking its content area opens
		// EveryColddetailActivity.
		View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		first.findViewById(R.id.every_cold_content_ll).performClick();
		EveryColddetailActivity topic = next(home);
		LinearLayout body = (LinearLayout) topic.findViewById(R.id.topic_content);
		ListView comments = (ListView) topic.findViewById(R.id.listview);
		// The body has five children, read below as images at 1 and 3 and text at 2; the comment
		// list holds three adapter rows.
		waitUntil("the topic's body and comments", () -> body.getChildCount() == 5 && comments.getAdapter().getCount() == 3);
		assertEquals("据说企鹅从来不穿毛衣。", ((TextView) body.getChildAt(2)).getText().toString().trim());
		// The inline images may get their drawables after the body is laid out, so the test waits
		// for both.
		waitUntil("the inline images", () -> ((ImageView) body.getChildAt(1)).getDrawable() != null
				&& ((ImageView) body.getChildAt(3)).getDrawable() != null);

		// The row at adapter position 2 holds the quoting comment; its first clickable span opens
		// the quoted comment in a popup.
		TextView quoting = (TextView) comments.getAdapter().getView(2, null, comments).findViewById(R.id.reply_content);
		Spanned text = (Spanned) quoting.getText();
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(quoting);
		TextView popup = (TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.atfloor);
		assertTrue(popup.getText().toString().contains("企鹅：你礼貌吗"));

		((EditText) topic.findViewById(R.id.joke_comment_bar_editer)).setText("冷得我发抖");
		// This publish happens while logged out and leads to login; the text is set again after
		// login for the publish that counts.
		topic.findViewById(R.id.joke_comment_bar_pubcomment).performClick();
		TestUtil.login(topic);
		((EditText) topic.findViewById(R.id.joke_comment_bar_editer)).setText("冷得我发抖");
		topic.findViewById(R.id.joke_comment_bar_pubcomment).performClick();
		// The count is checked right after the click, so the comment enters the list before the
		// server answers; the server copy and the success toast are checked afterwards.
		assertEquals(4, comments.getAdapter().getCount());
		waitUntil("the comment on the server", () -> {
			try {
				return TestUtil.get("http://jokesite.example/jokeapi/gather-comment-simple?action=getOneGatherComments&gather_id=1")
						.contains("冷得我发抖");
			} catch (Exception e) {
				return false;
			}
		});
		waitUntil("the server's answer", () -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		// the session ends on the server: the next comment is refused, and the user is told so
		TestUtil.get("http://jokesite.example/jokeapi/profile?action=logout");
		((EditText) topic.findViewById(R.id.joke_comment_bar_editer)).setText("冷得我又发抖");
		topic.findViewById(R.id.joke_comment_bar_pubcomment).performClick();
		waitUntil("the refusal", () -> "评论失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void randomRefreshBringsAnotherDraw() throws Exception {
		start();
		open(R.id.rl_menu_random);
		View random = screen();
		ViewPager pager = (ViewPager) ((ViewGroup) random).getChildAt(((ViewGroup) random).getChildCount() - 1);
		XListView list = ((MyViewPagerAdapter) pager.getAdapter()).mXListViews.get(0);
		waitUntil("the random jokes", () -> jokes(list).size() == 15);
		List<String> first = jokes(list);
		// The random screen's right button draws again; the wait needs a full page of 15 whose
		// texts, compared as a list, differ from the first draw.
		random.findViewById(R.id.bt_right).performClick();
		waitUntil("another draw", () -> jokes(list).size() == 15 && !jokes(list).equals(first));
	}

	@Test
	public void judgeNeedsLoginThenOffersEachUnjudgedJokeOnce() throws Exception {
		start();
		open(R.id.rl_menu_judge);
		// Judge needs a user: the first tap on its row starts LoginActivity instead of showing the
		// judge screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(home).peekNextStartedActivity().getComponent().getClassName());
		TestUtil.login(home);
		// After login, home is resumed so that it is back in the foreground before the row is
		// tapped again.
		TestUtil.resume(home);
		open(R.id.rl_menu_judge);
		View judge = screen();
		TextView joke = (TextView) judge.findViewById(R.id.judge_joke_content_tv);
		waitUntil("a joke to judge", () -> joke.getText().toString().startsWith("新来的笑话"));
		// The pass button skips the first joke and brings the other one. Judging that one good
		// brings back the skipped joke, and judging it bad leaves none, which the no-jokes layout
		// shows.
		judge.findViewById(R.id.judge_op_pass_bt_iv).performClick();
		waitUntil("the skip", () -> joke.getText().toString().startsWith("还没审核的笑话"));
		judge.findViewById(R.id.judge_op_good_bt_iv).performClick();
		waitUntil("the next one", () -> joke.getText().toString().startsWith("新来的笑话"));
		judge.findViewById(R.id.judge_op_bad_bt_iv).performClick();
		waitUntil("the end of the jokes", () -> judge.findViewById(R.id.judge_no_jokes_ll).getVisibility() == View.VISIBLE);
	}

	@Test
	public void menuHeaderRowsAdAndButtons() throws Exception {
		// the ad folder holds a file that is no ad: the menu keeps its bundled ad
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// External storage is mounted and the side-ad folder is made before start(), so the menu
		// finds the folder when it builds its ad.
		File ads = new File(Environment.getExternalStorageDirectory() + BaseCONST.DIR.SIDEAD);
		ads.mkdirs();
		// A .nomedia file is the folder's only content.
		new File(ads, ".nomedia").createNewFile();
		start();
		TextView name = (TextView) home.findViewById(R.id.tv_menu_user_name);
		// The header shows the logged-out name before login and the user's name after login and
		// resume.
		assertEquals("未登录", name.getText().toString());
		home.findViewById(R.id.iv_menu_user_icon).performClick();
		TestUtil.login(home);
		TestUtil.resume(home);
		assertEquals("冷面笑匠", name.getText().toString());

		// a swipe from the left edge opens the menu; its settings icon is tapped where it shows
		TestUtil.drag(home.getWindow().getDecorView(), 10, 300, 250, 300);
		assertTrue(home.sm.isMenuShowing());
		TestUtil.tap(home.findViewById(R.id.iv_menu_setting));
		// getNextStartedActivity takes the intent off the queue, so the later check for the web
		// screen sees only the ad's start.
		assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		ViewPager ad = (ViewPager) home.findViewById(R.id.ad);
		// The first click moves the ad pager from item 0 to item 1, and the second click brings it
		// back to 0.
		home.findViewById(R.id.ad_button).performClick();
		assertEquals(1, ad.getCurrentItem());
		home.findViewById(R.id.ad_button).performClick();
		assertEquals(0, ad.getCurrentItem());
		((ViewGroup) ad).getChildAt(0).performClick();
		Intent web = shadowOf(home).getNextStartedActivity();
		assertEquals(WebInfActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://promo.example/landing/", web.getStringExtra("url"));

		open(R.id.rl_menu_rank);
		assertTrue(content() instanceof RankFragment);
		// toggle shows the menu again; tapping the row of the screen already shown hides the menu
		// and keeps the same RankFragment type.
		home.sm.toggle();
		home.findViewById(R.id.rl_menu_rank).performClick();
		assertFalse(home.sm.isMenuShowing());
		assertTrue(content() instanceof RankFragment);
	}
}

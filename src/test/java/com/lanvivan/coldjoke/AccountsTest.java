/*
 * Robolectric tests that drive the account screens with real clicks and check toasts, started
 * activities and the login state UserManager stores. Each flow starts from MainActivity through
 * TestUtil.launch and moves on with TestUtil.next. Server answers arrive asynchronously, so their
 * results are awaited with waitUntil rather than asserted right after the click. Some tests change
 * data on the server (a deleted post, a password), and the password test puts the seed password
 * back so the login tests still pass.
 */
package com.lanvivan.coldjoke;

import static com.lanvivan.coldjoke.TestUtil.next;
import static com.lanvivan.coldjoke.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvivan.coldjoke.activity.AccountSettingActivity;
import com.lanvivan.coldjoke.activity.LoginActivity;
import com.lanvivan.coldjoke.activity.MainActivity;
import com.lanvivan.coldjoke.activity.ModifyUserInfActivity;
import com.lanvivan.coldjoke.activity.PhotoManagerActivity;
import com.lanvivan.coldjoke.activity.RegisterActivity;
import com.lanvivan.coldjoke.activity.WebInfActivity;
import com.lanvivan.coldjoke.adapter.MyViewPagerAdapter;
import com.lanvivan.coldjoke.fragment.UserCenterFragment;
import com.lanvivan.coldjoke.manager.UserManager;
import com.lanvivan.coldjoke.model.JokeModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** User centre, login, register and account, from the menu as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	/**
	 * Shared by loginScreen and loginScreenAfterLogout, so a test must set it, directly or through
	 * loginScreen, before calling the latter.
	 */
	private MainActivity home;

	/**
	 * Tapping the menu avatar while logged out opens the login screen; next returns the activity
	 * that click started.
	 */
	private LoginActivity loginScreen() throws Exception {
		home = TestUtil.launch();
		home.findViewById(R.id.iv_menu_user_icon).performClick();
		return next(home);
	}

	private static void type(Activity screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	/**
	 * Reads the flag through the application context, so it shows what UserManager stored, not
	 * what any one screen holds.
	 */
	private static boolean loggedIn() {
		return UserManager.isLogin(RuntimeEnvironment.getApplication());
	}

	@Test
	public void loginChecksTheFieldsAndTheServerRefusesAWrongPassword() throws Exception {
		LoginActivity login = loginScreen();
		EditText password = (EditText) login.findViewById(R.id.login_password_et);
		// The password field gets focus the way typing would leave it; the register test does the
		// same before its login.
		shadowOf(login).setCurrentFocus(password);
		// An email without a full domain fails the local check before any request is sent, so the
		// toast is there at once.
		type(login, R.id.login_email_et, "demo@mail");
		login.findViewById(R.id.activity_login_bt).performClick();
		assertEquals("请输入邮箱", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_email_et, "demo@mail.example");
		// A three-character password is refused locally in the same way.
		type(login, R.id.login_password_et, "123");
		login.findViewById(R.id.activity_login_bt).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_password_et, "wrong-password");
		login.findViewById(R.id.activity_login_bt).performClick();
		// A wrong password does reach the server, so the refusal toast comes later and is polled
		// for.
		waitUntil("the refusal", () -> "登陆失败，邮箱或者密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(loggedIn());

		// The seed account's password; the avatar and password test changes it and then restores
		// it.
		type(login, R.id.login_password_et, "demo1234");
		login.findViewById(R.id.activity_login_bt).performClick();
		waitUntil("the login", () -> login.isFinishing());
		assertTrue(loggedIn());
		// Resuming home refreshes the menu, which must now show the logged-in user's name.
		TestUtil.resume(home);
		assertEquals("冷面笑匠", ((TextView) home.findViewById(R.id.tv_menu_user_name)).getText().toString());

		LoginActivity again = loginScreenAfterLogout();
		again.findViewById(R.id.forget_password_tv).performClick();
		// getNextStartedActivity takes the recorded intent off the queue, so the register check
		// below sees only the next one.
		Intent web = shadowOf(again).getNextStartedActivity();
		assertEquals(WebInfActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://m.jokesite.example/accounts/forget", web.getStringExtra("url"));
		again.findViewById(R.id.login_register_bt).performClick();
		assertEquals(RegisterActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	/** Account settings' log out: the login screen opens and the app is logged out. */
	private LoginActivity loginScreenAfterLogout() throws Exception {
		// Home is resumed first so its menu reflects the login, and the avatar tap opens account
		// settings instead of the login screen.
		TestUtil.resume(home);
		home.findViewById(R.id.iv_menu_user_icon).performClick();
		AccountSettingActivity account = next(home);
		account.findViewById(R.id.account_setting_logout_bt).performClick();
		// Logout clears the login at once, before the next screen is fetched.
		assertFalse(loggedIn());
		return next(account);
	}

	@Test
	public void qqAndSinaSignInBindANewAccountThenLogItIn() throws Exception {
		LoginActivity login = loginScreen();
		// The first third-party button signs in and creates an account that UserManager marks as
		// an oauth user.
		login.findViewById(R.id.activity_qq_login_bt).performClick();
		waitUntil("the QQ login", () -> login.isFinishing());
		assertEquals("QQ用户", UserManager.getUserName(login));
		assertTrue(UserManager.getIs_oauth_user(login));

		LoginActivity sina = loginScreenAfterLogout();
		// The other third-party sign-in, run from a fresh login screen after logging out.
		sina.findViewById(R.id.activity_sina_login_bt).performClick();
		waitUntil("the Sina login", () -> sina.isFinishing());
		assertEquals("微博用户", UserManager.getUserName(sina));

		// the QQ identity is bound now: this time the server logs it straight in
		LoginActivity qq = loginScreenAfterLogout();
		qq.findViewById(R.id.activity_qq_login_bt).performClick();
		waitUntil("the second QQ login", () -> qq.isFinishing());
		assertEquals("QQ用户", UserManager.getUserName(qq));
	}

	@Test
	public void registerChecksTheFieldsRefusesATakenEmailThenTheAccountLogsIn() throws Exception {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.login_register_bt).performClick();
		RegisterActivity register = next(login);
		type(register, R.id.registe_email_et, "new@mail.example");
		type(register, R.id.registe_password_et, "secret99");
		// A one-character user name is refused locally, so the toast shows at once.
		type(register, R.id.registe_username_et, "x");
		register.findViewById(R.id.register_next_bt).performClick();
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());

		type(register, R.id.registe_username_et, "新来的");
		// An email that is already registered is refused by the server, so the toast is awaited.
		type(register, R.id.registe_email_et, "demo@mail.example");
		register.findViewById(R.id.register_next_bt).performClick();
		waitUntil("the refusal", () -> "该邮箱已被注册".equals(ShadowToast.getTextOfLatestToast()));
		// a register screen that goes (e.g. turned) while the server answers takes its dialog along
		ActivityController<RegisterActivity> turned = Robolectric.buildActivity(RegisterActivity.class).setup();
		type(turned.get(), R.id.registe_email_et, "demo@mail.example");
		type(turned.get(), R.id.registe_password_et, "secret99");
		type(turned.get(), R.id.registe_username_et, "新来的");
		turned.get().findViewById(R.id.register_next_bt).performClick();
		// Taken right after the click, the latest dialog is this screen's progress dialog.
		android.app.Dialog progress = ShadowDialog.getLatestDialog();
		turned.pause().stop().destroy();
		assertFalse(progress.isShowing());

		// Back on the first register screen, which is still open: a free email and the password go
		// in, and the user name typed earlier stays.
		type(register, R.id.registe_email_et, "new@mail.example");
		type(register, R.id.registe_password_et, "secret99");
		register.findViewById(R.id.register_next_bt).performClick();
		waitUntil("the new account", () -> register.isFinishing());
		// A successful registration opens the login screen with the new email already filled in.
		LoginActivity newLogin = next(register);
		assertEquals("new@mail.example", ((EditText) newLogin.findViewById(R.id.login_email_et)).getText().toString());
		type(newLogin, R.id.login_password_et, "secret99");
		shadowOf(newLogin).setCurrentFocus(newLogin.findViewById(R.id.login_password_et));
		newLogin.findViewById(R.id.activity_login_bt).performClick();
		waitUntil("the login", () -> newLogin.isFinishing());
		assertEquals("新来的", UserManager.getUserName(newLogin));
	}

	/**
	 * Reaches into the user-centre pager's adapter for the list of one page: 0 for posts, 1 for
	 * comments, 2 for favourites.
	 */
	private static ListView page(View center, int index) {
		return ((MyViewPagerAdapter) ((ViewPager) center.findViewById(R.id.usercenter_user_vp)).getAdapter()).mXListViews.get(index);
	}

	/**
	 * position is a data index; the header count is added because getItemAtPosition counts header
	 * rows too.
	 */
	private static String joke(ListView list, int position) {
		return ((JokeModel) list.getItemAtPosition(position + list.getHeaderViewsCount())).getJokeText();
	}

	/** Where the joke that starts so stands in the list, or -1. */
	private static int position(ListView list, String start) {
		for (int i = 0; i < count(list); i++) {
			if (joke(list, i).startsWith(start)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Adapter rows minus headers and footers, which is the number of jokes: with one header, 15
	 * jokes and one footer the adapter reports 17.
	 */
	private static int count(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void userCentreListsMyPostsCommentsAndFavouritesAndDeletesAPost() throws Exception {
		home = TestUtil.launch();
		home.findViewById(R.id.rl_menu_percenter).performClick();
		// The user-centre tap while logged out led to a login, which TestUtil.login completes
		// before the second tap.
		TestUtil.login(home);
		TestUtil.resume(home);
		home.findViewById(R.id.rl_menu_percenter).performClick();
		// The fragment swap is awaited because it can happen after the click returns.
		waitUntil("the user centre", () -> home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof UserCenterFragment);
		// The first child of the fragment's root is the layout that holds the pager and the
		// comment and favourite switches.
		View center = ((ViewGroup) home.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView()).getChildAt(0);

		ListView posts = page(center, 0);
		waitUntil("my posts", () -> position(posts, "我的待审核笑话") >= 0);
		// getView is called straight on the adapter with a header-adjusted position, to check a
		// row without scrolling to it.
		View waiting = posts.getAdapter().getView(posts.getHeaderViewsCount() + position(posts, "我的待审核笑话"), null, posts);
		assertEquals("审核中", ((TextView) waiting.findViewById(R.id.nopublish_inf_lable)).getText().toString());
		View refused = posts.getAdapter().getView(posts.getHeaderViewsCount() + position(posts, "没通过审核的笑话"), null, posts);
		assertEquals("未通过审核", ((TextView) refused.findViewById(R.id.nopublish_inf_lable)).getText().toString());

		// the delete button is tapped where it shows in the list
		int waitingAt = posts.getHeaderViewsCount() + position(posts, "我的待审核笑话");
		// The row is scrolled into view first because a tap needs a laid-out child view, and
		// getChildAt counts from the first visible position.
		posts.setSelection(waitingAt);
		waitUntil("the post on screen", () -> posts.getFirstVisiblePosition() <= waitingAt && waitingAt <= posts.getLastVisiblePosition());
		TestUtil.tap(posts.getChildAt(waitingAt - posts.getFirstVisiblePosition()).findViewById(R.id.nopublish_joke_delete));
		// Confirms the delete dialog.
		TestUtil.positive();
		waitUntil("the deletion", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// Checks the server's own list rather than the screen, proving the deletion reached the
		// server.
		assertFalse(TestUtil.get("http://api.jokes.example/jokeapi/user-joke?action=getMyJokes&start=0&limit=15").contains("我的待审核笑话"));

		// a like on a post of mine counts once, also after the list binds the row again
		int likedAt = posts.getHeaderViewsCount() + position(posts, "闹钟响了三次");
		posts.setSelection(likedAt);
		waitUntil("the post on screen", () -> posts.getFirstVisiblePosition() <= likedAt && likedAt <= posts.getLastVisiblePosition());
		TextView likes = (TextView) posts.getChildAt(likedAt - posts.getFirstVisiblePosition()).findViewById(R.id.tv_like_num);
		// The count before the like; after a second tap it must still be exactly one higher.
		int before = Integer.parseInt(likes.getText().toString());
		likes.performClick();
		((BaseAdapter) ((HeaderViewListAdapter) posts.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
		// Waits for the new layout, so the row fetched next is the rebound one.
		waitUntil("the rows bound again", () -> !posts.isLayoutRequested());
		TextView again = (TextView) posts.getChildAt(likedAt - posts.getFirstVisiblePosition()).findViewById(R.id.tv_like_num);
		again.performClick();
		// The second tap is refused because the like is still known after rebinding.
		assertEquals("你已经顶过啦！", ShadowToast.getTextOfLatestToast());
		assertEquals(String.valueOf(before + 1), again.getText().toString());

		// Switching to comments and then favourites fills pages 1 and 2, each awaited by a joke it
		// must contain.
		center.findViewById(R.id.my_comment_ll).performClick();
		ListView comments = page(center, 1);
		waitUntil("my comments", () -> position(comments, "小明说") >= 0);

		center.findViewById(R.id.my_favorite_ll).performClick();
		ListView favourites = page(center, 2);
		waitUntil("my favourites", () -> position(favourites, "我减肥的方法") >= 0);
	}

	@Test
	public void accountUploadsANewAvatarChangesThePasswordAndLogsOut() throws Exception {
		home = TestUtil.launch();
		home.findViewById(R.id.iv_menu_user_icon).performClick();
		TestUtil.login(home);
		TestUtil.resume(home);
		home.findViewById(R.id.iv_menu_user_icon).performClick();
		AccountSettingActivity account = next(home);
		assertEquals("冷面笑匠", ((TextView) account.findViewById(R.id.account_setting_username)).getText().toString());

		account.findViewById(R.id.account_setting_modify_user_icon_ll).performClick();
		// peek leaves the intent queued so next(account) can still open the photo screen; the
		// intent is kept to send the result back later.
		Intent toPhotos = shadowOf(account).peekNextStartedActivity();
		PhotoManagerActivity photos = next(account);
		photos.findViewById(R.id.btn_pick_photo).performClick();
		Intent pick = shadowOf(photos).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File picture = new File(photos.getCacheDir(), "avatar.png");
		// Copies a real PNG from the test server's image data into the cache directory, so the
		// picker result names a file the app can read.
		try (FileOutputStream out = new FileOutputStream(picture)) {
			out.write(java.nio.file.Files.readAllBytes(new File("stubs/server/images/joke5.png").toPath()));
		}
		// Plays the picker's answer back to the photo screen, as if the user had chosen that file.
		shadowOf(photos).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertTrue(photos.isFinishing());
		// The photo screen's result is handed to account settings by hand, because Robolectric
		// does not pass results between activities by itself.
		shadowOf(account).receiveResult(toPhotos, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
		account.findViewById(R.id.bt_right).performClick();
		waitUntil("the upload", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// After the upload the app logs in again, and the stored icon then points into the upload
		// folder.
		waitUntil("the new avatar after the login that follows", () -> UserManager.getUserIcon(account).contains("/images/upload/"));

		account.findViewById(R.id.account_setting_modify_password_ll).performClick();
		ModifyUserInfActivity modify = next(account);
		changePassword(modify, "not-my-password", "demo5678");
		// A wrong old password is refused by the server, so the toast is awaited.
		waitUntil("the refusal", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		changePassword(modify, "demo1234", "demo5678");
		waitUntil("the change", () -> modify.isFinishing());
		// Logs in directly against the server with the new password, proving the change was stored
		// there.
		assertTrue(TestUtil.post("http://jokesite.example/jokeapi/profile", "action=login&email=demo%40mail.example&password=demo5678")
				.contains("\"is_login\":\"true\""));
		// put the seed password back for the other tests
		account.findViewById(R.id.account_setting_modify_password_ll).performClick();
		ModifyUserInfActivity back = next(account);
		changePassword(back, "demo5678", "demo1234");
		waitUntil("the change back", () -> back.isFinishing());

		account.findViewById(R.id.account_setting_logout_bt).performClick();
		// Logging out opens the login screen and clears the stored login.
		assertEquals(LoginActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
		assertFalse(loggedIn());
	}

	/**
	 * The new password goes into both new-password fields so their local match check passes.
	 */
	private static void changePassword(ModifyUserInfActivity modify, String old, String changed) {
		type(modify, R.id.modify_old_password_et, old);
		type(modify, R.id.modify_new_password_et, changed);
		type(modify, R.id.modify_second_new_password_et, changed);
		modify.findViewById(R.id.register_next_bt).performClick();
	}
}

package com.lanvivan.coldjoke;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvivan.coldjoke.activity.LoginActivity;
import com.lanvivan.coldjoke.manager.UserManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the app the way the launcher does and waits for what its screens show. */
public class TestUtil {

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch() throws Exception {
		// the build starts the server stand-in beside the tests; wait until it listens
		long end = System.currentTimeMillis() + 30000;
		// Polls every 200 ms; each probe socket closes at once through try-with-resources. Once 30
		// s have passed, the last connection error is thrown.
		while (true) {
			try (Socket socket = new Socket("127.0.0.1", 80)) {
				break;
			} catch (IOException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				Thread.sleep(200);
			}
		}
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.lanvivan.coldjoke");
		// The class is loaded by name from the launch intent's component, so whichever activity
		// the manifest marks as the launcher is what T becomes.
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// setup runs the full create, start, post-create, resume and visible sequence.
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		controllers.put(controller.get(), controller);
		return controller.get();
	}

	/** Starts the activity that the given one asked for, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) throws Exception {
		// Pops the oldest intent the activity started that has not been read yet. Calling this
		// twice for one start gives null the second time.
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		controllers.put(controller.get(), controller);
		return controller.get();
	}

	/**
	 * Only activities started by launch or next are in this map, so resume works only for those.
	 */
	private static final Map<Activity, ActivityController<?>> controllers = new HashMap<Activity, ActivityController<?>>();

	/** Brings a started activity back to the front, as when the screen it opened closes. */
	public static void resume(Activity activity) {
		// A pause followed by a resume, which runs onResume again the way a return from another
		// screen would.
		controllers.get(activity).pause().resume();
	}

	/** A GET to the server stand-in with the logged-in session's cookie. */
	public static String get(String url) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// The session id comes from UserManager, so the request sees what the logged-in app user
		// sees, and it is sent under the server's session cookie name.
		c.setRequestProperty("Cookie", "webpy_session_id=" + UserManager.getSessionId(RuntimeEnvironment.getApplication()));
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// The pattern for the start of input leaves a single token, so next returns the whole
			// body; an empty body makes Scanner throw.
			return s.useDelimiter("\\A").next();
		}
	}

	/** A form POST to the server stand-in, as the app's login sends it. */
	public static String post(String url, String form) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// With output enabled, writing the body turns the request into a POST.
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").next();
		}
	}

	/** On the login screen that the given activity opened, logs in with the seed account. */
	public static void login(Activity from) throws Exception {
		login(from, "demo@mail.example", "demo1234");
	}

	public static void login(Activity from, String email, String secret) throws Exception {
		// The login screen must be the next activity that from started, because next pops it from
		// that activity's queue.
		LoginActivity login = next(from);
		((EditText) login.findViewById(R.id.login_email_et)).setText(email);
		EditText password = (EditText) login.findViewById(R.id.login_password_et);
		password.setText(secret);
		password.requestFocus();
		// The view's focus and the activity's reported current focus both point at the password
		// field before the click, as they would after typing.
		shadowOf(login).setCurrentFocus(password);
		login.findViewById(R.id.activity_login_bt).performClick();
		// The test is done when the login screen finishes, which happens only after the background
		// login returns.
		waitUntil("the login", () -> login.isFinishing());
	}

	/** Whether something logged under the tag says this (the stand-ins log what reaches them). */
	public static boolean logged(String tag, String part) {
		// Only messages logged under this exact tag are searched, and a substring match anywhere
		// in the message is enough.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(part)) {
				return true;
			}
		}
		return false;
	}

	/** Taps the positive button of the dialog shown last. */
	public static void positive() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs whatever the button's handler posted to the main thread before the caller
		// goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, while background threads reach the server. */
	public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
		// The deadline is 20 s of wall time. Each round moves the looper clock by 50 ms, checks
		// the condition, then sleeps 50 ms so that background threads get real time.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			// moving the looper's clock on also runs the layout passes that are due
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		// Throws an AssertionError that names what was awaited.
		fail("timed out waiting for " + what);
	}

	/** A finger on the view: down at the first point, ten moves, up at the last; the same point twice is a tap. */
	public static void drag(View view, float fromX, float fromY, float toX, float toY) {
		// Every event shares t as its down time. The moves fall 10 ms apart and the up comes at
		// t+120, so the gesture lasts 120 ms of event time.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			// Move i lies i tenths of the way along. For example, from (100,0) to (100,400), move
			// 5 is at (100,200) with time t+50, and move 10 sits on the end point.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, toX, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A tap in the middle of the view, where it shows in its window: what the user's finger reaches there gets it. */
	public static void tap(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// The point is the view's centre in window coordinates. A view at (40,300) that is 200 by
		// 80 gives (140,340). The event goes to the root, so an overlapping view drawn on top can
		// take it.
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		drag(view.getRootView(), x, y, x, y);
	}

	/** The texts of every shown TextView under the view, in layout order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		// An invisible or gone view hides its whole subtree, so nothing below it is collected.
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		// Empty texts are left out, so the list holds only text that actually shows.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}
}

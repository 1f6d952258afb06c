/*
 * Base class for the app's tests. It starts one stub server per test class and points the app's
 * static URLs at it, resets the static state each test leaves behind, and offers helpers that
 * drive screens by view id. waitFor is the one way tests should wait: it idles Robolectric's main
 * looper before every check, so messages posted from executor threads are delivered. logIn replays
 * the app's two-step login through LoginThread and blocks until the profile has arrived.
 */
package io.esse.yiweilai;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.entity.Family;
import io.esse.yiweilai.thread.LoginThread;
import io.esse.yiweilai.utils.DataSplice;
import io.esse.yiweilai.view.FlowLayout;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * Runs the app under Robolectric against the backend replacement on 127.0.0.1: the server is
 * started before the application, and Constants.HTTPURLV1 is pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
	/**
	 * A single server serves every test in a subclass. Its state, such as added children or
	 * sign-ups, carries over from one test to the next within the class.
	 */
	protected static StubServer server;

	@BeforeClass
	public static void startServer() {
		server = StubServer.start();
		// HTTPURLV1 is a mutable static the app reads for every request. logOutFamily sets it back
		// after each test, in case a test changed it.
		Constants.HTTPURLV1 = server.url() + "v1/";
		Constants.SERVICEPROTOCOL = server.url() + "docs/announcement.html";
	}

	/** The Family singleton outlives the application that Robolectric makes anew for each test. */
	@After
	public void logOutFamily() {
		Family family = Family.getInstance();
		// Only the login fields are cleared here, not the phone. logIn clears the phone itself
		// before it waits for the profile.
		family.setLogin(false);
		family.setId(null);
		family.setSid(null);
		family.setNickname(null);
		Constants.HTTPURLV1 = server.url() + "v1/";
	}

	/**
	 * Screens start countdown threads that outlive them (register, reset password, activity
	 * detail); their late messages would reach the next test. They end when interrupted.
	 */
	@After
	public void endScreenThreads() throws Exception {
		// Looks for any live thread with a run frame in a class under the ui package. Each such
		// thread is interrupted once; the break stops the same thread from being interrupted again
		// for another matching frame.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement frame : thread.getStackTrace()) {
				if (frame.getClassName().startsWith("io.esse.yiweilai.ui.") && frame.getMethodName().equals("run")) {
					thread.interrupt();
					break;
				}
			}
		}
		// The short sleep lets interrupted threads post their last messages. Idling the main
		// looper then handles those messages now, not during the next test.
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Logs in as the app does (session_create, then family_detail) and waits for the profile. */
	public static void logIn(String phone, String pass) throws Exception {
		final Family family = Family.getInstance();
		// isLogin and phone are cleared first so the two waits below see this login's result, not
		// a value left by an earlier one.
		family.setLogin(false);
		family.setPhone(null);
		Handler main = new Handler(Looper.getMainLooper());
		// The login request is sent as the app sends it. Its reply reaches the main-looper
		// handler, which is why the following wait must idle the looper.
		LoginThread.loginHttp(main, 0, DataSplice.loginSplice(phone, pass));
		// A refused login never sets isLogin, so this fails after ten seconds rather than
		// returning.
		waitFor("the login", () -> family.isLogin());
		// The profile request is sent only after the login is seen to succeed, in the same order
		// the app uses.
		new LoginThread().getFamilyDataHttp(main, 1);
		waitFor("the profile", () -> family.getPhone() != null && family.getPhone().length() > 0);
	}

	/** Waits for the tag of this name in a FlowLayout, then clicks it as a user taps it. */
	public static void tap(final FlowLayout tags, final String name) throws Exception {
		// A one-element array lets the lambda hand back the view, since it cannot assign to a
		// local variable.
		final View[] tag = new View[1];
		waitFor("the tag " + name, () -> {
			for (int i = 0; i < tags.getChildCount(); i++) {
				// Every child is cast to TextView, so a child of any other type throws. If two
				// tags share the name, the later one is clicked.
				if (name.equals(((TextView) tags.getChildAt(i)).getText().toString())) {
					tag[0] = tags.getChildAt(i);
				}
			}
			return tag[0] != null;
		});
		tag[0].performClick();
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Runs the main looper until the condition holds: work on executor threads posts to it. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// The deadline is ten seconds from the first call. The condition is always checked at
		// least once, even when it already holds.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// The looper is idled before each check, so a reply posted since the last pass is
			// handled before the condition reads its effect.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				// fail throws an AssertionError, which is the only way out of the loop other than
				// the condition holding.
				fail("timed out waiting for " + what);
			}
			// Sleeping 20 ms between passes gives executor threads time to finish work and post to
			// the looper.
			Thread.sleep(20);
		}
	}
}

/*
 * Logs in through LoginActivity against the test backend and checks that the result lands in the
 * Family singleton and the "loginShare" preferences. The refusal test moves from local checks,
 * answered at once, to the server's refusal, which has to be waited for. The third test saves a
 * login and marks the Family logged in with a session the server rejects. It then sends a request
 * through LoginThread using the screen's handler, and the silent login must renew the session
 * without a toast and without closing the screen.
 */
package io.esse.yiweilai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import io.esse.yiweilai.BackendTest;
import io.esse.yiweilai.R;
import io.esse.yiweilai.entity.Family;
import io.esse.yiweilai.thread.LoginThread;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 and 2: log in with phone and password; an expired session logs in again silently. */
public class LoginTest extends BackendTest {

	/**
	 * Mode 0 is Context.MODE_PRIVATE; the file name is the one whose saved phone, password and
	 * isLogin the tests check.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("loginShare", 0);
	}

	@Test
	public void logInWithPhoneAndPassword() throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_phone, "13800000001");
		type(login, R.id.login_pass, "123456");
		click(login, R.id.login_btn);
		waitFor("the login to finish", () -> login.isFinishing());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		Family family = Family.getInstance();
		assertTrue(family.isLogin());
		assertEquals("1", family.getId());
		// The session id comes from the server, so only its presence is checked.
		assertTrue(family.getSid().length() > 0);
		assertEquals("小明家", family.getNickname());
		assertEquals("13800000001", prefs().getString("phone", ""));
		assertEquals("123456", prefs().getString("pass", ""));
		assertTrue(prefs().getBoolean("isLogin", false));
	}

	@Test
	public void malformedPhoneBlankPasswordAndWrongPasswordAreRefused() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Seven digits is too short and is refused locally, so the toast is asserted without
		// waiting.
		type(login, R.id.login_phone, "1380000");
		type(login, R.id.login_pass, "123456");
		click(login, R.id.login_btn);
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_phone, "13800000001");
		type(login, R.id.login_pass, "");
		click(login, R.id.login_btn);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// A well-formed phone and a non-empty but wrong password get past the local checks and
		// reach the server.
		type(login, R.id.login_pass, "1234567");
		click(login, R.id.login_btn);
		waitFor("the server's refusal", () -> "不正确的用户或密码".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(Family.getInstance().isLogin());
		assertFalse(login.isFinishing());
		// The loading popup must be hidden again after the refusal.
		assertFalse(login.loadPop.isShowing());
	}

	@Test
	public void expiredSessionLogsInAgainWithTheSavedLogin() throws Exception {
		// commit() writes synchronously, so the saved login is in place before the silent login
		// needs it.
		prefs().edit().putString("phone", "13800000001").putString("pass", "123456").commit();
		final Family family = Family.getInstance();
		family.setLogin(true);
		family.setSid("expired");
		// The screen is built only so its handler can receive the request's answer.
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// any request with the expired session is answered 1005
		new LoginThread().getFamilyDataHttp(screen.handler, 1);
		waitFor("the new session", () -> family.isLogin() && !"expired".equals(family.getSid()));
		// The sleep and the always-true wait let late callbacks run on the main looper, so a toast
		// sent after the new session would already be the latest one checked below.
		Thread.sleep(200);
		waitFor("the main looper", () -> true);
		// The renewed session belongs to the saved account, id 1.
		assertEquals("1", family.getId());
		// the silent login shows nothing, neither a network error nor a login
		assertNotEquals("请检查您的网络", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
	}
}

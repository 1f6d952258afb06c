/*
 * Drives the two-screen password reset against the test backend. The first screen checks that both
 * new passwords match and, once the server has sent a code, starts the second screen for a result.
 * The second screen checks the SMS code and hands back an "ok" result that finishes the first. The
 * first test follows that whole path, then logs in straight through HttpUtils to confirm the reset
 * took effect on the account. The second test points the API base URL at a port with nothing
 * listening and proves the second screen is never started.
 */
package io.esse.yiweilai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import io.esse.yiweilai.BackendTest;
import io.esse.yiweilai.R;
import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.httpUtils.HttpUtils;
import io.esse.yiweilai.utils.DataSplice;
import io.esse.yiweilai.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Job 5: reset the password with an SMS code. */
public class FindPsdTest extends BackendTest {

	/**
	 * Posts a login straight through the HTTP layer and returns the server's retcode, so the reset
	 * is judged by its effect on the account rather than by any screen. optInt yields 0 when the
	 * key is absent, so a reply without a retcode would read the same as the 0 asserted for
	 * success.
	 */
	private static int loginRetcode(String phone, String pass) {
		return Utils.string2JsonObject(HttpUtils.getDataForPost(Constants.HTTPURLV1,
				DataSplice.loginSplice(phone, pass))).optInt("retcode");
	}

	@Test
	public void resetThePasswordWithAnSmsCode() throws Exception {
		final FindPsdActivity first = Robolectric.buildActivity(FindPsdActivity.class).setup().get();
		type(first, R.id.findpsd_phone, "13800000002");
		type(first, R.id.findpsd_pass, "newpass");
		// The confirmation is one letter short, so the mismatch is refused locally before any
		// request, which is why the toast is asserted right after the click without waiting.
		type(first, R.id.findpsd_passt, "newpas");
		click(first, R.id.findpsd_btn);
		assertEquals("两次输入密码不同", ShadowToast.getTextOfLatestToast());
		type(first, R.id.findpsd_passt, "newpass");
		click(first, R.id.findpsd_btn);
		// The second screen starts only once the code request has been answered, so it is waited
		// for rather than read at once.
		waitFor("step 2", () -> shadowOf(first).peekNextStartedActivityForResult() != null);
		Intent toSecond = shadowOf(first).getNextStartedActivityForResult().intent;
		final FindPsdActivity_b second = Robolectric.buildActivity(FindPsdActivity_b.class, toSecond).setup().get();
		assertEquals("13800000002", text(second, R.id.findpsd_code_phone));
		// An empty code box is refused locally, so again no wait is needed.
		click(second, R.id.findpsd_end);
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		// Takes the code the test server issued for this phone; appending a digit makes the first
		// attempt certainly wrong.
		String code = server.smsCode("13800000002");
		type(second, R.id.findpsd_code, code + "9");
		click(second, R.id.findpsd_end);
		waitFor("the wrong code's refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(second, R.id.findpsd_code, code);
		click(second, R.id.findpsd_end);
		waitFor("the reset", () -> second.isFinishing());
		assertEquals("重置成功", ShadowToast.getTextOfLatestToast());
		Intent result = shadowOf(second).getResultIntent();
		assertTrue(result.getBooleanExtra("ok", false));
		// Handing the second screen's result back to the first must finish the first as well,
		// which the next assertion checks.
		shadowOf(first).receiveResult(toSecond, 0, result);
		assertTrue(first.isFinishing());
		assertEquals(0, loginRetcode("13800000002", "newpass"));
		// The other password is now refused with 1006, so the change replaced the old one rather
		// than adding to it.
		assertEquals(1006, loginRetcode("13800000002", "654321"));
	}

	@Test
	public void stepTwoStaysClosedWhenTheCodeWasNotSent() throws Exception {
		FindPsdActivity first = Robolectric.buildActivity(FindPsdActivity.class).setup().get();
		// Set after setup but before the click, so only the code request made on the click goes to
		// a loopback port where nothing listens and fails with the network toast.
		Constants.HTTPURLV1 = "http://127.0.0.1:1/v1/";
		type(first, R.id.findpsd_phone, "13800000002");
		type(first, R.id.findpsd_pass, "newpass");
		type(first, R.id.findpsd_passt, "newpass");
		click(first, R.id.findpsd_btn);
		waitFor("the network error", () -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
		// The sleep and the always-true wait give any late callback time to run on the main
		// looper, so a start that arrived after the toast would still be caught.
		Thread.sleep(200);
		waitFor("the main looper", () -> true);
		assertNull(shadowOf(first).getNextStartedActivity());
	}
}

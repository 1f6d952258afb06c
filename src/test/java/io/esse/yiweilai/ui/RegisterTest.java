/*
 * Drives the registration screen through Robolectric against the test backend inherited from
 * BackendTest, covering a successful registration started from the login screen, the three
 * refusals in the order the form meets them, and the service protocol page. The fill helper asks
 * for an SMS code and then reads from the server the code it recorded for that phone, so each test
 * can type the real code or a wrong one itself.
 */
package io.esse.yiweilai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import io.esse.yiweilai.BackendTest;
import io.esse.yiweilai.R;
import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.httpUtils.HttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3 and 4: register a family with an SMS code; read the service protocol. */
public class RegisterTest extends BackendTest {

	/**
	 * Taps the login screen's register link and builds the register screen from the intent login
	 * started for a result, so a result can later be handed back to login.
	 */
	private RegisterActivity openFromLogin(LoginActivity login) {
		click(login, R.id.to_register);
		Intent intent = shadowOf(login).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
	}

	/** Sends the code to the phone and fills the form; returns the code the server sent. */
	private String fill(final RegisterActivity register, String phone) throws Exception {
		type(register, R.id.register_phone, phone);
		click(register, R.id.getcode);
		// Blocks until the button shows its countdown text, so the server lookup at the end runs
		// only after the tap has been handled.
		waitFor("the countdown", () -> text(register, R.id.getcode).endsWith("秒后再次发送"));
		type(register, R.id.register_pass, "abc123");
		type(register, R.id.register_passt, "abc123");
		((CheckBox) register.findViewById(R.id.agree)).setChecked(true);
		// The code is returned rather than typed here, so the refusal test can also type a wrong
		// one.
		return server.smsCode(phone);
	}

	@Test
	public void registerAFamilyWithAnSmsCode() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		final RegisterActivity register = openFromLogin(login);
		// A fresh phone is used here because the refusal test shows 13800000001 as already
		// registered.
		type(register, R.id.register_code, fill(register, "13900000001"));
		click(register, R.id.register_btn);
		// The registration answers asynchronously, and the screen finishing is the sign that it
		// succeeded.
		waitFor("the registration", () -> register.isFinishing());
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, shadowOf(register).getResultCode());
		// Hands login the same code 0 with no data, which is what refills its form in the checks
		// that follow.
		shadowOf(login).receiveResult(shadowOf(login).peekNextStartedActivity(), 0, null);
		// the login form is filled with the new family's phone and password
		assertEquals("13900000001", text(login, R.id.login_phone));
		assertEquals("abc123", text(login, R.id.login_pass));
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("loginShare", 0)
				.getBoolean("isLogin", false));
	}

	@Test
	public void unequalPasswordsAWrongCodeAndATakenPhoneAreRefused() throws Exception {
		// Built directly rather than from login, since only the refusals are checked.
		final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		String code = fill(register, "13800000001");
		type(register, R.id.register_code, code);
		type(register, R.id.register_passt, "abc124");
		click(register, R.id.register_btn);
		// The password mismatch is checked without waiting, because it is refused before any
		// request is made.
		assertEquals("两次输入密码不同", ShadowToast.getTextOfLatestToast());
		type(register, R.id.register_passt, "abc123");
		// Appending a digit always gives a code that differs from the real one.
		type(register, R.id.register_code, code + "9");
		click(register, R.id.register_btn);
		waitFor("the wrong code's refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(register, R.id.register_code, code);
		click(register, R.id.register_btn);
		// With the right code the remaining refusal concerns the phone, which is already taken.
		waitFor("the taken phone's refusal", () -> "手机号已经注册".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!register.isFinishing());
	}

	@Test
	public void theServiceProtocolPageLoads() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		click(register, R.id.services_protocol);
		Intent intent = shadowOf(register).getNextStartedActivity();
		ServicesProtocolActivity page = Robolectric.buildActivity(ServicesProtocolActivity.class, intent).setup().get();
		WebView web = (WebView) page.findViewById(R.id.serviceprotocol);
		assertEquals(Constants.SERVICEPROTOCOL, shadowOf(web).getLastLoadedUrl());
		// Fetches the same address directly to confirm that the server really serves the protocol
		// text.
		assertTrue(HttpUtils.getDataForGet(Constants.SERVICEPROTOCOL).contains("億未来服务协议"));
		// Robolectric's WebView never finishes a load by itself, so onPageFinished is fired by
		// hand, which should swap the spinner for the page.
		shadowOf(web).getWebViewClient().onPageFinished(web, Constants.SERVICEPROTOCOL);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.serviceprotocol_load).getVisibility());
	}
}

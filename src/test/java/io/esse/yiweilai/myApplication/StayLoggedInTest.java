/*
 * Checks what MyApplication does at start against the stub server, with each test picking its
 * application class through Config. The saved login either succeeds and loads the profile, or is
 * refused with a wrong password. A location is set through the stub.location property before the
 * parent's onCreate, and must then resolve into Constants.MYADDRESS against the address tree.
 * After each test MYADDRESS and the property are cleared, so the next application starts without
 * them.
 */
package io.esse.yiweilai.myApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import io.esse.yiweilai.BackendTest;
import io.esse.yiweilai.SavedLoginApplication;
import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.entity.Addrcode;
import io.esse.yiweilai.entity.Family;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** Job "stay logged in": MyApplication's start with a saved login, the address tree and the location. */
public class StayLoggedInTest extends BackendTest {

	public static class WrongPassword extends SavedLoginApplication {
		/**
		 * Same phone as the default saved login but a different password, so the server refuses
		 * the session.
		 */
		public WrongPassword() {
			super("13800000001", "654321");
		}
	}

	/** The device is in Beijing when the app starts. */
	public static class InBeijing extends MyApplication {
		@Override
		public void onCreate() {
			// The property is set before super.onCreate because the location is taken during the
			// parent's start. The test expects its first field to reach Constants.lo as "116.48".
			System.setProperty("stub.location", "116.48,39.93,北京市,北京市,朝阳区");
			super.onCreate();
		}
	}

	public static class InHangzhou extends MyApplication {
		@Override
		public void onCreate() {
			// A district inside a province, as the contrast to the municipality case: here the
			// city code must differ from the province code.
			System.setProperty("stub.location", "120.13,30.26,浙江省,杭州市,西湖区");
			super.onCreate();
		}
	}

	/** Statics outlive the application that Robolectric makes anew for each test. */
	@After
	public void resetSharedState() {
		// A fresh Addrcode is used so the next test's wait on the county code cannot pass on this
		// test's value.
		Constants.MYADDRESS = new Addrcode();
		System.clearProperty("stub.location");
	}

	@Test
	@Config(application = SavedLoginApplication.class)
	public void savedLoginLogsInAndLoadsTheProfile() throws Exception {
		final Family family = Family.getInstance();
		waitFor("the profile", () -> "小明家".equals(family.getNickname()));
		assertTrue(family.isLogin());
		assertEquals("1", family.getId());
		assertTrue(family.getSid().length() > 0);
		assertEquals(500, family.getWanbi_points());
		assertEquals("朝阳区", family.getAddrcode().getCounty_name());
		SharedPreferences prefs = RuntimeEnvironment.getApplication()
				.getSharedPreferences("loginShare", 0);
		assertTrue(prefs.getBoolean("isLogin", false));
		assertEquals("13800000001", prefs.getString("phone", ""));
	}

	@Test
	@Config(application = WrongPassword.class)
	public void wrongSavedPasswordStaysLoggedOut() throws Exception {
		// A refusal changes nothing visible, so the test waits for the answer, pauses, then idles
		// the looper once. This lets the reply's handler run before the logged-out state is
		// asserted.
		waitFor("the login reply", () -> server.answered("session_create") > 0);
		Thread.sleep(200);
		waitFor("the main looper", () -> true);
		assertFalse(Family.getInstance().isLogin());
		assertEquals(null, Family.getInstance().getSid());
	}

	@Test
	@Config(application = InBeijing.class)
	public void locatedDistrictOfAMunicipalityLandsInMyAddress() throws Exception {
		waitFor("the located county", () -> "110105".equals(Constants.MYADDRESS.getCounty_code()));
		assertEquals("110000", Constants.MYADDRESS.getProvince_code());
		// a municipality is its own city
		assertEquals("110000", Constants.MYADDRESS.getCity_code());
		assertEquals("北京市", Constants.MYADDRESS.getCity_name());
		assertEquals("朝阳区", Constants.MYADDRESS.getCounty_name());
		assertEquals("116.48", Constants.lo);
		// The located province's cities are expected in cityList as well, at least six of them.
		assertTrue(Constants.cityList.size() >= 6);
		Application app = RuntimeEnvironment.getApplication();
		// get(0) throws if the application sent no broadcast. The first broadcast it sent must
		// carry the LOCATION action.
		Intent sent = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(Constants.LOCATION, sent.getAction());
	}

	@Test
	@Config(application = InHangzhou.class)
	public void locatedDistrictOfAProvinceLandsInMyAddress() throws Exception {
		waitFor("the located county", () -> "330106".equals(Constants.MYADDRESS.getCounty_code()));
		assertEquals("330000", Constants.MYADDRESS.getProvince_code());
		assertEquals("330100", Constants.MYADDRESS.getCity_code());
		assertEquals("杭州市", Constants.MYADDRESS.getCity_name());
	}
}

package io.esse.yiweilai;

import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.entity.Addrcode;
import io.esse.yiweilai.entity.Family;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * The start (see README): the backend replacement, then the real MyApplication under Robolectric
 * with a saved login (settings saved.phone, saved.pass) and the device's position (setting
 * stub.location); prints what the app did.
 */
@Config(application = SavedLoginApplication.class)
public class AppStart extends BackendTest {

	@Test
	public void start() throws Exception {
		System.out.println("backend replacement: " + Constants.HTTPURLV1);
		waitFor("the address tree", () -> Constants.addressDatas.size() > 0);
		System.out.println("address tree: " + Constants.addressDatas.size() + " provinces");
		if (System.getProperty("stub.location") != null) {
			waitFor("the location", () -> Constants.MYADDRESS.getCounty_code() != null);
			Addrcode a = Constants.MYADDRESS;
			System.out.println("located: " + a.getProvince_name() + " " + a.getCity_name() + " "
					+ a.getCounty_name() + " (" + a.getCounty_code() + ")");
		} else {
			System.out.println("located: no fix (no stub.location setting)");
		}
		waitFor("the login reply", () -> server.answered("session_create") > 0);
		Thread.sleep(200);
		final Family family = Family.getInstance();
		if (!family.isLogin()) {
			System.out.println("login with the saved phone and password: refused, logged out");
			return;
		}
		waitFor("the profile", () -> family.getPhone() != null);
		System.out.println("logged in: uid " + family.getId() + ", sid " + family.getSid());
		System.out.println("profile: " + family.getNickname() + ", phone " + family.getPhone()
				+ ", 万币 " + family.getWanbi_points());
	}
}

/*
 * Runs one full start of the app under Robolectric against the stub server and prints each stage
 * it reaches. The stages are the address tree, the location if one is set, the saved login and its
 * profile, the launcher, and the home screen's three lists. Every wait goes through waitFor, which
 * idles the main looper before each check, so replies that background work posts are handled
 * before the test reads the state they set. Each screen is made visible before it is drawn,
 * because the screenshot takes its size from the laid-out decor view.
 */
package io.esse.yiweilai;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.entity.Addrcode;
import io.esse.yiweilai.entity.Family;
import io.esse.yiweilai.ui.HomePageActivity;
import io.esse.yiweilai.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (see README): the backend replacement, then under Robolectric the real MyApplication
 * with a saved login (settings saved.phone, saved.pass) and the device's position (setting
 * stub.location), the launcher MainActivity, and HomePageActivity, the first tab's screen, started
 * as the tab would start it (Robolectric does not start the activities inside a TabHost); prints
 * what the app did and writes a PNG screenshot of each screen to target/.
 */
@Config(application = SavedLoginApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends BackendTest {

	@Test
	public void start() throws Exception {
		System.out.println("backend replacement: " + Constants.HTTPURLV1);
		// The application loads the address tree on its own at start. Nothing here asks for it, so
		// the test only polls until it is filled, or fails after ten seconds.
		waitFor("the address tree", () -> Constants.addressDatas.size() > 0);
		System.out.println("address tree: " + Constants.addressDatas.size() + " provinces");
		// The location is awaited only when the setting is given. Without it the county code can
		// stay null, and waiting for it would only time out.
		if (System.getProperty("stub.location") != null) {
			waitFor("the location", () -> Constants.MYADDRESS.getCounty_code() != null);
			Addrcode a = Constants.MYADDRESS;
			System.out.println("located: " + a.getProvince_name() + " " + a.getCity_name() + " "
					+ a.getCounty_name() + " (" + a.getCounty_code() + ")");
		} else {
			System.out.println("located: no fix (no stub.location setting)");
		}
		// This counts server answers, so it can pass before the app has handled the reply. Login
		// success or refusal is not known yet at this point.
		waitFor("the login reply", () -> server.answered("session_create") > 0);
		// The pause gives the reply's handling time before isLogin is read. No looper idle runs
		// between here and that read.
		Thread.sleep(200);
		final Family family = Family.getInstance();
		if (family.isLogin()) {
			// The profile comes from a second request made after the login, so the phone is filled
			// later than isLogin.
			waitFor("the profile", () -> family.getPhone() != null);
			System.out.println("logged in: uid " + family.getId() + ", sid " + family.getSid());
			System.out.println("profile: " + family.getNickname() + ", phone " + family.getPhone()
					+ ", 万币 " + family.getWanbi_points());
		} else {
			System.out.println("login with the saved phone and password: refused, logged out");
		}
		// setup() runs create, start and resume. visible() attaches the window, so the decor view
		// gets a non-zero size for the screenshot.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		System.out.println("launcher: " + main.getClass().getSimpleName() + ", tab " + main.getTabHost().getCurrentTabTag());
		screenshot(main, "main");
		// Built on its own with a fresh intent, as the first tab would start it, since the TabHost
		// in MainActivity does not start it here.
		final HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().visible().get();
		// All three list requests must have been answered before the screen is drawn. One answered
		// list would leave the others empty in the screenshot.
		waitFor("the home lists", () -> server.answered("carousel_get_list") > 0
				&& server.answered("activity_get_recommend") > 0 && server.answered("article_get_list") > 0);
		Thread.sleep(500);
		// A condition that is always true makes waitFor idle the main looper exactly once. This
		// delivers the list replies that arrived during the sleep, so the adapters are bound
		// before the screenshot.
		waitFor("the main looper", () -> true);
		System.out.println("home: carousel, recommended and latest activities, hot articles loaded");
		screenshot(home, "home");
	}

	/**
	 * Draws the whole window into an ARGB bitmap the size of the decor view. Bitmap.createBitmap
	 * throws if the width or height is 0, which is why callers make the activity visible first.
	 */
	private static void screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so FileOutputStream fails if no target
		// directory exists there.
		File file = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file.getAbsolutePath());
	}
}

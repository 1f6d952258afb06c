/*
 * Drives MySetActivity in Robolectric against the test backend inherited from BackendTest, one
 * test per settings row. Each test builds a fresh activity through open(), taps a row and checks
 * three things: the toasts, the activity's finishing state or result, and what the server or the
 * file system now holds. Work that runs off the click is awaited with waitFor before anything is
 * asserted.
 */
package io.esse.yiweilai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.PopupWindow;

import io.esse.yiweilai.BackendTest;
import io.esse.yiweilai.R;
import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.entity.Family;
import io.esse.yiweilai.httpUtils.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6 to 9: log out, clear the image cache, check for an update, about us and feedback. */
public class MySetTest extends BackendTest {

	/**
	 * setup() runs create, start and resume, so the views are laid out and their click handlers
	 * are bound before a test taps them.
	 */
	private static MySetActivity open() {
		return Robolectric.buildActivity(MySetActivity.class).setup().get();
	}

	@Test
	public void logOutEndsTheSession() throws Exception {
		// The Family singleton is captured before logging out so its login flag and sid can be
		// read after the screen has finished.
		final Family family = Family.getInstance();
		logIn("13800000001", "123456");
		// The sid is saved now because logout empties it, as asserted below; it is replayed
		// afterwards to question the server directly.
		String sid = family.getSid();
		final MySetActivity set = open();
		assertEquals(View.VISIBLE, set.findViewById(R.id.logout).getVisibility());
		click(set, R.id.logout);
		// The logout ends off the click, so the test waits for the activity to start finishing
		// before it checks the toast and the result code.
		waitFor("the logout", () -> set.isFinishing());
		assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(set).getResultCode());
		assertFalse(family.isLogin());
		assertEquals("", family.getSid());
		// A family_detail request carrying the old sid answers with retcode 1005, which shows the
		// session was ended on the server and not only cleared locally.
		JSONObject detail = new JSONObject("{\"action\":\"family_detail\",\"params\":{}}").put("sid", sid);
		assertEquals(1005, new JSONObject(HttpUtils.getDataForPost(Constants.HTTPURLV1, detail)).optInt("retcode"));
		// logged out, the row is hidden
		assertEquals(View.GONE, open().findViewById(R.id.logout).getVisibility());
	}

	@Test
	public void clearTheImageCache() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "yiweilai/image/cache");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, "poster.jpg"));
		// 300 KiB is 307200 bytes, and 307200 / 1048576 ≈ 0.293 MiB, which the screen shows as
		// "0.29MB".
		out.write(new byte[300 * 1024]);
		out.close();
		final MySetActivity set = open();
		assertEquals("0.29MB", text(set, R.id.cache_num));
		click(set, R.id.cache_layout);
		// The confirmation is a PopupWindow rather than a dialog, so it is reached as the
		// application shadow's latest popup.
		PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(confirm.isShowing());
		confirm.getContentView().findViewById(R.id.delete).performClick();
		waitFor("the cache to be cleared", () -> "清除完成".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0.0MB", text(set, R.id.cache_num));
		assertFalse(confirm.isShowing());
		// Only the cache contents go; the app's root directory under external storage must still
		// exist afterwards.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "yiweilai").isDirectory());
	}

	@Test
	public void checkForAnUpdate() throws Exception {
		MySetActivity set = open();
		// The update check itself is asynchronous: the first toast is asserted right away and the
		// answer is polled for.
		assertEquals("1.0", text(set, R.id.version_num));
		click(set, R.id.update_layout);
		assertEquals("正在获取最新版本信息", ShadowToast.getTextOfLatestToast());
		waitFor("the answer", () -> "当前版本为最新版本".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aboutUsAndFeedbackOpenAndGoBack() {
		MySetActivity set = open();
		click(set, R.id.about_layout);
		Intent intent = shadowOf(set).getNextStartedActivity();
		assertEquals(AboutUsActivity.class.getName(), intent.getComponent().getClassName());
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, intent).setup().get();
		assertEquals("关于我们", text(about, R.id.name_none));
		click(about, R.id.back_none);
		assertTrue(about.isFinishing());
		// FeedBackActivity is built on its own; tapping confirm with nothing typed must leave it
		// open, while the back button finishes it.
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		click(feedback, R.id.feedback_confirm);
		assertFalse(feedback.isFinishing());
		click(feedback, R.id.back_none);
		assertTrue(feedback.isFinishing());
	}
}

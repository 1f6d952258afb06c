/*
 * Checks MainActivity's tab bar, its back-key exit popup and the My tab. SLOTS, TABS, PRESSED and
 * NORMAL are parallel arrays indexed by slot, and assertSelected, which HomeTest also calls,
 * checks every slot's icon resource and label colour against them. The update listener is set
 * through a static method on UmengUpdateAgent, so @After clears it for later tests. The My tab
 * test drives login and logout through startActivityForResult, passing each child screen's result
 * back to MyPageActivity between pause and resume.
 */
package io.esse.yiweilai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.umeng.update.UmengUpdateAgent;

import io.esse.yiweilai.BackendTest;
import io.esse.yiweilai.R;
import io.esse.yiweilai.entity.Family;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The tab host (job 10, exit; the bar; the update check at start) and the My tab. */
public class MainTest extends BackendTest {
	/** The bar's slots, left to right, with the tab each shows and its icons. */
	static final int[] SLOTS = { R.id.home, R.id.lesson, R.id.news, R.id.aimi, R.id.my };
	/**
	 * The tab host's tags, matched against getCurrentTabTag.
	 */
	static final String[] TABS = { "home", "activity", "news", "aimi", "mypage" };
	static final int[] PRESSED = { R.drawable.icon_01_p, R.drawable.icon_02_p, R.drawable.icon_03_p,
			R.drawable.icon_04_p, R.drawable.icon_05_p };
	/**
	 * Slot 3's normal icon is icon_04_f, unlike the plain names of the other slots.
	 */
	static final int[] NORMAL = { R.drawable.icon_01, R.drawable.icon_02, R.drawable.icon_03, R.drawable.icon_04_f,
			R.drawable.icon_05 };

	@After
	public void forgetTheUpdateListener() {
		UmengUpdateAgent.setUpdateListener(null);
	}

	/** Slot i is the green one and its tab is shown; the other four are grey. */
	static void assertSelected(MainActivity main, int slot) {
		// The tab host's current tag is checked first, then every slot's icon and label.
		assertEquals(TABS[slot], main.getTabHost().getCurrentTabTag());
		for (int i = 0; i < SLOTS.length; i++) {
			LinearLayout layout = main.findViewById(SLOTS[i]);
			ImageView icon = (ImageView) layout.getChildAt(0);
			TextView label = (TextView) layout.getChildAt(1);
			// getCreatedFromResId tells which drawable resource the icon was loaded from; the
			// slot's tab tag is the failure message, so a failure names the slot.
			assertEquals(TABS[i], i == slot ? PRESSED[i] : NORMAL[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
			// Colours are compared as full ARGB ints, so the alpha byte must match as well as the
			// colour.
			assertEquals(TABS[i], i == slot ? 0xff6fb82c : 0xff6d6d6e, label.getCurrentTextColor());
		}
	}

	private static void back(MainActivity main) {
		// A full press, down then up, is sent so the test works whichever of the two events the
		// activity acts on.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void theBarSwitchesTabsAndTheUpdateCheckRunsAtStart() throws Exception {
		final List<Integer> answers = new ArrayList<Integer>();
		// Every status the update check reports is recorded; the first must be 1.
		UmengUpdateAgent.setUpdateListener((status, info) -> answers.add(status));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor("the update check", () -> answers.size() > 0);
		assertEquals(Integer.valueOf(1), answers.get(0));
		assertSelected(main, 0);
		// the tabs are added in another order than the bar's: each slot still shows its own tab
		for (int slot : new int[] { 1, 4, 2, 3, 0 }) {
			click(main, SLOTS[slot]);
			assertSelected(main, slot);
		}
	}

	@Test
	public void backAsksBeforeLeaving() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		back(main);
		// The exit popup is the latest popup window the application has recorded.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		View content = pop.getContentView();
		assertEquals("确定要退出吗？", ((TextView) content.findViewById(R.id.delete_title)).getText().toString());
		LinearLayout stay = content.findViewById(R.id.undelete);
		assertEquals("再看看", ((TextView) stay.getChildAt(0)).getText().toString());
		stay.performClick();
		assertFalse(pop.isShowing());
		assertFalse(main.isFinishing());
		// A delta of 0 demands exactly 1.0, so any dimming of the window must be undone on
		// dismiss.
		assertEquals(1.0f, main.getWindow().getAttributes().alpha, 0f);
		back(main);
		// The second back press shows the same popup again, so its content view is still the one
		// read above.
		assertTrue(pop.isShowing());
		LinearLayout leave = content.findViewById(R.id.delete);
		assertEquals("退出", ((TextView) leave.getChildAt(0)).getText().toString());
		leave.performClick();
		assertFalse(pop.isShowing());
		assertTrue(main.isFinishing());
	}

	@Test
	public void myPageLogsInShowsTheFamilyOpensItsRowsAndLogsOut() throws Exception {
		// the launcher, then the My tab's screen as the tab starts it
		Robolectric.buildActivity(MainActivity.class).setup();
		// The controller is kept so the screen can be paused and resumed around each
		// receiveResult.
		ActivityController<MyPageActivity> controller = Robolectric.buildActivity(MyPageActivity.class).setup();
		MyPageActivity my = controller.get();
		assertEquals("立即登录", text(my, R.id.user_name));
		assertEquals(View.GONE, my.findViewById(R.id.my_syn).getVisibility());
		// logged out, a row asks for the login instead of opening
		click(my, R.id.family_info);
		IntentForResult toLogin = shadowOf(my).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());
		// Both rows start the login with request code 0.
		assertEquals(0, toLogin.requestCode);
		click(my, R.id.user_name);
		toLogin = shadowOf(my).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());
		assertEquals(0, toLogin.requestCode);
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin.intent).setup().get();
		type(login, R.id.login_phone, "13800000001");
		type(login, R.id.login_pass, "123456");
		click(login, R.id.login_btn);
		waitFor("the login", () -> login.isFinishing() && Family.getInstance().getPhone() != null);
		controller.pause();
		// The login's own result code and intent are passed back while paused, and the resume must
		// then show the family in the header.
		shadowOf(my).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		controller.resume();
		assertEquals("小明家", text(my, R.id.user_name));
		assertEquals("13800000001", text(my, R.id.my_syn));
		assertEquals(View.VISIBLE, my.findViewById(R.id.my_syn).getVisibility());

		// rows and screens are parallel; once logged in, each row opens its screen directly.
		int[] rows = { R.id.user_ava, R.id.family_info, R.id.childen_info, R.id.activity_info, R.id.mywatchlist,
				R.id.my_aimi, R.id.my_qrcode };
		Class<?>[] screens = { MyDataActivity.class, FamilyActivity.class, ChildrenActivity.class,
				MyActivityActivity.class, MyAttenActivity.class, AimiHomeActivity.class, MyQrCodeActivity.class };
		for (int i = 0; i < rows.length; i++) {
			click(my, rows[i]);
			assertEquals(screens[i].getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());
		}

		// 设置 → 退出登录: the settings answer 1 and the header is logged out again
		click(my, R.id.set_layout);
		IntentForResult toSettings = shadowOf(my).getNextStartedActivityForResult();
		assertEquals(MySetActivity.class.getName(), toSettings.intent.getComponent().getClassName());
		assertEquals(0, toSettings.requestCode);
		final MySetActivity set = Robolectric.buildActivity(MySetActivity.class, toSettings.intent).setup().get();
		click(set, R.id.logout);
		waitFor("the logout", () -> set.isFinishing());
		// Logging out answers result code 1, which MyPageActivity gets back below.
		assertEquals(1, shadowOf(set).getResultCode());
		controller.pause();
		shadowOf(my).receiveResult(toSettings.intent, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
		controller.resume();
		assertEquals("立即登录", text(my, R.id.user_name));
		assertEquals(View.GONE, my.findViewById(R.id.my_syn).getVisibility());
		assertFalse(Family.getInstance().isLogin());
		SharedPreferences prefs = my.getSharedPreferences("loginShare", 0);
		// The default is true, so false can only come from a value stored in the preferences.
		assertFalse(prefs.getBoolean("isLogin", true));
		// a row asks for the login again
		click(my, R.id.activity_info);
		Intent again = shadowOf(my).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), again.getComponent().getClassName());
	}
}

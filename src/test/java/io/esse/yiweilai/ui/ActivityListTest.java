/*
 * Robolectric tests that drive the activity list, its search screen and the recommendation screen
 * against the test backend that BackendTest supplies, together with the helpers inherited from it
 * (server, waitFor, click, tap, type, text). Each test builds a screen, then polls with waitFor
 * until the grid's titles match an expected order. The grid is read by inflating every row of the
 * adapter that the header and footer wrap. The location statics and the system property are set up
 * before each test and put back after it. A test that needs the server to fail points
 * Constants.HTTPURLV1 at a dead port.
 */
package io.esse.yiweilai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import io.esse.yiweilai.BackendTest;
import io.esse.yiweilai.R;
import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.entity.ActivityInfo;
import io.esse.yiweilai.entity.AddressData;
import io.esse.yiweilai.entity.Addrcode;
import io.esse.yiweilai.httpUtils.HttpUtils;
import io.esse.yiweilai.myApplication.MyApplication;
import io.esse.yiweilai.utils.DataResolve;
import io.esse.yiweilai.utils.DataSplice;
import io.esse.yiweilai.view.FlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Jobs 17, 18 and 13: browse activities with filters, search them, the recommended activities. */
public class ActivityListTest extends BackendTest {

	/** The device is in Beijing, and the fix names no district: the districts are offered, none is chosen. */
	public static class InBeijing extends MyApplication {
		@Override
		public void onCreate() {
			// The property is set before super.onCreate() so it is already there when the
			// application starts up; the empty last field leaves the district unnamed.
			System.setProperty("stub.location", "116.40,39.90,北京市,北京市,");
			super.onCreate();
		}
	}

	/** As MainActivity does before the tabs open. */
	@Before
	public void measureTheScreen() {
		// Gives Constants a fully set-up Activity before any screen under test is built, since the
		// screens rely on what init records.
		Constants.init(Robolectric.buildActivity(Activity.class).setup().get());
	}

	/** Statics outlive the application that Robolectric makes anew for each test. */
	@After
	public void resetTheLocation() {
		System.clearProperty("stub.location");
		// A fresh Addrcode drops the province left by InBeijing, so the next test does not see a
		// location it never stubbed.
		Constants.MYADDRESS = new Addrcode();
		Constants.cityList.clear();
	}

	/** The names the grid shows, two cards to a row. */
	private static List<String> shown(ListView list) {
		return cards(list, R.id.act_titlea, R.id.act_titleb);
	}

	private static List<String> prices(ListView list) {
		return cards(list, R.id.act_chargea, R.id.act_chargeb);
	}

	/**
	 * Each row holds up to two cards. The left card is always read, and the right one only while
	 * activity_layoutb is visible. For example, 13 activities give 7 rows, and the last row's
	 * hidden right card keeps the result at 13 names. A null adapter yields an empty list, so a
	 * waitFor on the size can poll before the first load without throwing.
	 */
	private static List<String> cards(ListView list, int left, int right) {
		List<String> texts = new ArrayList<String>();
		if (list.getAdapter() == null) {
			return texts;
		}
		// The cast holds because the list carries a header and a footer, so Android wraps its
		// adapter in a HeaderViewListAdapter; the wrapped adapter counts only the rows.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getView(i, null, list);
			texts.add(((TextView) row.findViewById(left)).getText().toString());
			if (row.findViewById(R.id.activity_layoutb).getVisibility() == View.VISIBLE) {
				texts.add(((TextView) row.findViewById(right)).getText().toString());
			}
		}
		return texts;
	}

	/** The list's "查看更多" footer. */
	private static View footer(ListView list) {
		// The footer is the last position of the outer adapter, after the header and every row.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	/** Drags the list down from its top as a finger does, past the header's height. */
	static void pullDown(ListView list) {
		// All events share one timestamp; only the y coordinate changes, so the list sees a 400 px
		// drag from y=50 to y=450.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		// Twenty moves of 20 px each, so the drag is seen step by step and not as a jump.
		for (int y = 70; y <= 450; y += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 450, 0));
	}

	/** Opens a filter of the activity list and picks one of the options its popup shows. */
	private static void filter(ActivityActivity screen, int button, final String option) throws Exception {
		// The click opens a popup; the latest popup window of the application is the one this
		// click showed.
		click(screen, button);
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The tag filter's popup is a FlowLayout of tag views, while the others list AddressData
		// options in a ListView that are matched by name.
		if (button == R.id.tag_act) {
			tap((FlowLayout) popup.findViewById(R.id.act_tag_art), option);
			return;
		}
		ListView options = (ListView) popup.findViewById(R.id.filter_time_lv);
		for (int i = 0; i < options.getCount(); i++) {
			if (option.equals(((AddressData) options.getItemAtPosition(i)).getName())) {
				options.performItemClick(null, i, i);
				return;
			}
		}
		// Fails loudly when the popup lacks the option, instead of leaving the list unfiltered and
		// timing out later.
		throw new AssertionError("no option " + option);
	}

	@Test
	@Config(application = InBeijing.class)
	public void theFiltersPagingAndRefreshChangeTheList() throws Exception {
		// The screen is built only after the stubbed location has reached Constants.MYADDRESS, so
		// its first request already knows the province.
		waitFor("the location", () -> "北京市".equals(Constants.MYADDRESS.getProvince_name()));
		final ActivityActivity screen = Robolectric.buildActivity(ActivityActivity.class).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.activity_lv);
		// no district: every activity, ten to a page, the soonest first and the ended one last
		waitFor("the first page", () -> shown(list).size() == 10);
		assertEquals(Arrays.asList("农场两日营：认识农作物", "儿童美术：画出我的家"), shown(list).subList(0, 2));
		footer(list).performClick();
		// 13 means the second page held only 3 activities; a page shorter than 10 is the last, so
		// the footer loses its click listener.
		waitFor("the second page", () -> shown(list).size() == 13);
		assertEquals(Arrays.asList("博物馆探秘：恐龙化石", "小儿推拿入门课", "元宵节亲子灯笼制作"), shown(list).subList(10, 13));
		assertFalse(footer(list).hasOnClickListeners());

		// the first page again, merged into the list: nothing twice
		final int asked = server.answered("activity_get_list");
		final List<String> before = shown(list);
		pullDown(list);
		waitFor("the refresh", () -> server.answered("activity_get_list") == asked + 1);
		// The sleep gives the background request time to post its result, and the always-true
		// waitFor then runs the main looper so that result reaches the list.
		Thread.sleep(200);
		waitFor("the main looper", () -> true);
		// The refreshed first page is merged into the 13 already shown, so the list is unchanged,
		// with no title twice.
		assertEquals(before, shown(list));

		// The filters stack: paid, then district, then tag, each narrowing the previous result (6,
		// then 2, then 1).
		filter(screen, R.id.act_isfree, "收费");
		waitFor("the paid ones", () -> Arrays.asList("农场两日营：认识农作物", "手工皮影戏体验", "小小科学家：会变色的水",
				"亲子烘焙：做一个生日蛋糕", "深圳湾亲子骑行", "博物馆探秘：恐龙化石").equals(shown(list)));
		filter(screen, R.id.act_address, "海淀区");
		waitFor("the paid ones in 海淀", () -> Arrays.asList("农场两日营：认识农作物", "小小科学家：会变色的水").equals(shown(list)));
		filter(screen, R.id.tag_act, "科学实验");
		waitFor("the science one", () -> Arrays.asList("小小科学家：会变色的水").equals(shown(list)));
		// The tag button's first child now shows the chosen tag in place of its default label.
		assertEquals("科学实验", ((TextView) ((ViewGroup) screen.findViewById(R.id.tag_act)).getChildAt(0)).getText().toString());
		((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list)
				.findViewById(R.id.activity_layouta).performClick();
		// Tapping the left card of the only row starts the detail screen with that card's
		// ActivityInfo as the "activity" extra.
		Intent toDetail = shadowOf(screen).getNextStartedActivity();
		assertEquals(ActivityDetailActivity.class.getName(), toDetail.getComponent().getClassName());
		assertEquals("2", ((ActivityInfo) toDetail.getSerializableExtra("activity")).getId());

		// it is not today: nothing left, and the screen says so
		filter(screen, R.id.seque, "今天");
		waitFor("the empty list", () -> "暂时没有活动".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.activitylist_nd).getVisibility());
		assertEquals("暂时没有活动哦！", text(screen, R.id.no_data_tv));
		// the empty list is cached beside the others: with the server gone, 全部 shows the science one again
		final SharedPreferences cache = RuntimeEnvironment.getApplication().getSharedPreferences("activityInfoCache", 0);
		// The cache key strings together the current filter values, so the empty answer is stored
		// under its own entry beside the earlier ones.
		waitFor("the empty list's cache", () -> cache.contains("act1科学实验110108api_date_todayactNum") || cache.getAll().isEmpty());
		// Port 1 on the loopback address refuses connections, so the next list can only come from
		// the cache.
		Constants.HTTPURLV1 = "http://127.0.0.1:1/v1/";
		filter(screen, R.id.seque, "全部");
		waitFor("the cached science one", () -> Arrays.asList("小小科学家：会变色的水").equals(shown(list)));
	}

	@Test
	public void searchFindsByNameAndTagAndRefusesAnEmptyQuery() throws Exception {
		ActivityActivity activities = Robolectric.buildActivity(ActivityActivity.class).setup().get();
		click(activities, R.id.right_img);
		final ActivitySearchActivity search = Robolectric.buildActivity(ActivitySearchActivity.class,
				shadowOf(activities).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) search.findViewById(R.id.search_lv);
		// With the edit field still empty, the search is refused: a toast appears, the loading
		// view stays gone and the list stays shown.
		click(search, R.id.search_act_btn);
		assertEquals("请填写查询内容", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, search.findViewById(R.id.searchact_load).getVisibility());
		assertEquals(View.VISIBLE, list.getVisibility());

		type(search, R.id.search_act_edit, "亲子");
		click(search, R.id.search_act_btn);
		waitFor("the results", () -> Arrays.asList("周末亲子绘本共读会", "奥森公园亲子徒步", "亲子烘焙：做一个生日蛋糕",
				"深圳湾亲子骑行", "元宵节亲子灯笼制作").equals(shown(list)));
		assertEquals(View.GONE, search.findViewById(R.id.searchact_load).getVisibility());
		// a tag narrows the same text
		tap((FlowLayout) search.findViewById(R.id.act_tag_act), "户外");
		waitFor("the outdoor ones", () -> Arrays.asList("奥森公园亲子徒步", "深圳湾亲子骑行").equals(shown(list)));
	}

	/** A pull before any search has answered lists what the typed text finds. */
	@Test
	public void aPullBeforeTheFirstSearchListsTheTypedText() throws Exception {
		final ActivitySearchActivity search = Robolectric.buildActivity(ActivitySearchActivity.class).setup().get();
		final ListView list = (ListView) search.findViewById(R.id.search_lv);
		final FlowLayout tags = (FlowLayout) search.findViewById(R.id.act_tag_act);
		// The pull waits until the tag bar is filled, so the screen's own start-up loading has
		// finished first.
		waitFor("the tags", () -> tags.getChildCount() > 0);
		type(search, R.id.search_act_edit, "亲子");
		pullDown(list);
		waitFor("the results", () -> Arrays.asList("周末亲子绘本共读会", "奥森公园亲子徒步", "亲子烘焙：做一个生日蛋糕",
				"深圳湾亲子骑行", "元宵节亲子灯笼制作").equals(shown(list)));
	}

	@Test
	public void recommendationsPageByTenAndEachCardShowsItsOwnPrice() throws Exception {
		RecommendActivity screen = Robolectric.buildActivity(RecommendActivity.class).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.activity_recom_lv);
		// the most signed up first (皮影戏 has one child), then the soonest; the ended one is left out
		waitFor("the first page", () -> shown(list).size() == 10);
		assertEquals(Arrays.asList("手工皮影戏体验", "农场两日营：认识农作物", "儿童美术：画出我的家", "周末亲子绘本共读会",
				"小小科学家：会变色的水", "西湖边的垃圾分类小卫士", "奥森公园亲子徒步", "亲子烘焙：做一个生日蛋糕",
				"少儿合唱团公开课", "深圳湾亲子骑行"), shown(list));
		// Prices line up card for card with the titles; a card for a free activity shows the free
		// label in place of an amount.
		assertEquals(Arrays.asList("￥80.0", "￥200.0", "免费", "免费", "￥50.0", "免费", "免费", "￥120.0", "免费", "￥30.0"),
				prices(list));
		footer(list).performClick();
		// 12 = 10 + 2; the page of two is short, so it is the last.
		waitFor("the second page", () -> shown(list).size() == 12);
		assertEquals("博物馆探秘：恐龙化石", shown(list).get(10));
		assertEquals("￥40.0", prices(list).get(10));
		// the short page was the last: the footer asks for no more
		assertFalse(footer(list).hasOnClickListeners());
	}

	@Test
	public void aPullAfterAFailedFirstLoadShowsTheRecommendations() throws Exception {
		// The URL is set before the screen is built, so its first load fails and shows the network
		// toast.
		Constants.HTTPURLV1 = "http://127.0.0.1:1/v1/";
		RecommendActivity screen = Robolectric.buildActivity(RecommendActivity.class).setup().get();
		waitFor("the failed load", () -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
		// the server is back: a pull loads the first page
		Constants.HTTPURLV1 = server.url() + "v1/";
		final ListView list = (ListView) screen.findViewById(R.id.activity_recom_lv);
		pullDown(list);
		waitFor("the first page", () -> shown(list).size() == 10);
	}

	/** The area, charge and date params as DataSplice sends them, beyond those the screens send above. */
	@Test
	public void theListParamsFilterByCityProvinceFreeAndTomorrow() throws Exception {
		// These calls skip the screens and go straight through HttpUtils and DataSplice to the
		// server.
		assertEquals(Arrays.asList("周末亲子绘本共读会", "奥森公园亲子徒步", "元宵节亲子灯笼制作"), names(0, "110000", null));
		assertEquals(Arrays.asList("儿童美术：画出我的家", "西湖边的垃圾分类小卫士"), names(-1, "330000", null));
		assertEquals(Arrays.asList("农场两日营：认识农作物", "儿童美术：画出我的家"), names(-1, null, "api_date_tmr"));
	}

	/**
	 * Asks for page 1 with 10 to a page. It posts synchronously to Constants.HTTPURLV1, and the
	 * "retbody" array is parsed with the same resolver the recommendation list uses, so only the
	 * names are compared.
	 */
	private static List<String> names(int charge, String area, String dates) throws Exception {
		JSONObject reply = new JSONObject(HttpUtils.getDataForPost(Constants.HTTPURLV1,
				DataSplice.activity_get_list("10", "1", charge, area, dates, null, null, null, null)));
		List<String> names = new ArrayList<String>();
		for (ActivityInfo activity : DataResolve.resolveRecomActivityList(reply.getJSONArray("retbody"))) {
			names.add(activity.getName());
		}
		return names;
	}
}

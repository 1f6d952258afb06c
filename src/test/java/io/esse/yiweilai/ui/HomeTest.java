/*
 * Exercises the home tab against the test backend: the ad carousel, the recommended and latest
 * activities, the hot articles, the city picker, the type shortcuts that switch to the activities
 * tab, the hot-tag article lists and the search screen. Two Application subclasses set a
 * "stub.location" system property before the app starts, so each test picks the device's location
 * through @Config. The @After step clears that property and resets the Constants statics, which
 * would otherwise carry one test's city and page into the next. Most tests build MainActivity
 * first and HomePageActivity after it, then read what a click opened from Robolectric's record of
 * started intents.
 */
package io.esse.yiweilai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import io.esse.yiweilai.BackendTest;
import io.esse.yiweilai.R;
import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.entity.ActivityInfo;
import io.esse.yiweilai.entity.AddressData;
import io.esse.yiweilai.entity.Addrcode;
import io.esse.yiweilai.entity.Advertising;
import io.esse.yiweilai.entity.Article;
import io.esse.yiweilai.entity.Type;
import io.esse.yiweilai.myApplication.MyApplication;
import io.esse.yiweilai.utils.DataCache;
import io.esse.yiweilai.view.FlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Jobs 11, 12, 14, 15 and 16: the home page, the city, the shortcuts, the hot tags, the search. */
@Config(application = HomeTest.InShenzhen.class)
public class HomeTest extends BackendTest {

	/** The device is in Shenzhen, whose one activity (深圳湾亲子骑行) has a poster. */
	public static class InShenzhen extends MyApplication {
		@Override
		public void onCreate() {
			// Set before super.onCreate() so the property is already in place while the
			// application starts up.
			System.setProperty("stub.location", "113.93,22.52,广东省,深圳市,南山区");
			super.onCreate();
		}
	}

	/** The device is in Beijing's 朝阳区, as the README's start is. */
	public static class InChaoyang extends MyApplication {
		@Override
		public void onCreate() {
			// Same ordering as InShenzhen: the property has to exist before the application's own
			// start-up runs.
			System.setProperty("stub.location", "116.48,39.93,北京市,北京市,朝阳区");
			super.onCreate();
		}
	}

	/**
	 * Kept so shortcut() and the tab assertions can reach the tab host that the home screen
	 * switches.
	 */
	private MainActivity main;

	/** Statics outlive the application that Robolectric makes anew for each test. */
	@After
	public void resetSharedState() {
		System.clearProperty("stub.location");
		// These values put the statics back to how they are before any location or tab choice;
		// theCityComesFromTheLocationOrThePicker depends on it by asserting a null city name
		// first.
		Constants.MYADDRESS = new Addrcode();
		Constants.cityList.clear();
		Constants.activityCityCode = null;
		Constants.activityPage = -1;
		Constants.newsPage = -1;
	}

	/** The launcher, then the home tab's screen as the tab starts it. */
	private HomePageActivity home() {
		// MainActivity is built first and kept in main, so tab switches asked for by the
		// separately built home screen land in a host the test can inspect.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		return Robolectric.buildActivity(HomePageActivity.class).setup().get();
	}

	/** Row 1 of a home section (row 0 is its header), or null. */
	private static View row(HomePageActivity home, int section) {
		LinearLayout layout = home.findViewById(section);
		return layout.getChildCount() > 1 ? layout.getChildAt(1) : null;
	}

	private static String rowText(HomePageActivity home, int section, int id) {
		View row = row(home, section);
		// Returns null instead of throwing while the section is still empty, so it can sit inside
		// a waitFor condition that is checked again and again.
		return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The carousel's first ad, the latest activity of Shenzhen and the newest article. */
	private static void waitShown(final HomePageActivity home) throws Exception {
		// All three must hold at once because the carousel, the latest activities and the articles
		// come from separate requests that may land in any order.
		waitFor("the home page", () -> "绘本共读会".equals(text(home, R.id.adv_name))
				&& "深圳湾亲子骑行".equals(rowText(home, R.id.activityn_layout, R.id.act_title1))
				&& "一起做母亲节手工花".equals(rowText(home, R.id.article_layout, R.id.news_title)));
	}

	/** The carousel page on show. */
	private static View page(ViewPager pager) {
		// A ViewPager also keeps neighbouring pages as children, so the shown page is found by
		// asking the adapter which child belongs to the current item, not by child index.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getAdapter().isViewFromObject(pager.getChildAt(i), pager.getCurrentItem())) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page on show");
	}

	/**
	 * Takes the next started intent and names it by the screen's simple class name, followed by
	 * the id of the ActivityInfo under "activity" or the Article under "new" when one is attached,
	 * e.g. "ActivityDetailActivity 1". Each call consumes one intent, so each click that starts a
	 * screen is followed by exactly one call.
	 */
	private static String opened(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The greedy regex drops everything up to the last dot, so a short class name such as
		// ".ui.ActivityDetailActivity" becomes "ActivityDetailActivity".
		String screen = intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
		if (intent.hasExtra("activity")) {
			return screen + " " + ((ActivityInfo) intent.getSerializableExtra("activity")).getId();
		}
		if (intent.hasExtra("new")) {
			return screen + " " + ((Article) intent.getSerializableExtra("new")).getId();
		}
		return screen;
	}

	@Test
	public void homeShowsTheCarouselLatestActivitiesAndHotArticlesAndOpensThem() throws Exception {
		HomePageActivity home = home();
		waitShown(home);
		assertEquals("深圳市", text(home, R.id.address_tv));
		// One indicator dot per ad, three ads in all.
		assertEquals(3, ((ViewGroup) home.findViewById(R.id.dian)).getChildCount());
		// each ad opens what it shows, page by page
		ViewPager pager = home.findViewById(R.id.home_adv);
		Map<String, String> ads = new LinkedHashMap<String, String>();
		// For each of the three pages: read the ad's name, click the page on show, record what it
		// opened, then move one page on. The LinkedHashMap keeps insertion order, so the equality
		// check also covers the order of the pages.
		for (int i = 0; i < 3; i++) {
			String name = text(home, R.id.adv_name);
			page(pager).performClick();
			ads.put(name, opened(home));
			pager.setCurrentItem(pager.getCurrentItem() + 1);
		}
		Map<String, String> want = new LinkedHashMap<String, String>();
		want.put("绘本共读会", "ActivityDetailActivity 1");
		want.put("如何为孩子挑选第一本绘本", "ArticleDetailActivity 1");
		want.put("亲子徒步", "ActivityDetailActivity 3");
		assertEquals(want, ads);
		// the four recommended activities, two to a row, under the section's header
		LinearLayout recommended = home.findViewById(R.id.activity_layout);
		// The header plus two rows of two cards, so child 2 is the second row and its layout_2 is
		// the fourth activity.
		assertEquals(3, recommended.getChildCount());
		recommended.getChildAt(2).findViewById(R.id.layout_2).performClick();
		assertTrue(opened(home).startsWith("ActivityDetailActivity "));
		View latest = row(home, R.id.activityn_layout);
		assertEquals("￥30.0", ((TextView) latest.findViewById(R.id.act_charge1)).getText().toString());
		// The latest section holds a single activity, so the row's second card is INVISIBLE:
		// hidden but still taking its place in the layout.
		assertEquals(View.INVISIBLE, latest.findViewById(R.id.layout_2).getVisibility());
		latest.findViewById(R.id.layout_1).performClick();
		assertEquals("ActivityDetailActivity 10", opened(home));
		row(home, R.id.article_layout).performClick();
		assertEquals("ArticleDetailActivity 25", opened(home));
		click(home, R.id.more_live);
		assertEquals("RecommendActivity", opened(home));
		// scanning wants a logged-in family
		click(home, R.id.index_scan);
		// While logged out, scanning starts the login screen instead.
		assertEquals("LoginActivity", opened(home));
	}

	/** The timer threads alive now. */
	private static Set<Thread> timers() {
		// java.util.Timer names its threads "Timer-" followed by a number, which is how the
		// pager's timer thread is picked out of all live threads.
		Set<Thread> timers = new HashSet<Thread>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("Timer-")) {
				timers.add(thread);
			}
		}
		return timers;
	}

	/** A carousel of one ad, as a start with the server away shows it from the cache. */
	@Test
	public void aCarouselOfOneAdShowsItOnThePageAndStopsWithTheScreen() throws Exception {
		Advertising ad = new Advertising();
		ad.setId(1);
		ad.setName("绘本共读会");
		final SharedPreferences cache = RuntimeEnvironment.getApplication().getSharedPreferences("homeData", 0);
		// The cache is written and its count waited for first, since a home screen started with
		// the server unreachable can show only what is cached.
		DataCache.homeAdvCache(Arrays.asList(ad), cache);
		waitFor("the cache", () -> cache.getInt("homeAdvadsNum", 0) == 1);
		Constants.HTTPURLV1 = "http://127.0.0.1:1/v1/";
		// Timer threads already alive are recorded, so that afterwards only the one this screen
		// starts is counted.
		Set<Thread> before = timers();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ActivityController<HomePageActivity> screen = Robolectric.buildActivity(HomePageActivity.class).setup();
		final ViewPager pager = screen.get().findViewById(R.id.home_adv);
		waitFor("the ad", () -> pager.getChildCount() == 1);
		// the ad's page is where the pager shows
		assertEquals(pager.getScrollX(), page(pager).getLeft());
		// the pager's timer and its thread end with the screen
		Set<Thread> started = timers();
		started.removeAll(before);
		// Exactly one new timer thread must appear with the screen, so the thread checked after
		// destroy is the pager's.
		assertEquals(1, started.size());
		screen.pause().stop().destroy();
		Thread timer = started.iterator().next();
		// Waits at most two seconds for the thread to end; if it is still alive then, the next
		// assertion fails.
		timer.join(2000);
		assertFalse(timer.isAlive());
	}

	@Test
	public void aSecondStartShowsTheCachedHomeUntilTheServerAnswers() throws Exception {
		waitShown(home());
		final SharedPreferences cache = RuntimeEnvironment.getApplication().getSharedPreferences("homeData", 0);
		// The counts, 3 ads, 4 hot activities, 1 latest and 4 articles, match what the first start
		// showed, so the whole home is cached before the server is cut off.
		waitFor("the cache", () -> cache.getInt("homeAdvadsNum", 0) == 3 && cache.getInt("homeHotactNum", 0) == 4
				&& cache.getInt("homeNewactNum", 0) == 1 && cache.getInt("homeArticlesnewNum", 0) == 4);
		// the server is gone: all the second start shows comes from the cache
		Constants.HTTPURLV1 = "http://127.0.0.1:1/v1/";
		HomePageActivity again = home();
		waitShown(again);
		// The reloads still run and fail with the network toast, yet the cached content stays on
		// screen, as the checks below show.
		waitFor("the failed reloads", () -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
		View latest = row(again, R.id.activityn_layout);
		assertEquals("￥30.0", ((TextView) latest.findViewById(R.id.act_charge1)).getText().toString());
		latest.findViewById(R.id.layout_1).performClick();
		assertEquals("ActivityDetailActivity 10", opened(again));
		page((ViewPager) again.findViewById(R.id.home_adv)).performClick();
		// The cached ad still carries its activity id, so clicking it opens the same detail as
		// when the server answered.
		assertEquals("ActivityDetailActivity 1", opened(again));
	}

	/** Without a fix, the activities tab lists every city's activities. */
	@Test
	@Config(application = MyApplication.class)
	public void moreAndTheShortcutsSwitchToTheActivitiesOrArticlesTab() throws Exception {
		HomePageActivity home = home();
		click(home, R.id.more_live2);
		// The tab switch is waited for, and only then are the bar and Constants.activityPage
		// checked.
		waitFor("the activities tab", () -> "activity".equals(main.getTabHost().getCurrentTabTag()));
		MainTest.assertSelected(main, 1);
		// 1: the activities tab drops every filter
		assertEquals(1, Constants.activityPage);
		shortcut(home, R.id.yundong_layout, "运动", "奥森公园亲子徒步", "深圳湾亲子骑行");
		shortcut(home, R.id.huiben_layout, "绘本", "周末亲子绘本共读会");
		click(home, R.id.more_article);
		waitFor("the articles tab", () -> "news".equals(main.getTabHost().getCurrentTabTag()));
		MainTest.assertSelected(main, 2);
		assertEquals(1, Constants.newsPage);
	}

	/** With a fix, a shortcut lists the whole located city, as the area button's 地址 (全部) says. */
	@Test
	@Config(application = InChaoyang.class)
	public void theShortcutsListTheWholeLocatedCity() throws Exception {
		HomePageActivity home = home();
		// The shortcuts are tapped only after the located county code has arrived, so their lists
		// are those of the located city.
		waitFor("the located district", () -> "110105".equals(Constants.MYADDRESS.getCounty_code()));
		shortcut(home, R.id.jieqi_layout, "节气", "农场两日营：认识农作物");
		shortcut(home, R.id.yundong_layout, "运动", "奥森公园亲子徒步");
	}

	/** Home's type shortcut, from the home tab: the activities tab filters by its type. */
	private void shortcut(HomePageActivity home, int shortcut, String type, String... listed) throws Exception {
		// Goes back to the home tab first, since a previous shortcut may have left the activities
		// tab showing.
		click(main, R.id.home);
		MainTest.assertSelected(main, 0);
		click(home, shortcut);
		waitFor("the activities tab", () -> "activity".equals(main.getTabHost().getCurrentTabTag()));
		MainTest.assertSelected(main, 1);
		// 2: it drops the area and the date, and the type becomes the tag filter
		assertEquals(2, Constants.activityPage);
		// Built after the shortcut, this ActivityActivity reads the filter the shortcut left in
		// the shared Constants, showing what the tab would.
		ActivityActivity activities = Robolectric.buildActivity(ActivityActivity.class).setup().get();
		// The shortcut's type is expected as the first tag shown in tag_act.
		assertEquals(type, ((TextView) ((ViewGroup) activities.findViewById(R.id.tag_act)).getChildAt(0)).getText().toString());
		final ListView list = activities.findViewById(R.id.activity_lv);
		final List<String> want = Arrays.asList(listed);
		waitFor(type + "'s activities", () -> want.equals(shown(list)));
	}

	/** The first entry of a picker column with this name. */
	private static void pick(ListView column, String name) {
		// Clicks the first entry whose AddressData name matches, passing a null view and the
		// position as the id; later entries with the same name are never reached.
		ListAdapter adapter = column.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (name.equals(((AddressData) adapter.getItem(i)).getName())) {
				column.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no " + name);
	}

	/** The names the activities grid shows, two cards to a row. */
	private static List<String> shown(ListView list) {
		List<String> names = new ArrayList<String>();
		// A null adapter means nothing has loaded yet; an empty list keeps a waitFor condition
		// false instead of throwing.
		if (list.getAdapter() == null) {
			return names;
		}
		// The list is wrapped in a HeaderViewListAdapter, so rows come from the wrapped adapter.
		// Each row is bound afresh with getView, and its second card counts only when visible;
		// five activities, for example, give three rows with the last row's second card hidden.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getView(i, null, list);
			names.add(((TextView) row.findViewById(R.id.act_titlea)).getText().toString());
			if (row.findViewById(R.id.activity_layoutb).getVisibility() == View.VISIBLE) {
				names.add(((TextView) row.findViewById(R.id.act_titleb)).getText().toString());
			}
		}
		return names;
	}

	@Test
	public void theCityComesFromTheLocationOrThePicker() throws Exception {
		// the home tab opens before the first fix: the fix's broadcast names the city
		assertNull(Constants.MYADDRESS.getCity_name());
		// Built without MainActivity and before Constants.init, so the address label stays empty
		// until the location result arrives.
		final HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		// Calling Constants.init here is what starts the location for this test.
		Constants.init(home);
		waitFor("the located city", () -> "深圳市".equals(text(home, R.id.address_tv)));
		// from the next refresh on, the latest activities are the located city's
		waitFor("every city's latest", () -> "农场两日营：认识农作物".equals(rowText(home, R.id.activityn_layout, R.id.act_title1)));
		home.onRefresh(home.findViewById(R.id.refresh_root));
		waitFor("Shenzhen's latest", () -> "深圳湾亲子骑行".equals(rowText(home, R.id.activityn_layout, R.id.act_title1)));
		// by hand: a province, then its city
		click(home, R.id.address);
		// The picker is the latest popup window the application has recorded.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		ListView provinces = pop.getContentView().findViewById(R.id.province_lv);
		ListView cities = pop.getContentView().findViewById(R.id.city_lv);
		// Picking a province fills the city column; picking a city then closes the popup and sets
		// the label, as the next two assertions check.
		pick(provinces, "浙江省");
		pick(cities, "杭州市");
		assertFalse(pop.isShowing());
		assertEquals("杭州市", text(home, R.id.address_tv));
		// the activities tab, opened next, lists that city's activities
		ActivityActivity activities = Robolectric.buildActivity(ActivityActivity.class).setup().get();
		final ListView list = activities.findViewById(R.id.activity_lv);
		waitFor("Hangzhou's activities",
				() -> Arrays.asList("儿童美术：画出我的家", "西湖边的垃圾分类小卫士").equals(shown(list)));
		// a municipality is its own city
		click(home, R.id.address);
		pick(provinces, "北京市");
		// The municipality's city column holds a single entry, the municipality itself.
		assertEquals(1, cities.getAdapter().getCount());
		pick(cities, "北京市");
		assertEquals("北京市", text(home, R.id.address_tv));
		assertEquals("110000", Constants.activityCityCode);
	}

	/** The ids of the articles a list shows (its header and footer hold none). */
	private static List<String> ids(ListView list) {
		List<String> ids = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// The null check in the loop condition covers a list with no adapter yet; header and
		// footer items come back null and are skipped.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Article article = (Article) adapter.getItem(i);
			if (article != null) {
				ids.add(article.getId());
			}
		}
		return ids;
	}

	@Test
	public void theHotTagsOpenTheirArticles() throws Exception {
		HomePageActivity home = home();
		int[] tags = { R.id.youxi_layout, R.id.chengzhang_layout, R.id.chuantong_layout };
		String[] names = { "家庭游戏", "成长故事", "传统文化" };
		// Expected article ids for each tag, in the order its list shows them.
		String[][] articles = { { "18", "14", "10" }, { "20", "9", "7" }, { "22", "15", "11" } };
		for (int i = 0; i < tags.length; i++) {
			click(home, tags[i]);
			// Each tag starts HomeArticleListActivity with the tag as a Type under "type"; the
			// list screen is then built from that same intent.
			Intent intent = shadowOf(home).getNextStartedActivity();
			assertEquals(HomeArticleListActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(names[i], ((Type) intent.getSerializableExtra("type")).getName());
			HomeArticleListActivity list = Robolectric.buildActivity(HomeArticleListActivity.class, intent).setup().get();
			assertEquals(names[i], text(list, R.id.name_none));
			final ListView lv = list.findViewById(R.id.home_article_list);
			final List<String> want = Arrays.asList(articles[i]);
			waitFor(names[i] + "'s articles", () -> want.equals(ids(lv)));
		}
	}

	@Test
	public void searchFindsActivitiesAndArticlesByKeywordAndTag() throws Exception {
		HomePageActivity home = home();
		click(home, R.id.home_title_layout);
		// The title bar starts SearchActivity, built here from the intent the home screen started.
		final SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(home).getNextStartedActivity())
				.setup().get();
		click(search, R.id.search_btn);
		assertEquals("请填写搜索关键字", ShadowToast.getTextOfLatestToast());
		// The empty keyword is refused before any load, so the loading view stays GONE.
		assertEquals(View.GONE, search.findViewById(R.id.searchlist_load).getVisibility());
		final ListView activities = search.findViewById(R.id.search_act_lv);
		type(search, R.id.search_edit, "亲子");
		click(search, R.id.search_btn);
		waitFor("the activities", () -> Arrays.asList("周末亲子绘本共读会", "奥森公园亲子徒步", "亲子烘焙：做一个生日蛋糕", "深圳湾亲子骑行",
				"元宵节亲子灯笼制作").equals(shown(activities)));
		FlowLayout tags = search.findViewById(R.id.act_tag);
		// The 户外 tag narrows the five keyword results to the two outdoor ones.
		tap(tags, "户外");
		waitFor("the outdoor ones", () -> Arrays.asList("奥森公园亲子徒步", "深圳湾亲子骑行").equals(shown(activities)));
		// the articles tab searches the box's text, then a tag of its own narrows it
		final ListView articles = search.findViewById(R.id.search_art_lv);
		// The box text is changed before switching tabs, so the articles search uses the new
		// keyword rather than the one the activities were searched with.
		type(search, R.id.search_edit, "孩子");
		click(search, R.id.search_art);
		waitFor("the articles", () -> Arrays.asList("22", "20", "19", "17", "16", "11", "9", "7", "6", "4")
				.equals(ids(articles)));
		// Switching to articles hides the activities list.
		assertEquals(View.GONE, activities.getVisibility());
		tap(tags, "心理");
		waitFor("the articles on 心理", () -> Arrays.asList("19", "9").equals(ids(articles)));
		// Position 1 is the first article, 19, because position 0 is the header, whose item is
		// null and which ids() skips.
		articles.performItemClick(articles.getAdapter().getView(1, null, articles), 1, 1);
		assertEquals("ArticleDetailActivity 19", opened(search));
	}

	@Test
	public void aPullBeforeTheFirstSearchSearchesTheBoxsText() throws Exception {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		final ListView activities = search.findViewById(R.id.search_act_lv);
		// The activities list turns visible once the tags have loaded, which is the point the pull
		// is allowed to start.
		waitFor("the tags", () -> activities.getVisibility() == View.VISIBLE);
		type(search, R.id.search_edit, "亲子");
		// The pull comes before any press of the search button and must still search what the box
		// holds.
		ActivityListTest.pullDown(activities);
		waitFor("the activities", () -> Arrays.asList("周末亲子绘本共读会", "奥森公园亲子徒步", "亲子烘焙：做一个生日蛋糕", "深圳湾亲子骑行",
				"元宵节亲子灯笼制作").equals(shown(activities)));
	}
}

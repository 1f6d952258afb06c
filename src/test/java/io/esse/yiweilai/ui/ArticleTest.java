/*
 * Robolectric tests for the article screens: the paged list with its tag bar and tag popup, the
 * detail page, sharing, the list for one tag, and the request and parse helpers behind them. Lists
 * are read through their adapters, with the header and footer skipped because their items are
 * null. waitList polls until the ids match an exact order. Paging is driven by tapping the footer
 * and refreshing by a simulated drag. Sharing is checked through the static ShareAction fields,
 * which are cleared after each test because statics outlive the application that is rebuilt for
 * every test.
 */
package io.esse.yiweilai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.esse.yiweilai.BackendTest;
import io.esse.yiweilai.R;
import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.entity.Article;
import io.esse.yiweilai.entity.TagEntity;
import io.esse.yiweilai.entity.Type;
import io.esse.yiweilai.myApplication.MyApplication;
import io.esse.yiweilai.thread.NewsThread;
import io.esse.yiweilai.utils.DataResolve;
import io.esse.yiweilai.utils.DataSplice;
import io.esse.yiweilai.view.FlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 33–35 and 15: browse articles by tag, read one, share it, and a tag's article list. */
public class ArticleTest extends BackendTest {

	@After
	public void forgetTheShare() {
		ShareAction.board = null;
		ShareAction.lastShared = null;
	}

	/** The ids of the articles the list shows, top to bottom (the header and footer hold none). */
	private static List<String> ids(ListView list) {
		List<String> ids = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// The null check sits in the loop condition, so a list with no adapter yet reads as empty
		// and waitList keeps polling.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Article article = (Article) adapter.getItem(i);
			if (article != null) {
				ids.add(article.getId());
			}
		}
		return ids;
	}

	private static void waitList(final ListView list, String... ids) throws Exception {
		final List<String> want = Arrays.asList(ids);
		waitFor("the articles " + want, () -> ids(list).equals(want));
	}

	/** The first text under a view: the hint of the list's header or footer, or a tag bar button. */
	private static String label(View view) {
		// Walks the view tree depth first and returns the first TextView's text, or null when the
		// subtree holds none.
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String text = label(((ViewGroup) view).getChildAt(i));
			if (text != null) {
				return text;
			}
		}
		return null;
	}

	private static View footer(ListView list) {
		// The footer is the last position of the outer adapter.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	/** Taps 查看更多 under the list and waits for these articles. */
	private static void more(ListView list, String... ids) throws Exception {
		// performClick returns true only when a click listener is set, so this also proves the
		// footer still offers more.
		assertTrue(footer(list).performClick());
		waitList(list, ids);
	}

	/** Drags the list down from its top as a finger does, lets go, and waits for the reload. */
	private static void pull(final ListView list) throws Exception {
		// The request count taken before the drag lets the end of the method prove that the pull
		// sent exactly one new list request.
		int before = server.answered("article_get_list");
		long t = SystemClock.uptimeMillis();
		// The drag runs down the middle of the list: thirty moves of 10 px, from y=10 to y=310.
		float x = list.getWidth() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		for (int y = 20; y <= 310; y += 10) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 310, 0));
		// Position 0 of the outer adapter is the pull-to-refresh header; its label switches to
		// loading on release and back to the pull hint when the reload ends.
		final View header = list.getAdapter().getView(0, null, list);
		assertEquals("正在加载...", label(header));
		waitFor("the refresh to end", () -> "下拉刷新".equals(label(header)));
		assertEquals(before + 1, server.answered("article_get_list"));
	}

	/** The tags a FlowLayout shows. */
	private static List<String> tags(FlowLayout flow) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < flow.getChildCount(); i++) {
			names.add(((TextView) flow.getChildAt(i)).getText().toString());
		}
		return names;
	}

	private static ArticleActivity articles() throws Exception {
		ArticleActivity screen = Robolectric.buildActivity(ArticleActivity.class).setup().get();
		// the screen sizes MainActivity measures at start, which the detail's poster is scaled to
		Constants.init(screen);
		// The first page is ten articles, ids 25 down to 16.
		waitList(screen.findViewById(R.id.news_lv), "25", "24", "23", "22", "21", "20", "19", "18", "17", "16");
		return screen;
	}

	/** Taps the list's first row (article 25) and opens the detail screen it starts. */
	private static ArticleDetailActivity read(ArticleActivity screen) throws Exception {
		ListView list = screen.findViewById(R.id.news_lv);
		// Position 1 is the first article, because position 0 is the header.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals("25", ((Article) intent.getSerializableExtra("new")).getId());
		final ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
		waitFor("the article", () -> "一起做母亲节手工花".equals(text(detail, R.id.news_title)));
		return detail;
	}

	@Test
	public void browseArticlesByTag() throws Exception {
		final ArticleActivity screen = articles();
		ListView list = screen.findViewById(R.id.news_lv);
		View first = list.getAdapter().getView(1, null, list);
		assertEquals("一起做母亲节手工花", ((TextView) first.findViewById(R.id.news_title)).getText());
		waitFor("the tag bar", () -> "亲子阅读".equals(label(screen.findViewById(R.id.tag_two))));
		assertEquals("育儿", label(screen.findViewById(R.id.tag_one)));
		// load more: 10 + 10 + 5, then the footer takes no more taps
		more(list, "25", "24", "23", "22", "21", "20", "19", "18", "17", "16", "15", "14", "13", "12", "11", "10", "9",
				"8", "7", "6");
		more(list, "25", "24", "23", "22", "21", "20", "19", "18", "17", "16", "15", "14", "13", "12", "11", "10", "9",
				"8", "7", "6", "5", "4", "3", "2", "1");
		assertFalse(footer(list).performClick());
		click(screen, R.id.tag_one);
		// tag_one narrows the list to the five articles carrying that tag.
		waitList(list, "25", "16", "5", "3", "2");
		// 更多: the tags after the bar's two, 15 to a page (M9, S10)
		click(screen, R.id.tag_more);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		View content = pop.getContentView();
		FlowLayout flow = content.findViewById(R.id.act_tag_art);
		// 18 tags after the bar's two at 15 to a page: page 1 holds 15 and page 2 the remaining 3.
		// The back arrow is hidden on the first page and the next arrow on the last.
		List<String> page1 = Arrays.asList("安全", "健康", "营养", "早教", "心理", "习惯养成", "户外", "科学", "艺术", "音乐", "运动", "睡眠",
				"入园", "幼小衔接", "情绪管理");
		assertEquals(page1, tags(flow));
		assertEquals(View.INVISIBLE, content.findViewById(R.id.change_tag_uppop).getVisibility());
		content.findViewById(R.id.change_tag_nextpop).performClick();
		assertEquals(Arrays.asList("手工", "节日", "家庭教育"), tags(flow));
		assertEquals(View.INVISIBLE, content.findViewById(R.id.change_tag_nextpop).getVisibility());
		content.findViewById(R.id.change_tag_uppop).performClick();
		assertEquals(page1, tags(flow));
		assertEquals(View.INVISIBLE, content.findViewById(R.id.change_tag_uppop).getVisibility());
		content.findViewById(R.id.change_tag_nextpop).performClick();
		// Picking the third tag of page 2 closes the popup and reloads the list for that tag.
		flow.getChildAt(2).performClick();
		assertFalse(pop.isShowing());
		waitList(list, "21", "19", "13", "4");
		// a pull reloads page 1 of the same tag, merged without doubles
		pull(list);
		// The refreshed page 1 holds the same four articles, so the merge leaves the list
		// unchanged.
		assertEquals(Arrays.asList("21", "19", "13", "4"), ids(list));
	}

	@Test
	public void readAnArticle() throws Exception {
		final ArticleDetailActivity detail = read(articles());
		final WebView page = detail.findViewById(R.id.news_con);
		// The body is rendered through loadDataWithBaseURL, and the test waits for that call
		// before reading its HTML.
		waitFor("the article's page", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("<h3>一起做母亲节手工花</h3>"));
		assertTrue(html, html.contains("<p>把皱纹纸剪成长条，卷起来就是一朵花。</p>"));
		assertEquals(Arrays.asList("手工", "节日", "育儿"), tags(detail.findViewById(R.id.article_detail_tag)));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.newsdetail_layout).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.articledetail_nd).getVisibility());
	}

	@Test
	public void anArticleThatIsGoneSaysSo() throws Exception {
		// An Article carrying only id 99 asks the server for an article it does not have. The
		// screen answers with a toast and the no-data view, and hides the share button.
		Article gone = new Article();
		gone.setId("99");
		final ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class).putExtra("new", gone)).setup().get();
		waitFor("the answer", () -> "抱歉，该文章不存在哦".equals(text(detail, R.id.no_data_tv)));
		assertEquals("文章不存在", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.articledetail_nd).getVisibility());
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.right_img).getVisibility());
	}

	@Test
	public void shareAnArticle() throws Exception {
		ArticleDetailActivity detail = read(articles());
		click(detail, R.id.right_img);
		// The share board lists exactly the platforms in MyApplication.displaylist, in the same
		// order.
		assertEquals(Arrays.asList(MyApplication.displaylist), Arrays.asList(ShareAction.board.getDisplayList()));
		String link = Constants.HTTP2 + "articles/25/";
		// Picking a platform on the board records the ShareAction it builds in
		// ShareAction.lastShared.
		ShareAction.board.pick(SHARE_MEDIA.WEIXIN);
		ShareAction shared = ShareAction.lastShared;
		assertEquals(SHARE_MEDIA.WEIXIN, shared.getPlatform());
		assertEquals("一起做母亲节手工花", shared.getTitle());
		assertEquals("用皱纹纸做一束送给妈妈的花。", shared.getText());
		assertEquals(link, shared.getTargetUrl());
		assertEquals(server.url() + "docs/article-poster.jpg", shared.getMedia().getImageUrl());
		// Weibo takes the title and the link as its text
		ShareAction.board.pick(SHARE_MEDIA.SINA);
		shared = ShareAction.lastShared;
		assertEquals(SHARE_MEDIA.SINA, shared.getPlatform());
		// The text is the title followed directly by the link, and no target URL is set.
		assertEquals("一起做母亲节手工花" + link, shared.getText());
		assertNull(shared.getTargetUrl());
		// the result reaches an empty listener: the screen shows nothing and stays
		waitFor("the share result", () -> true);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertFalse(detail.isFinishing());
	}

	@Test
	public void aTagsArticleList() throws Exception {
		final List<TagEntity> tags = new ArrayList<TagEntity>();
		// getActTag answers on a main-looper handler whose message carries the tag list.
		new NewsThread().getActTag(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				tags.addAll((List<TagEntity>) msg.obj);
			}
		}, 0);
		waitFor("the tags", () -> tags.size() > 0);
		// 健康, the fourth tag, has 14 articles: a page of 10, then 4
		Type type = new Type();
		// The Type carries only the tag's name, which the screen shows as its title and sends as
		// the tag filter.
		type.setName(tags.get(3).getName());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeArticleListActivity.class).putExtra("type",
				type);
		HomeArticleListActivity screen = Robolectric.buildActivity(HomeArticleListActivity.class, intent).setup().get();
		assertEquals("健康", text(screen, R.id.name_none));
		ListView list = screen.findViewById(R.id.home_article_list);
		// The first page is 10 of the tag's 14 articles; the footer tap adds the last 4.
		waitList(list, "24", "17", "12", "11", "10", "9", "8", "7", "6", "5");
		more(list, "24", "17", "12", "11", "10", "9", "8", "7", "6", "5", "4", "3", "2", "1");
		// a page shorter than 10 is the last: 查看更多 takes no tap and asks nothing
		assertFalse(footer(list).performClick());
		// After the pull the list still holds 14 articles, with no duplicates.
		pull(list);
		assertEquals(14, ids(list).size());
		// Position 2 is the second article (id 17), because the header takes position 0.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		Intent read = shadowOf(screen).getNextStartedActivity();
		assertEquals(ArticleDetailActivity.class.getName(), read.getComponent().getClassName());
		assertEquals("17", ((Article) read.getSerializableExtra("new")).getId());
	}

	@Test
	public void listRequestAndArticleParsing() throws Exception {
		// pageno and pagesize go as strings, only approved articles, a blank tag or keyword as ""
		assertEquals("{\"name\":\"\",\"pageno\":\"2\",\"pagesize\":\"10\",\"status\":\"approved\",\"tag\":\"育儿\"}",
				DataSplice.getNewList("10", "2", "育儿", null).getJSONObject("params").toString());
		assertEquals("{\"name\":\"绘本\",\"pageno\":\"1\",\"pagesize\":\"10\",\"status\":\"approved\",\"tag\":\"\"}",
				DataSplice.getNewList("10", "1", null, "绘本").getJSONObject("params").toString());
		assertEquals("article_get_list", DataSplice.getNewList("10", "1", null, null).getString("action"));
		// tags come as plain names; entries that are not objects are skipped; missing fields read
		// as "" and no tags as an empty list
		List<Article> parsed = DataResolve.resolveNewList(
				new JSONArray("[{\"id\":\"7\",\"name\":\"孩子晚上不肯睡怎么办\",\"tags\":[\"睡眠\",\"习惯养成\"]},\"x\",{\"id\":\"8\"}]"));
		assertEquals(2, parsed.size());
		assertEquals("孩子晚上不肯睡怎么办", parsed.get(0).getName());
		assertEquals("睡眠", parsed.get(0).getTags().get(0).getName());
		assertEquals("习惯养成", parsed.get(0).getTags().get(1).getName());
		Article bare = parsed.get(1);
		assertEquals("8", bare.getId());
		assertEquals("", bare.getName());
		assertEquals("", bare.getContent());
		assertEquals("", bare.getPoster());
		assertTrue(bare.getTags().isEmpty());
	}
}

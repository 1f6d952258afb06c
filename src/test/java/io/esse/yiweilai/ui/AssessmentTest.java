/*
 * Runs the family-environment assessment end to end under Robolectric against the backend. The
 * first test logs in, opens the test bank and answers forty yes/no questions across the ViewPager
 * pages, then submits and checks each dimension's score and rank on the result screen. The second
 * test compares the dimension description screen with the bundled assessment.json asset. The last
 * two tests check DataSplice.answerSplice and DataResolve.resolveAnswerResultList directly,
 * without any screen. NAMES gives the dimension order that every test expects: result rows 1 to
 * 10, grid cells 0 to 9, description rows and parsed results.
 */
package io.esse.yiweilai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import io.esse.yiweilai.BackendTest;
import io.esse.yiweilai.R;
import io.esse.yiweilai.entity.AnswerResult;
import io.esse.yiweilai.entity.Topic;
import io.esse.yiweilai.utils.DataResolve;
import io.esse.yiweilai.utils.DataSplice;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 49 and 50: take the family assessment and see the results; read the dimension descriptions. */
public class AssessmentTest extends BackendTest {

	/**
	 * Index i here pairs with keys[i] in readTheDimensionDescriptions and with scores[i] in the
	 * first test, so these arrays must be reordered together.
	 */
	private static final String[] NAMES = { "亲密度", "情感表达", "矛盾性", "独立性", "成功性", "文化性", "娱乐性", "道德性",
			"组织性", "控制性" };

	private static String text(View row, int id) {
		// The cast fails with ClassCastException if the id is not a TextView, and findViewById
		// gives null (then a NullPointerException) if the row lacks the id.
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The list of the page the pager shows, laid out: the page view placed at the current item. */
	private static ListView shownPage(AnswerActivity answer) {
		// Pending layout and page changes are run first, so the child offsets read below belong to
		// the current item.
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) answer.findViewById(R.id.answer_vp);
		for (int k = 0; k < pager.getChildCount(); k++) {
			View page = pager.getChildAt(k);
			// The pager keeps neighbouring pages as children, and child order is not page order,
			// so the current page is the one laid out at item × width; with item 4 and a 480-pixel
			// pager that is a left edge of 1920.
			if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
				return (ListView) page.findViewById(R.id.answer_lv);
			}
		}
		// fail throws, so the null below is never returned; it only satisfies the compiler.
		fail("no page at " + pager.getCurrentItem());
		return null;
	}

	/** The row of the shown page that holds that question. */
	private static View question(AnswerActivity answer, int row, int qid) {
		View item = shownPage(answer).getChildAt(row);
		// The row must begin with its qid and "、". This catches a page or row mix-up, and the
		// assertion message shows the text that was found.
		assertTrue(text(item, R.id.answer_con), text(item, R.id.answer_con).startsWith(qid + "、"));
		return item;
	}

	private static JSONObject descriptions() throws Exception {
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("Topic/assessment.json")) {
			// The stream is closed by try-with-resources; readAllBytes needs Java 9 or later.
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("family_env");
		}
	}

	@Test
	public void takeTheAssessmentAndSeeTheScores() throws Exception {
		logIn("13800000001", "123456");
		AnswerStoreActivity store = Robolectric.buildActivity(AnswerStoreActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AnswerStoreActivity.class)).setup().get();
		final ListView stores = (ListView) store.findViewById(R.id.answer_store_lv);
		// The bank list must hold exactly one entry before its first row is read.
		waitFor("the test bank", () -> stores.getChildCount() == 1);
		assertEquals("家庭环境测评", text(stores.getChildAt(0), R.id.answer_store_name));
		// Tapping the bank row expands its flow of banks, and the idle call applies that before
		// the visibility check.
		stores.performItemClick(stores.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup flow = (ViewGroup) stores.getChildAt(0).findViewById(R.id.answer_store_flow);
		assertEquals(View.VISIBLE, flow.getVisibility());
		TextView bank = (TextView) flow.getChildAt(0).findViewById(R.id.tv);
		assertEquals("题库1", bank.getText().toString());
		bank.performClick();
		// getNextStartedActivity takes the intent the bank tap started, so it can be read only
		// once.
		final AnswerActivity answer = Robolectric.buildActivity(AnswerActivity.class,
				shadowOf(store).getNextStartedActivity()).setup().get();

		// yes where the qid is not a multiple of 3; question 10 is left out
		for (int page = 0; page < 20; page++) {
			if (page > 0) {
				click(answer, R.id.answer_nextpage);
			}
			for (int row = 0; row < 2; row++) {
				// Two questions to a page, so with 20 pages qid runs from 1 to 40; page 4 holds
				// qids 9 and 10. Page 0 is shown without tapping next.
				int qid = page * 2 + row + 1;
				View item = question(answer, row, qid);
				if (qid != 10) {
					// qids 3, 6, 9 … 39 are answered no; all others except 10 are answered yes.
					item.findViewById(qid % 3 == 0 ? R.id.answer_no : R.id.answer_yes).performClick();
				}
			}
		}
		click(answer, R.id.ok);
		assertEquals("还有问题没有回答", ShadowToast.getTextOfLatestToast());
		// back on the page of questions 9 and 10
		assertEquals(4, ((ViewPager) answer.findViewById(R.id.answer_vp)).getCurrentItem());
		View nine = question(answer, 0, 9);
		// The earlier no to question 9 was kept while the pages were turned.
		assertTrue(((RadioButton) nine.findViewById(R.id.answer_no)).isChecked());
		// a change of mind: yes, then no again; the last choice counts
		nine.findViewById(R.id.answer_yes).performClick();
		nine.findViewById(R.id.answer_no).performClick();
		question(answer, 1, 10).findViewById(R.id.answer_yes).performClick();
		click(answer, R.id.ok);
		// peekNextStartedActivity leaves the intent in place, so getNextStartedActivity can still
		// take it below.
		waitFor("the results", () -> shadowOf(answer).peekNextStartedActivity() != null);

		Intent toResult = shadowOf(answer).getNextStartedActivity();
		assertEquals(AnswerResultActivity.class.getName(), toResult.getComponent().getClassName());
		AnswerResultActivity result = Robolectric.buildActivity(AnswerResultActivity.class, toResult).setup().get();
		assertEquals("测试结果", text(result, R.id.title_img));
		ListView list = (ListView) result.findViewById(R.id.answer_result_lv);
		GridView grid = (GridView) result.findViewById(R.id.answer_result_hgv);
		// There are eleven adapter items, and position 0 is not a dimension, so dimension i is
		// read at position i + 1.
		assertEquals(11, list.getAdapter().getCount());
		// the replies that score, per dimension of four questions (asset): 0-1 低分, 2 中等分, 3-4 高分
		int[] scores = { 1, 3, 2, 1, 3, 2, 1, 3, 2, 1 };
		// ranks[score - 1] maps 1, 2 and 3 to low, medium and high, so it holds only for the
		// scores 1 to 3 used here.
		String[] ranks = { "低分", "中等分", "高分" };
		for (int i = 0; i < 10; i++) {
			// A fresh row is built with a null convertView, so it does not depend on what the list
			// has laid out.
			View row = list.getAdapter().getView(i + 1, null, list);
			assertEquals(NAMES[i], text(row, R.id.testdesc_name));
			assertEquals(NAMES[i], ranks[scores[i] - 1], text(row, R.id.answer_rank));
			// The grid cell joins the name, the score and "分"; dimension 1 scored 3 gives NAMES[1]
			// + "3分".
			assertEquals(NAMES[i] + scores[i] + "分", text(grid.getAdapter().getView(i, null, grid), R.id.ansresult_head_tv));
		}
		// The first dimension scored 1, which is low, so its result row carries the asset's low
		// text behind two full-width spaces, shown in the view with id testdesc_high.
		assertEquals("　　" + descriptions().getJSONObject("qinmi").getString("low"),
				text(list.getAdapter().getView(1, null, list), R.id.testdesc_high));
	}

	@Test
	public void readTheDimensionDescriptions() throws Exception {
		// The screen is built with no intent and no log-in; only its right_img button is used.
		AnswerActivity answer = Robolectric.buildActivity(AnswerActivity.class).setup().get();
		click(answer, R.id.right_img);
		TestDescActivity desc = Robolectric.buildActivity(TestDescActivity.class,
				shadowOf(answer).getNextStartedActivity()).setup().get();
		assertEquals("测试说明", text(desc, R.id.name_none));
		final ListView list = (ListView) desc.findViewById(R.id.textdesc_lv);
		assertEquals(11, list.getAdapter().getCount());
		// Same order as NAMES: keys[i] is the asset entry for dimension i.
		String[] keys = { "qinmi", "qinggan", "maodun", "duli", "chenggong", "wenhua", "yule", "daode", "zuzhi", "kongzhi" };
		JSONObject asset = descriptions();
		for (int i = 0; i < 10; i++) {
			View row = list.getAdapter().getView(i + 1, null, list);
			JSONObject dimension = asset.getJSONObject(keys[i]);
			assertEquals(NAMES[i], text(row, R.id.testdesc_name));
			// Unlike the result screen, these texts are shown exactly as in the asset, with no
			// indent.
			assertEquals(dimension.getString("description"), text(row, R.id.testdesc_syn));
			assertEquals(dimension.getString("high"), text(row, R.id.testdesc_high));
			assertEquals(dimension.getString("medium"), text(row, R.id.testdesc_zhong));
			assertEquals(dimension.getString("low"), text(row, R.id.testdesc_low));
		}

		// rows start closed; a tap on the row opens it, its arrow closes it
		waitFor("the rows", () -> list.getChildCount() > 1);
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.syn_layout).getVisibility());
		list.performItemClick(list.getChildAt(1), 1, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.syn_layout).getVisibility());
		list.getChildAt(1).findViewById(R.id.testdesc_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.syn_layout).getVisibility());
		// After opening and closing, the row still shows the first dimension.
		assertEquals(NAMES[0], text(list.getChildAt(1), R.id.testdesc_name));
	}

	@Test
	public void theRequestKeysTheRepliesByQid() throws Exception {
		// Replies are ints on the topic but are expected in the request as the strings "1" and
		// "0".
		List<Topic> topics = Arrays.asList(topic("2", 1), topic("10", 0), topic("a1", 1));
		JSONObject request = DataSplice.answerSplice(topics);
		assertEquals("assessment_create", request.getString("action"));
		JSONObject params = request.getJSONObject("params");
		assertEquals("1", params.get("2"));
		assertEquals("0", params.get("10"));
		assertEquals("family_env", params.get("type"));
		// a qid that does not start with a digit is not sent
		assertEquals(3, params.length());
	}

	@Test
	public void theResultsFollowTheDimensionOrder() throws Exception {
		// The keys go in the reverse of NAMES order, and key i gets score i, so NAMES[i] (keys[9 -
		// i]) should come back with score 9 - i. For example, result 0 is the last key, with score
		// 9 and rank high. The result order therefore comes from the parser, not from the reply.
		String[] keys = { "kongzhi", "zuzhi", "daode", "yule", "wenhua", "chenggong", "duli", "maodun", "qinggan", "qinmi" };
		JSONObject reply = new JSONObject();
		for (int i = 0; i < 10; i++) {
			reply.put(keys[i], new JSONObject().put("score", i).put("rank", i < 5 ? "low" : "high"));
		}
		List<AnswerResult> results = DataResolve.resolveAnswerResultList(reply);
		assertEquals(10, results.size());
		for (int i = 0; i < 10; i++) {
			assertEquals(NAMES[i], results.get(i).getName());
			assertEquals(9 - i, results.get(i).getScore());
			assertEquals(9 - i < 5 ? "low" : "high", results.get(i).getRank());
		}
	}

	/**
	 * Builds a topic with only a qid and a reply set, which is all answerSplice reads here.
	 */
	private static Topic topic(String qid, int reply) {
		Topic topic = new Topic();
		topic.setQid(qid);
		topic.setReply(reply);
		return topic;
	}
}

/*
 * Runs a two-topics-per-page questionnaire and submits the answers. Topics parsed from a JSON
 * asset are copied into one of four recycled page views. The page change listener tracks swipe
 * direction and calls setData to move the shared cursor forward or upData to move it back. The OK
 * button calls answerEnd, which sends the answers through AnswerThread only when every topic has a
 * reply. The handler then stores the results in Constants and opens AnswerResultActivity.
 */
package io.esse.yiweilai.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import io.esse.yiweilai.R;
import io.esse.yiweilai.adapter.TopicAdapter;
import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.entity.AnswerResult;
import io.esse.yiweilai.entity.TestDesc;
import io.esse.yiweilai.entity.Topic;
import io.esse.yiweilai.thread.AnswerThread;
import io.esse.yiweilai.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Questionnaire screen. Topics appear two per page in a ViewPager, and the field cursor is the index
 * into allList for the next topic to load. Pages reuse four inflated list views.
 */
public class AnswerActivity extends BaseActivity implements OnClickListener {

	private ImageView left_img;
	private TextView title_img;
	private ImageView right_img;

	private Button ok;

	private ViewPager answer_vp;
	private Button answer_nextpage;
	private Button answer_uppage;
	private ListView answer_lv;

	private List<Boolean> answerReply = new ArrayList<Boolean>();

	private List<Topic> allList;

	private SharedPreferences preferences;

	private String phone;
	private String pass;

	List<View> views = new ArrayList<View>();

	/**
	 * setData and upData both leave it just past the topics they load. It runs from 0 to
	 * allList.size(), and answerEnd resets it to jump to an unanswered page.
	 */
	int cursor = 0;

	/**
	 * Handles the result of AnswerThread.assignmentHttp, which is posted with what 0. A null obj
	 * leaves the user on this screen. Otherwise the list goes into Constants.answerResultList,
	 * where AnswerResultActivity reads it, before that screen is started.
	 */
	Handler handler = new BaseHandler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				if (msg.obj != null) {
					Constants.answerResultList = (List<AnswerResult>) msg.obj;
					Intent intent = new Intent(AnswerActivity.this,
							AnswerResultActivity.class);
					startActivity(intent);
				}
			}
		}
	};

	/**
	 * True means forward. onPageSelected uses it to choose between setData and upData.
	 */
	private boolean isRight = false;

	/**
	 * Holds positionOffsetPixels from the previous onPageScrolled call, and is -1 before any
	 * scroll.
	 */
	private int lastValue = -1;

	private OnPageChangeListener pageChangeListener = new OnPageChangeListener() {

		int currentPos;

		@Override
		public void onPageSelected(int selectedId) {
			// Pages share the four views by position modulo their count, so page 5 draws into view
			// 1. Only that view's list gets a new adapter.
			currentPos = selectedId % views.size();
			for (int i = 0; i < views.size(); i++) {
				if (currentPos == i) {

					if (isRight == true) {
						// If setData returns null because the cursor has reached the end, the view
						// keeps its old adapter.
						List<Topic> list = setData();
						if (list != null) {
							TopicAdapter adapter = new TopicAdapter(
									AnswerActivity.this, list, allList);
							((ListView) views.get(i).findViewById(
									R.id.answer_lv)).setAdapter(adapter);
						}
					} else {
						List<Topic> list = upData();
						TopicAdapter adapter = new TopicAdapter(
								AnswerActivity.this, list, allList);
						((ListView) views.get(i).findViewById(R.id.answer_lv))
								.setAdapter(adapter);
					}
				}
			}

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// A growing pixel offset means the drag is toward the next page. For example, 100
			// followed by 250 sets isRight to true, and equal values keep the previous direction.
			if (lastValue > positionOffsetPixels) {
				isRight = false;
			} else if (lastValue < positionOffsetPixels) {
				isRight = true;
			}
			lastValue = positionOffsetPixels;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.answer);
		initView();
	}

	private void initView() {
		left_img = (ImageView) findViewById(R.id.left_img);
		left_img.setImageResource(R.drawable.ic_arrow_back_orange_n);
		left_img.setOnClickListener(this);

		title_img = (TextView) findViewById(R.id.title_img);
		title_img.setText("测试");

		right_img = (ImageView) findViewById(R.id.right_img);
		right_img.setImageResource(R.drawable.answer_exp);
		right_img.setOnClickListener(this);

		answer_vp = (ViewPager) findViewById(R.id.answer_vp);

		answer_nextpage = (Button) findViewById(R.id.answer_nextpage);
		answer_uppage = (Button) findViewById(R.id.answer_uppage);
		ok = (Button) findViewById(R.id.ok);

		// The pager and its first page are built only when at least one topic was parsed.
		allList = Utils.getTopic(this, "Topic/survey_family_env.json");
		if (allList != null && allList.size() > 0) {
			setPage();
		} else {
			Utils.showToast(this, "题库解析失败，请退出重试。");
		}

		String result = Utils.getAssetText(this, "Topic/assessment.json");
		resultData(result);

		answer_nextpage.setOnClickListener(this);
		answer_uppage.setOnClickListener(this);
		ok.setOnClickListener(this);
	}

	private void resultData(String result) {
		if (result != null) {

			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				if (jsonObject != null) {
					JSONObject opt = jsonObject.optJSONObject("family_env");
					// Clearing keeps repeated calls from adding duplicates. It runs only after the
					// text has parsed, so a JSONException leaves earlier entries in place.
					Constants.testDescList.clear();
					// testDescName and testDesc are read at the same index, so testDesc needs at
					// least as many entries as testDescName.
					for (int i = 0; i < Constants.testDescName.length; i++) {
						TestDesc testDesc = new TestDesc();
						testDesc.setName(Constants.testDescName[i]);
						JSONObject j1 = opt.optJSONObject(Constants.testDesc[i]);
						testDesc.setDescription(j1.optString("description"));
						testDesc.setHigh(j1.optString("high"));
						testDesc.setMedium(j1.optString("medium"));
						testDesc.setLow(j1.optString("low"));
						testDesc.setShow(false);
						Constants.testDescList.add(testDesc);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	private void setPage() {

		// ViewPageAdapter reuses these four views for every page by position modulo 4.
		for (int i = 0; i < 4; i++) {
			View view = getLayoutInflater().inflate(R.layout.answerpage, null);
			views.add(view);
		}
		ViewPageAdapter adapter1 = new ViewPageAdapter(views);

		answer_vp.setAdapter(adapter1);
		answer_vp.setOnPageChangeListener(pageChangeListener);

		// Page 0 gets its topics here, and the cursor moves from 0 to 2.
		List<Topic> list = setData();
		if (list != null) {
			TopicAdapter adapter = new TopicAdapter(this, list, allList);
			((ListView) views.get(0).findViewById(R.id.answer_lv))
					.setAdapter(adapter);
		}
	}

	/**
	 * Copies up to two topics starting at cursor and moves the cursor past them. With 9 topics, a
	 * cursor of 8 yields topic 8 alone and leaves the cursor at 9. Returns null, without moving
	 * the cursor, when allList is empty or the cursor is already at its end.
	 */
	private List<Topic> setData() {
		List<Topic> list = new ArrayList<Topic>();
		if (allList.size() > 0) {
			list.clear();
			for (int k = 0; k < 2 && cursor >= 0 && cursor < allList.size(); k++, cursor++) {
				list.add(allList.get(cursor));
			}
			if (list.size() > 0) {
				return list;
			}
		}
		return null;
	}

	/**
	 * The cursor sits past the current page, so subtracting 4 lands on the previous page's first
	 * topic. For example, 4 yields topics 0 and 1 and leaves the cursor at 2. An odd cursor, past
	 * a last page of one topic, is rounded up first, so 7 yields topics 4 and 5 as 8 does. Below 0
	 * nothing is added, the cursor resets to 0 and null is returned.
	 */
	private List<Topic> upData() {
		List<Topic> list = new ArrayList<Topic>();
		int k = 0;
		if (allList.size() > 0) {
			list.clear();
			// step back over the current and the previous page, two topics each
			for (k = 0, cursor = cursor + cursor % 2 - 4; k < 2 && cursor >= 0 && cursor < allList.size(); k++, cursor++) {
				list.add(allList.get(cursor));
			}
			if (list.size() > 0) {
			} else {
				cursor = 0;
				list = null;
			}
		} else {
			list = null;
		}
		return list;
	}

	@Override
	public void onClick(View v) {
		if (v == left_img) {
			this.finish();
		} else if (v == right_img) {
			Intent intent = new Intent(this, TestDescActivity.class);
			startActivity(intent);
		} else if (v == answer_nextpage) {
			// The flag is set before the move, so onPageSelected loads forward even without a
			// drag. On the last page setCurrentItem does not change the page, so nothing is
			// reloaded.
			isRight = true;
			answer_vp.setCurrentItem(answer_vp.getCurrentItem() + 1);
		} else if (v == answer_uppage) {
			isRight = false;
			if (answer_vp.getCurrentItem() > 0) {
				answer_vp.setCurrentItem(answer_vp.getCurrentItem() - 1);
			}
		} else if (v == ok) {
			answerEnd();
		}

	}

	/**
	 * Finds the first topic whose reply is still -1 and shows its page. For example, index 5
	 * selects page 2, is rounded down to 4, and becomes the cursor. setData then loads topics 4
	 * and 5 and leaves the cursor at 6. The answers are sent only when the scan ends with i equal
	 * to the size. The handler and what 0 route the reply to the handler above.
	 */
	private void answerEnd() {
		int i;
		for (i = 0; i < allList.size(); i++) {
			if (allList.get(i).getReply() == -1) {
				Utils.showToast(this, "还有问题没有回答");
				answer_vp.setCurrentItem(i / 2);
				i = (i % 2 == 0) ? i : (i - 1);
				cursor = i;
				List<Topic> list = setData();
				if (list != null) {
					TopicAdapter adapter = new TopicAdapter(this, list, allList);
					((ListView) views
							.get(answer_vp.getCurrentItem() % views.size())
							.findViewById(R.id.answer_lv)).setAdapter(adapter);
				}
				break;
			}
		}
		if (i == allList.size()) {
			AnswerThread.assignmentHttp(handler, 0, allList);
		}
	}

	/**
	 * Maps page positions onto the four views. destroyItem is empty, so a view stays attached
	 * until instantiateItem removes it from its old parent and adds it again.
	 */
	class ViewPageAdapter extends PagerAdapter {

		private List<View> views;
		private int count;

		public ViewPageAdapter(List<View> views) {
			this.views = views;
			count = views.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			final int pos = position % count;
			View view = views.get(pos);
			ViewParent parent = view.getParent();
			if (parent != null) {
				ViewGroup group = (ViewGroup) parent;
				group.removeView(view);
			}
			container.addView(view);

			// The Integer position is the page key. isViewFromObject reduces it modulo count to
			// find its view, so key 6 matches view 2.
			return position;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			int pos = (Integer) object % count;
			return view == views.get(pos);

		}

		@Override
		public int getCount() {
			// Two topics per page, rounded up: 7 topics give 3 + 1 = 4 pages, and 8 give 4. The
			// value is read from allList on every call.
			int i = allList.size() % 2;
			return i == 0 ? allList.size() / 2 : (allList.size() / 2 + 1);
		}

	}
}

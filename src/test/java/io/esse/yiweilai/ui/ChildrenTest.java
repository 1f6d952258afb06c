/*
 * Tests the children screens under Robolectric against the backend: listing children, and adding
 * one through AddChildrenActivity and its name, sex, date and size pickers. It also changes a
 * child's sex on ChangeChDataActivity and hands the result back to the detail page, deletes
 * children through the row's swipe menu, checks the growth ChartViews, and checks the age
 * DataResolve works out from a birthday. Helpers wait for a number of laid-out rows, tap a row of
 * the latest popup and synthesize a left swipe with MotionEvents. Some children are created by
 * posting DataSplice requests directly through createChild.
 */
package io.esse.yiweilai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.esse.yiweilai.BackendTest;
import io.esse.yiweilai.R;
import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.entity.Children;
import io.esse.yiweilai.httpUtils.HttpUtils;
import io.esse.yiweilai.utils.DataResolve;
import io.esse.yiweilai.utils.DataSplice;
import io.esse.yiweilai.view.ChartView;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 47 and 48: list, add, edit and delete children; a child's detail and growth chart. */
public class ChildrenTest extends BackendTest {

	/** Waits for the list to show that many rows (or any, for -1): tests in a class share the server. */
	private static ListView openList(ChildrenActivity screen, final int rows) throws Exception {
		final ListView list = (ListView) screen.findViewById(R.id.children_lv);
		// getChildCount counts laid-out rows only, so a count larger than fits on screen would
		// never match.
		waitFor("the children", () -> list.getChildCount() > 0 && (rows == -1 || list.getChildCount() == rows));
		return list;
	}

	private static String row(ListView list, int position) {
		// The position is that of a laid-out child, not an adapter position.
		return ((TextView) list.getChildAt(position).findViewById(R.id.chilsren_name)).getText().toString();
	}

	/** Taps a popup row: the popup the last click opened. */
	private static void choose(int id) {
		// The latest popup shown by the application is used, so this must follow the click that
		// opened it.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	/** Drags a row to the left as a finger does and returns the menu it slid open. */
	private static ViewGroup swipe(ListView list, int position) {
		View row = list.getChildAt(position);
		// The swipe runs across the middle of the row, and every event uses the same down and
		// event time.
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// The finger goes down 10 pixels from the right edge, moves left in 20-pixel steps and
		// lifts at x = 10. On a 480-pixel list that is down at 470, moves at 450, 430 … 30, and up
		// at 10.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y, 0));
		for (int x = list.getWidth() - 30; x > 10; x -= 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y, 0));
		ViewGroup menu = (ViewGroup) ((ViewGroup) row).getChildAt(1);
		// The row is a ViewGroup whose second child is the menu; a scroll equal to the menu's
		// width means the menu is fully open.
		assertEquals(menu.getWidth(), row.getScrollX());
		return menu;
	}

	private static String createChild(String name, String sex, String birthday) {
		// Only name, sex and birthday are filled in; the raw reply text is returned.
		return HttpUtils.getDataForPost(Constants.HTTPURLV1, DataSplice.childSplice(name, "", sex, "", birthday,
				0, 0, "", "", null));
	}

	@Test
	public void theListShowsTheChildrenAndAChildIsAdded() throws Exception {
		logIn("13800000001", "123456");
		ActivityController<ChildrenActivity> screen = Robolectric.buildActivity(ChildrenActivity.class).setup();
		ListView list = openList(screen.get(), 1);
		assertEquals("王小明", row(list, 0));

		click(screen.get(), R.id.right_img);
		Intent toAdd = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
		// The list is paused and stopped so it can be restarted later, which is when it reloads.
		screen.pause().stop();
		final AddChildrenActivity add = Robolectric.buildActivity(AddChildrenActivity.class, toAdd).setup().get();
		click(add, R.id.btn_tv);
		assertEquals("请填写孩子姓名", ShadowToast.getTextOfLatestToast());
		click(add, R.id.children_add_name);
		IntentForResult toName = shadowOf(add).getNextStartedActivityForResult();
		// The name screen is started for result with request code 8.
		assertEquals(8, toName.requestCode);
		AdddateActivity name = Robolectric.buildActivity(AdddateActivity.class, toName.intent).setup().get();
		assertEquals("填写姓名", text(name, R.id.name_tv));
		type(name, R.id.update_edit, "王小红");
		click(name, R.id.btn_tv);
		// The name screen's result is handed back to the add screen by hand.
		shadowOf(add).receiveResult(toName.intent, Activity.RESULT_OK, shadowOf(name).getResultIntent());
		assertEquals("王小红", text(add, R.id.children_add_name));
		click(add, R.id.children_add_sex);
		choose(R.id.female_layout);
		click(add, R.id.children_add_birthday);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so 2 is March, which shows up as 2020-03-09 below.
		picker.updateDate(2020, 2, 9);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// the pickers start at 1, 1, 1
		click(add, R.id.children_add_height);
		choose(R.id.confirm_hw);
		click(add, R.id.children_add_weight);
		choose(R.id.confirm_hw);
		// Confirming without scrolling takes the starting 1, 1, 1, which reads as 111 cm and 11.1
		// kg.
		assertEquals("111cm", text(add, R.id.children_add_height));
		assertEquals("11.1kg", text(add, R.id.children_add_weight));
		click(add, R.id.btn_tv);
		waitFor("the new child", () -> add.isFinishing());
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		// The add screen finishes with result code 10.
		assertEquals(10, shadowOf(add).getResultCode());

		// back on the list, onStart loads it again
		screen.restart().start().resume();
		list = openList(screen.get(), 2);
		assertEquals("王小明", row(list, 0));
		assertEquals("王小红", row(list, 1));
		Children added = (Children) list.getItemAtPosition(1);
		assertEquals("female", added.getGender());
		assertEquals("2020-03-09", added.getBirthday());
		assertEquals(111.0, added.getHeight(), 0);
		assertEquals(11.1, added.getWeight(), 0);
	}

	@Test
	public void theDetailShowsTheChildAndItsSexIsChanged() throws Exception {
		logIn("13800000001", "123456");
		ChildrenActivity screen = Robolectric.buildActivity(ChildrenActivity.class).setup().get();
		ListView list = openList(screen, -1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent toDetail = shadowOf(screen).getNextStartedActivity();
		ChildrenDetailActivity detail = Robolectric.buildActivity(ChildrenDetailActivity.class, toDetail).setup().get();
		assertEquals("王小明", text(detail, R.id.name));
		assertEquals("明明", text(detail, R.id.chidren_data_nickname));
		assertEquals("2012-05-20", text(detail, R.id.birthday));
		// Age is counted in whole years with Period, so a birthday not yet reached this year
		// counts one year less.
		assertEquals(Period.between(LocalDate.of(2012, 5, 20), LocalDate.now()).getYears() + "岁", text(detail, R.id.age_tv));
		assertEquals("男", text(detail, R.id.sex_tv));

		click(detail, R.id.btn_tv);
		IntentForResult toChange = shadowOf(detail).getNextStartedActivityForResult();
		final ChangeChDataActivity change = Robolectric.buildActivity(ChangeChDataActivity.class, toChange.intent).setup().get();
		waitFor("the child", () -> change.findViewById(R.id.change_children_layout).getVisibility() == View.VISIBLE);
		click(change, R.id.children_name);
		UpdateActivity rename = Robolectric.buildActivity(UpdateActivity.class,
				shadowOf(change).getNextStartedActivityForResult().intent).setup().get();
		assertEquals("王小明", text(rename, R.id.update_edit));
		// update_cl clears the field, and an empty name is refused without closing the screen.
		click(rename, R.id.update_cl);
		click(rename, R.id.btn_tv);
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(rename.isFinishing());

		click(change, R.id.children_sex);
		choose(R.id.female_layout);
		// Picking a sex saves straight away, without a save button.
		waitFor("the saved sex", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(10, shadowOf(change).getResultCode());
		Intent result = shadowOf(change).getResultIntent();
		// The whole child comes back in the newChildren extra, not just the changed field.
		Children changed = (Children) result.getSerializableExtra("newChildren");
		assertEquals("female", changed.getGender());
		// what was not changed is left as it was
		assertEquals(110.0, changed.getHeight(), 0);
		assertEquals("王小明", changed.getName());
		// Handing result code 10 back to the detail page updates its sex text.
		shadowOf(detail).receiveResult(toChange.intent, 10, result);
		assertEquals("女", text(detail, R.id.sex_tv));
	}

	@Test
	public void withoutAChildAPickSendsNothingAndLeavesTheScreenUncovered() throws Exception {
		ChangeChDataActivity add = Robolectric.buildActivity(ChangeChDataActivity.class).setup().get();
		assertEquals("添加孩子", text(add, R.id.name_tv));
		click(add, R.id.children_sex);
		choose(R.id.female_layout);
		assertEquals("女", text(add, R.id.children_sex));
		// With no child passed in, the screen works as an add screen: the pick only fills the
		// field, and the hidden loadPop shows no save was started.
		assertFalse(add.loadPop.isShowing());
	}

	@Test
	public void theSwipeMenuDeletesAChild() throws Exception {
		logIn("13800000002", "654321");
		createChild("张一", "male", "2016-01-01");
		createChild("张二", "female", "2018-01-01");
		ChildrenActivity screen = Robolectric.buildActivity(ChildrenActivity.class).setup().get();
		final ListView list = openList(screen, 2);

		// Row 1 is swiped; its menu holds edit and delete.
		ViewGroup menu = swipe(list, 1);
		assertEquals("修改", ((TextView) menu.getChildAt(0)).getText().toString());
		assertEquals("删除", ((TextView) menu.getChildAt(1)).getText().toString());
		menu.getChildAt(1).performClick();
		// Deleting asks first: the delete row of the confirm popup must be tapped.
		choose(R.id.delete);
		assertEquals("正在删除", ShadowToast.getTextOfLatestToast());
		// The "deleting" toast comes at once; the "deleted" toast is checked only after the list
		// has dropped to one row.
		openList(screen, 1);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals("张一", row(list, 0));

		// the last one gone, the list says so
		swipe(list, 0).getChildAt(1).performClick();
		choose(R.id.delete);
		// Once the last child is gone, the list's empty view is shown.
		waitFor("the empty list", () -> screen.findViewById(R.id.childrenlist_nd).getVisibility() == View.VISIBLE);
		assertEquals("没有孩子哦，快去添加吧！", text(screen, R.id.no_data_tv));
	}

	@Test
	public void theGrowthChartDrawsTheRecords() throws Exception {
		logIn("13800000001", "123456");
		ChildrenActivity screen = Robolectric.buildActivity(ChildrenActivity.class).setup().get();
		ListView list = openList(screen, -1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		ChildrenDetailActivity detail = Robolectric.buildActivity(ChildrenDetailActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		// The excel button swaps the date layout for the chart layout.
		click(detail, R.id.excel);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tu_layout).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.date_layout).getVisibility());
		final LinearLayout charts = (LinearLayout) detail.findViewById(R.id.char_layout);
		// Two charts are expected, height first and then weight.
		waitFor("the growth records", () -> charts.getChildCount() == 2);

		// newest first: 2016-06-01 110 cm 19.5 kg at 4.0 years, 2016-01-03 105 cm 18 kg at 3.6
		ChartView height = (ChartView) charts.getChildAt(0);
		ChartView weight = (ChartView) charts.getChildAt(1);
		assertEquals("身高(cm)", height.Title);
		// Values come back as strings with one decimal and ages as the x labels, newest first.
		assertEquals(Arrays.asList("110.0", "105.0"), Arrays.asList(height.Data));
		assertEquals(Arrays.asList("4.0", "3.6"), Arrays.asList(height.XLabel));
		assertTrue(height.isHei());
		assertEquals("体重(kg)", weight.Title);
		assertEquals(Arrays.asList("19.5", "18.0"), Arrays.asList(weight.Data));
		// The weight chart also carries the height data, read through getHei.
		assertEquals(Arrays.asList(height.Data), Arrays.asList(weight.getHei()));
		assertFalse(weight.isHei());
		assertTrue(text(detail, R.id.height_tv).startsWith("110.0"));
		assertTrue(text(detail, R.id.weight_tv).startsWith("19.5"));

		// the newest height is drawn at 110 on the chart's scale (0, 50, 100 … cm)
		Canvas canvas = new Canvas(Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888));
		height.draw(canvas);
		// The y scale steps 50 cm per YScale pixels above YPoint, so 110 cm sits 2.2 steps up:
		// with YPoint 700 and YScale 100 that is 480, within 1 pixel.
		assertEquals(height.YPoint - height.YScale * 110f / 50, shadowOf(canvas).getDrawnCircle(0).centerY, 1);
	}

	@Test
	public void theAgeCountsWholeYearsUpToTheBirthday() throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// four years back, so one is a leap year: from March on, its day of the year is one off this year's
		for (int years = 1; years <= 4; years++) {
			Calendar birthday = Calendar.getInstance();
			birthday.add(Calendar.YEAR, -years);
			JSONObject child = new JSONObject().put("birthday", format.format(birthday.getTime()));
			// A birthday exactly that many years back gives that many years.
			assertEquals(years + "岁", DataResolve.resolveChildren(child).getAge());
			birthday = Calendar.getInstance();
			birthday.add(Calendar.DAY_OF_MONTH, 1);
			birthday.add(Calendar.YEAR, -years);
			child.put("birthday", format.format(birthday.getTime()));
			// A birthday one day later, not yet reached, gives one year less.
			assertEquals((years - 1) + "岁", DataResolve.resolveChildren(child).getAge());
		}
	}
}

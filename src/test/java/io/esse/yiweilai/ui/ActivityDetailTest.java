/*
 * Drives ActivityDetailActivity and the screens it opens (the sign-up, volunteer and
 * signed-up-children screens) against the stub server's seeded activities, reading what each
 * screen shows by view id. A detail is opened with an ActivityInfo under the intent extra
 * "activity", either resolved from the activity_detail reply or holding only an id. Server-side
 * setup, such as extra children or other families' sign-ups, goes through answer directly rather
 * than through screens. A form is built from the intent the detail started, with the detail paused
 * and stopped behind it. The detail is then brought back with restart().resume(), after which it
 * reloads its counts and rows.
 */
package io.esse.yiweilai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.esse.yiweilai.BackendTest;
import io.esse.yiweilai.R;
import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.entity.ActivityInfo;
import io.esse.yiweilai.entity.Children;
import io.esse.yiweilai.entity.Family;
import io.esse.yiweilai.httpUtils.HttpUtils;
import io.esse.yiweilai.myApplication.MyApplication;
import io.esse.yiweilai.utils.DataResolve;
import io.esse.yiweilai.utils.DataSplice;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Jobs 19 to 22 and 24: an activity's detail, signing children up, volunteering, who signed up, sharing. */
public class ActivityDetailTest extends BackendTest {
	/** Each detail runs its countdown thread until it is destroyed. */
	private final List<ActivityController<ActivityDetailActivity>> details = new ArrayList<>();

	/** The launcher (MainActivity, not in the build) measures the screen before these screens open. */
	@Before
	public void measureTheScreenAndClearTheShares() {
		// Clearing the share board and the last share means each test's share assertions see only
		// its own clicks.
		Constants.init(Robolectric.buildActivity(Activity.class).setup().get());
		ShareAction.board = null;
		ShareAction.lastShared = null;
	}

	@After
	public void closeDetails() {
		for (ActivityController<ActivityDetailActivity> detail : details) {
			// Destroying each detail ends its countdown. Otherwise a live detail would keep
			// posting to the looper of later tests.
			detail.destroy();
		}
	}

	private static String day(int fromToday) {
		// LocalDate.toString gives the ISO year-month-day form the screens show. For example,
		// day(-10) is the date ten days back, and day(0) is today.
		return LocalDate.now().plusDays(fromToday).toString();
	}

	/** Sends a request as the app builds it; the retbody of the success. */
	private static Object answer(JSONObject request) throws Exception {
		JSONObject reply = new JSONObject(HttpUtils.getDataForPost(Constants.HTTPURLV1, request));
		// Any retcode other than 0 fails the test with the whole reply as the message.
		assertEquals(reply.toString(), 0, reply.getInt("retcode"));
		// retbody may be a JSON object or an array, so callers cast it to whichever their request
		// returns.
		return reply.get("retbody");
	}

	/** Logs in as another family: logIn would take the session still open for the new one's. */
	private static void switchTo(String phone, String pass) throws Exception {
		Family.getInstance().setLogin(false);
		logIn(phone, pass);
	}

	/** The logged-in family gets this second child once: the tests in a class share the server. */
	private static void secondChild(String name) throws Exception {
		// The name is looked for in the reply's JSON text as a whole, so a repeated run of the
		// class does not add the child twice.
		if (!answer(DataSplice.getMCAList("family_child_list")).toString().contains(name)) {
			answer(DataSplice.childSplice(name, "", "female", "", "2015-03-09", 0, 0, "", "", null));
		}
	}

	/** Opens the detail as the list does: the row's ActivityInfo (resolved as activity_detail's) under "activity". */
	private ActivityController<ActivityDetailActivity> open(ActivityInfo activity) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityDetailActivity.class);
		ActivityController<ActivityDetailActivity> detail = Robolectric.buildActivity(ActivityDetailActivity.class,
				intent.putExtra("activity", activity)).setup();
		details.add(detail);
		return detail;
	}

	private ActivityController<ActivityDetailActivity> open(String id, String signedUp) throws Exception {
		// The detail gets what the list would pass: the activity_detail reply resolved by
		// DataResolve. The method then blocks until the countdown and the expected count are
		// shown.
		ActivityController<ActivityDetailActivity> detail = open(DataResolve.resolveActivity(
				(JSONObject) answer(DataSplice.getActivityInfoData(id))));
		shown(detail.get(), signedUp);
		return detail;
	}

	/** Waits for the countdown and this sign-up count (logged in, it comes after the family's sign-ups). */
	private static void shown(ActivityDetailActivity detail, String signedUp) throws Exception {
		// Both conditions must hold together, because the count is shown before it is updated for
		// a logged-in family. For example, "已报名：0人" may show first and "已报名：1人" only later.
		waitFor(signedUp, () -> text(detail, R.id.actde_countdown).length() > 0 && text(detail, R.id.sign_num).equals(signedUp));
	}

	/** The text of a button or row that is a layout around a TextView. */
	private static String label(Activity screen, int id) {
		// Works only when the first child of the layout is a TextView; otherwise the cast throws.
		return ((TextView) ((ViewGroup) screen.findViewById(id)).getChildAt(0)).getText().toString();
	}

	/** What each row of a detail section shows under these ids, joined by a space. */
	private static List<String> rows(Activity detail, int section, int... ids) {
		// Each child of the section is treated as one row, and each row yields one string. For
		// example, the name and time ids on a sign-up row give "王小明 报名时间: " followed by the date.
		ViewGroup rows = detail.findViewById(section);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			List<String> row = new ArrayList<String>();
			for (int id : ids) {
				row.add(((TextView) rows.getChildAt(i).findViewById(id)).getText().toString());
			}
			out.add(String.join(" ", row));
		}
		return out;
	}

	/** The text under this id in each row of a list, as its adapter binds them. */
	private static List<String> texts(ListView list, int id) {
		List<String> out = new ArrayList<String>();
		// Rows are bound fresh from the adapter with a null convertView, so rows outside the
		// visible area are read too. A list with no adapter yet yields an empty list.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		}
		return out;
	}

	private static List<Boolean> ticks(ListView children) {
		List<Boolean> out = new ArrayList<Boolean>();
		for (int i = 0; i < children.getAdapter().getCount(); i++) {
			// Every row is bound anew, so the ticks shown come from the adapter's data, not from
			// views already on screen.
			out.add(((CheckBox) children.getAdapter().getView(i, null, children).findViewById(R.id.signup_children)).isChecked());
		}
		return out;
	}

	private static void tick(ListView children, int row) {
		// The clicked view is thrown away afterwards. A later call to ticks sees the change only
		// because the click's listener writes it into the adapter's data.
		children.getAdapter().getView(row, null, children).findViewById(R.id.signup_children).performClick();
	}

	private static View popup() {
		// The most recent popup window shown anywhere in the application. This is the chooser or
		// confirm dialog the last click opened.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Opens the member chooser with the button beside the name and picks a row; the roles it offered. */
	private static List<String> choose(Activity form, int button, int row) throws Exception {
		click(form, button);
		ListView members = popup().findViewById(R.id.filter_time_lv);
		waitFor("the members", () -> members.getAdapter() != null);
		// The roles are read before the pick, because the pick may close the popup.
		List<String> offered = texts(members, R.id.contacts_role);
		// The row index is passed as both position and id.
		members.performItemClick(members.getAdapter().getView(row, null, members), row, row);
		return offered;
	}

	/** The form a detail button started, the detail stopped behind it. */
	private static <T extends Activity> T form(Class<T> type, ActivityController<ActivityDetailActivity> detail) {
		// The intent is taken from the detail before it is paused and stopped, as it would be when
		// the form covers it. If the detail started nothing, this intent is null.
		Intent intent = shadowOf(detail.get()).getNextStartedActivity();
		detail.pause().stop();
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void theDetailShowsTheActivity() throws Exception {
		ActivityDetailActivity paid = open("2", "已报名：0人").get();
		assertEquals("小小科学家：会变色的水", text(paid, R.id.act_detail_name));
		assertEquals(day(5) + " 14:00", text(paid, R.id.actde_start));
		assertEquals(day(5) + " 16:00", text(paid, R.id.actde_end));
		assertEquals("中关村大街27号 小橡树实验室", text(paid, R.id.actdetail_address_tv));
		assertEquals("50元", text(paid, R.id.actde_charge));
		// Duration.toDays truncates, so for a start five days ahead at 14:00 this gives 4 or 5
		// depending on the current time. Only the days part is compared, since the seconds keep
		// ticking.
		long days = Duration.between(LocalDateTime.now(), LocalDateTime.parse(day(5) + "T14:00")).toDays();
		assertTrue(text(paid, R.id.actde_countdown), text(paid, R.id.actde_countdown).startsWith("距开始还有" + days + "天"));
		assertEquals("已志愿：0人", text(paid, R.id.volu_num));
		// With no comments, the comment row's first child reads as the prompt to write one.
		waitFor("no comments", () -> "去评论".equals(label(paid, R.id.comm_layout)));
		// family 1 took part in the lantern workshop: its child, and the two comments newest first
		logIn("13800000001", "123456");
		ActivityDetailActivity ended = open("7", "已报名：1人").get();
		assertEquals("元宵节亲子灯笼制作", text(ended, R.id.act_detail_name));
		assertEquals(day(-10) + " 14:00", text(ended, R.id.actde_start));
		assertEquals("朝阳公园南路8号 億未来亲子中心一层", text(ended, R.id.actdetail_address_tv));
		assertEquals("免费", text(ended, R.id.actde_charge));
		assertEquals("已经结束", text(ended, R.id.actde_countdown));
		assertEquals("已报名", label(ended, R.id.act_detail_sign));
		assertEquals("申请志愿者", label(ended, R.id.act_detail_aolu));
		waitFor("the sign-ups and comments", () -> rows(ended, R.id.activity_sign_layout, R.id.act_comm_name).size() == 1
				&& rows(ended, R.id.activity_comm_layout, R.id.act_comm_name).size() == 2);
		assertEquals(Arrays.asList("王小明 报名时间: " + day(-15)),
				rows(ended, R.id.activity_sign_layout, R.id.act_comm_name, R.id.act_comm_time));
		assertEquals(Arrays.asList("小红家 材料准备得很充分，就是人有点多。", "小明家 孩子做的兔子灯特别可爱，老师很耐心！"),
				rows(ended, R.id.activity_comm_layout, R.id.act_comm_name, R.id.act_comm_content));
		// a history row of an activity that is gone
		ActivityInfo gone = new ActivityInfo();
		gone.setId("99");
		ActivityDetailActivity missing = open(gone).get();
		// An unknown id gets a no-data panel instead of a detail, and its share button is hidden.
		waitFor("the answer", () -> missing.findViewById(R.id.activitydetail_nd).getVisibility() == View.VISIBLE);
		assertEquals("抱歉，该活动不存在哦", text(missing, R.id.no_data_tv));
		assertEquals(View.INVISIBLE, missing.findViewById(R.id.actdetail_share).getVisibility());
	}

	@Test
	public void signUpChildrenAndChangeTheSignUp() throws Exception {
		logIn("13800000001", "123456");
		secondChild("王小红");
		ActivityController<ActivityDetailActivity> screen = open("1", "已报名：0人");
		ActivityDetailActivity detail = screen.get();
		click(detail, R.id.act_detail_sign);
		SignUpActivity form = form(SignUpActivity.class, screen);
		assertEquals("报名", text(form, R.id.name_none));
		ListView children = form.findViewById(R.id.aci_sign_lv);
		waitFor("the children", () -> children.getAdapter() != null);
		// With no contact filled in, the phone check fails first and no request is sent.
		click(form, R.id.confirm_sign);
		assertEquals("请填写正确的手机号", ShadowToast.getTextOfLatestToast());
		// Row 1 of the chooser fills both the name and the phone from that member.
		assertEquals(Arrays.asList("爸爸", "妈妈", "其他"), choose(form, R.id.clean_parents_name, 1));
		assertEquals("李小华", text(form, R.id.parents_name));
		assertEquals("13800000012", text(form, R.id.parents_phone));
		click(form, R.id.choose_children);
		assertEquals(View.VISIBLE, children.getVisibility());
		assertEquals(Arrays.asList("王小明", "王小红"), texts(children, R.id.chilsren_name));
		// Only the first child is ticked when the form opens.
		assertEquals(Arrays.asList(true, false), ticks(children));
		// 王小红 instead of 王小明
		tick(children, 0);
		tick(children, 1);
		click(form, R.id.confirm_sign);
		waitFor("the sign-up", () -> form.isFinishing());
		assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
		// After success, the loading popup must also be closed, not just the form finished.
		assertFalse(form.loadPop.isShowing());
		// Bringing the detail back through restart and resume makes it fetch its counts again.
		screen.restart().resume();
		shown(detail, "已报名：1人");
		assertEquals("已报名", label(detail, R.id.act_detail_sign));
		waitFor("王小红", () -> rows(detail, R.id.activity_sign_layout, R.id.act_comm_name).equals(Arrays.asList("王小红")));
		// change it: only 王小红 comes back ticked (S7), and 王小明 joins her
		click(detail, R.id.act_detail_sign);
		assertEquals("您已经报名，是否要修改报名信息", ((TextView) popup().findViewById(R.id.delete_title)).getText().toString());
		popup().findViewById(R.id.delete).performClick();
		SignUpActivity change = form(SignUpActivity.class, screen);
		assertEquals("报名修改", text(change, R.id.name_none));
		assertEquals("李小华", text(change, R.id.parents_name));
		assertEquals("确认修改", text(change, R.id.confirm_sign));
		ListView again = change.findViewById(R.id.aci_sign_lv);
		waitFor("the children", () -> again.getAdapter() != null);
		click(change, R.id.choose_children);
		// Untick and tick now reflect the saved sign-up, not the defaults.
		assertEquals(Arrays.asList(false, true), ticks(again));
		// Ticking row 0 adds 王小明, so the change carries both children and the count becomes 2.
		tick(again, 0);
		click(change, R.id.confirm_sign);
		waitFor("the change", () -> change.isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		screen.restart().resume();
		shown(detail, "已报名：2人");
		waitFor("both", () -> rows(detail, R.id.activity_sign_layout, R.id.act_comm_name).equals(Arrays.asList("王小明", "王小红")));
	}

	@Test
	public void theButtonsLeadOnlyWhereTheyMay() throws Exception {
		// logged out, both ask for a login
		ActivityController<ActivityDetailActivity> loggedOut = open("12", "已报名：0人");
		// getNextStartedActivity consumes the intent it returns, so the next assertion sees only
		// the second button's start.
		click(loggedOut.get(), R.id.act_detail_sign);
		assertEquals(LoginActivity.class.getName(), shadowOf(loggedOut.get()).getNextStartedActivity().getComponent().getClassName());
		click(loggedOut.get(), R.id.act_detail_aolu);
		assertEquals(LoginActivity.class.getName(), shadowOf(loggedOut.get()).getNextStartedActivity().getComponent().getClassName());
		// once the farm camp has begun, neither does anything
		logIn("13800000001", "123456");
		ActivityDetailActivity begun = open("8", "已报名：0人").get();
		assertEquals("已经开始", text(begun, R.id.actde_countdown));
		click(begun, R.id.act_detail_sign);
		click(begun, R.id.act_detail_aolu);
		// Once the activity has begun, neither button starts a screen nor shows a toast. No toast
		// has been shown at all in this test so far.
		assertNull(shadowOf(begun).getNextStartedActivity());
		assertNull(ShadowToast.getTextOfLatestToast());
		// the shadow play's one child place is family 3's; family 2 takes its one volunteer place
		switchTo("13800000002", "654321");
		// Family 2 volunteers through a direct request, which fills the shadow play's single
		// volunteer place.
		answer(DataSplice.signUpVolSplice("4", "2", "小红妈妈", "13800000002"));
		switchTo("13800000001", "123456");
		ActivityDetailActivity full = open("4", "已报名：1人").get();
		assertEquals("已志愿：1人", text(full, R.id.volu_num));
		click(full, R.id.act_detail_sign);
		assertEquals("报名人数已满，不能在报名了。", ShadowToast.getTextOfLatestToast());
		click(full, R.id.act_detail_aolu);
		assertEquals("志愿者人数已满，不能在申请了。", ShadowToast.getTextOfLatestToast());
		// Neither full click started a screen; each only showed its toast.
		assertNull(shadowOf(full).getNextStartedActivity());
		// and both stay grey as the countdown ticks on
		String countdown = text(full, R.id.actde_countdown);
		// The wait ends only after the countdown text changes, so at least one tick has run before
		// the button backgrounds are checked.
		waitFor("the next tick", () -> !countdown.equals(text(full, R.id.actde_countdown)));
		assertEquals(R.drawable.round_grey_button, background(full, R.id.act_detail_sign));
		assertEquals(R.drawable.round_grey_button, background(full, R.id.act_detail_aolu));
	}

	private static int background(Activity screen, int id) {
		// getCreatedFromResId gives the drawable resource the background was loaded from.
		return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/** As my activities opens it, with only the id: the counts come before the detail. */
	@Test
	public void anActivityOpenedByItsIdIsJudgedByItsOwnSize() throws Exception {
		ActivityInfo byId = new ActivityInfo();
		byId.setId("12");
		// The count of signup_count answers is taken before opening, and the loop spins until one
		// more has come. This loop has no timeout and does not idle the looper, so the reply stays
		// queued until shown idles it.
		int asked = server.answered("activity_get_signup_count");
		ActivityDetailActivity detail = open(byId).get();
		while (server.answered("activity_get_signup_count") == asked) {
			Thread.sleep(20);
		}
		Thread.sleep(200);
		shown(detail, "已报名：0人");
		assertEquals("儿童美术：画出我的家", text(detail, R.id.act_detail_name));
		// Green means the activity was judged by its own places, which are not full, even though
		// the detail opened with only an id.
		assertEquals(R.drawable.round_green_button, background(detail, R.id.act_detail_sign));
		click(detail, R.id.act_detail_sign);
		// No toast was shown. Logged out, the sign button leads to the login screen.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	/** Times are on the 24-hour clock: the massage class starts at 12:30, not 00:30. */
	@Test
	public void aNoonStartIsCountedDownToNoon() throws Exception {
		ActivityDetailActivity detail = open("13", "已报名：0人").get();
		// The countdown reads days, hours, minutes and seconds, and the regex captures each
		// number.
		Matcher shown = Pattern.compile("距开始还有(\\d+)天(\\d+)小时(\\d+)分(\\d+)秒").matcher(text(detail, R.id.actde_countdown));
		assertTrue(shown.matches());
		long seconds = Long.parseLong(shown.group(1)) * 86400 + Long.parseLong(shown.group(2)) * 3600
				+ Long.parseLong(shown.group(3)) * 60 + Long.parseLong(shown.group(4));
		long left = Duration.between(LocalDateTime.now(), LocalDateTime.parse(day(25) + "T12:30")).getSeconds();
		// Ten seconds of slack covers the time taken by the test. Counting to 00:30 instead of
		// 12:30 would be off by 43200 seconds.
		assertTrue(seconds + " against " + left, Math.abs(seconds - left) < 10);
	}

	@Test
	public void aFamilyWithoutChildrenAddsOneAndTooManyChildrenGetTheServersText() throws Exception {
		logIn("13800000002", "654321");
		ActivityController<ActivityDetailActivity> screen = open("12", "已报名：0人");
		click(screen.get(), R.id.act_detail_sign);
		SignUpActivity form = form(SignUpActivity.class, screen);
		// Family 2 has no children, so the form asks for one and starts AddChildrenActivity for a
		// result.
		waitFor("请添加孩子", () -> "请添加孩子".equals(ShadowToast.getTextOfLatestToast()));
		IntentForResult toAdd = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(AddChildrenActivity.class.getName(), toAdd.intent.getComponent().getClassName());
		// the child added there (result 10) is listed and ticked
		answer(DataSplice.childSplice("赵小宝", "", "male", "", "2016-01-01", 0, 0, "", "", null));
		// The child is added on the server first. Result code 10 is then delivered to the form,
		// which makes it reload its children. The first argument names the request being answered.
		shadowOf(form).receiveResult(toAdd.intent, 10, null);
		ListView children = form.findViewById(R.id.aci_sign_lv);
		waitFor("the new child", () -> children.getAdapter() != null);
		assertEquals(Arrays.asList("赵小宝"), texts(children, R.id.chilsren_name));
		assertEquals(Arrays.asList(true), ticks(children));
		// the shadow play has one place, 张小红's: her brother is one too many
		switchTo("13800000003", "333333");
		secondChild("张小刚");
		ActivityController<ActivityDetailActivity> full = open("4", "已报名：1人");
		click(full.get(), R.id.act_detail_sign);
		popup().findViewById(R.id.delete).performClick();
		SignUpActivity change = form(SignUpActivity.class, full);
		ListView theirs = change.findViewById(R.id.aci_sign_lv);
		waitFor("the children", () -> theirs.getAdapter() != null);
		click(change, R.id.choose_children);
		assertEquals(Arrays.asList("张小红", "张小刚"), texts(theirs, R.id.chilsren_name));
		assertEquals(Arrays.asList(true, false), ticks(theirs));
		// Ticking the brother asks for two places where only one is left.
		tick(theirs, 1);
		click(change, R.id.confirm_sign);
		waitFor("the refusal", () -> "报名名额不足，只剩1个名额".equals(ShadowToast.getTextOfLatestToast()));
		// On a refusal the form stays open and shows the server's text.
		assertFalse(change.isFinishing());
	}

	@Test
	public void volunteerAndChangeTheApplication() throws Exception {
		logIn("13800000001", "123456");
		secondChild("王小红");
		ActivityController<ActivityDetailActivity> screen = open("3", "已报名：0人");
		ActivityDetailActivity detail = screen.get();
		assertEquals("已志愿：0人", text(detail, R.id.volu_num));
		click(detail, R.id.act_detail_aolu);
		VolunteerActivity form = form(VolunteerActivity.class, screen);
		assertEquals("志愿者申请", text(form, R.id.name_none));
		ListView children = form.findViewById(R.id.aci_volu_lv);
		waitFor("the children (M6)", () -> children.getAdapter() != null);
		click(form, R.id.apply_vo);
		assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());
		// Row 0 of the chooser is the member whose name and phone fill the form below.
		assertEquals(Arrays.asList("爸爸", "妈妈", "其他"), choose(form, R.id.clean_volun_name, 0));
		assertEquals("王大明", text(form, R.id.volun_name));
		assertEquals("13800000011", text(form, R.id.volun_phone));
		click(form, R.id.volu_choose_children);
		assertEquals(View.VISIBLE, children.getVisibility());
		// The volunteer's child list begins with a "无" row before the family's children.
		assertEquals(Arrays.asList("无", "王小明", "王小红"), texts(children, R.id.chilsren_name));
		click(form, R.id.apply_vo);
		waitFor("the application", () -> form.isFinishing());
		assertEquals("申请成功", ShadowToast.getTextOfLatestToast());
		screen.restart().resume();
		waitFor("the volunteer", () -> text(detail, R.id.volu_num).equals("已志愿：1人"));
		assertEquals("已志愿", label(detail, R.id.act_detail_aolu));
		// change it to 李小华
		click(detail, R.id.act_detail_aolu);
		popup().findViewById(R.id.delete).performClick();
		VolunteerActivity change = form(VolunteerActivity.class, screen);
		assertEquals("修改申请信息", text(change, R.id.name_none));
		assertEquals("王大明", text(change, R.id.volun_name));
		assertEquals("确认修改", text(change, R.id.apply_vo));
		choose(change, R.id.clean_volun_name, 1);
		click(change, R.id.apply_vo);
		waitFor("the change", () -> change.isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// The stored registration for activity 3 and family 1 must now carry the second member's
		// contact.
		JSONObject record = ((JSONArray) answer(DataSplice.activityRegisatationZxingSplice("3", "1"))).getJSONObject(0);
		assertEquals("李小华", record.getString("contact_name_vol"));
		assertEquals("13800000012", record.getString("contact_phone_vol"));
	}

	@Test
	public void seeWhichChildrenSignedUp() throws Exception {
		// nobody has signed up for the choir: the row says so and takes no taps
		ActivityController<ActivityDetailActivity> detail = open("9", "已报名：0人");
		ActivityDetailActivity choir = detail.get();
		waitFor("no sign-ups", () -> "还没有人报名哦".equals(label(choir, R.id.sign_layout)));
		// With no sign-ups, the row cannot be tapped.
		assertFalse(choir.findViewById(R.id.sign_layout).isClickable());
		Children child = new Children();
		logIn("13800000003", "333333");
		// One Children object is reused: its id is set before each request is built and sent, so
		// each sign-up carries its own child.
		child.setId("2");
		answer(DataSplice.signUpSplice("9", "3", "张红", "13800000002", Arrays.asList(child)));
		switchTo("13800000001", "123456");
		child.setId("1");
		answer(DataSplice.signUpSplice("9", "1", "王大明", "13800000011", Arrays.asList(child)));
		// back on the detail, the row leads to them
		detail.pause().stop().restart().resume();
		shown(choir, "已报名：2人");
		waitFor("the children", () -> rows(choir, R.id.activity_sign_layout, R.id.act_comm_name).size() == 2);
		assertEquals("查看全部报名孩子", label(choir, R.id.sign_layout));
		click(choir, R.id.sign_layout);
		SignUpChildActivity list = form(SignUpChildActivity.class, detail);
		assertEquals("已报名孩子", text(list, R.id.name_none));
		ListView rows = list.findViewById(R.id.signup_child_lv);
		waitFor("the children", () -> rows.getAdapter() != null);
		// The rows are compared as sets, because the order of the two sign-ups is not asserted.
		assertEquals(new HashSet<>(Arrays.asList("王小明", "张小红")), new HashSet<>(texts(rows, R.id.act_comm_name)));
		assertEquals(Arrays.asList("报名时间: " + day(0), "报名时间: " + day(0)), texts(rows, R.id.act_comm_time));
	}

	@Test
	public void shareAnActivityAndEarnPoints() throws Exception {
		ActivityDetailActivity detail = open("10", "已报名：0人").get();
		int shares = server.answered("activity_share");
		click(detail, R.id.actdetail_share);
		// The board offers the same platforms as the application's display list.
		assertEquals(Arrays.asList(MyApplication.displaylist), Arrays.asList(ShareAction.board.getDisplayList()));
		ShareAction.board.pick(SHARE_MEDIA.WEIXIN);
		ShareAction shared = ShareAction.lastShared;
		assertEquals(SHARE_MEDIA.WEIXIN, shared.getPlatform());
		assertEquals("深圳湾亲子骑行", shared.getTitle());
		assertEquals("沿深圳湾公园骑行<b>8公里</b>，看海看候鸟。", shared.getText());
		assertEquals(Constants.HTTP2 + "activities/10/", shared.getTargetUrl());
		assertEquals(server.url() + "docs/article-poster.jpg", shared.getMedia().getImageUrl());
		// the share's answer comes while logged out: no points are asked for
		waitFor("the share's answer", () -> true);
		// logged in, Sina gets the name and the link as its text, and the share earns points
		logIn("13800000001", "123456");
		int points = Family.getInstance().getWanbi_points();
		click(detail, R.id.actdetail_share);
		ShareAction.board.pick(SHARE_MEDIA.SINA);
		// For Sina, the activity's name and its link together form the whole text.
		assertEquals("深圳湾亲子骑行" + Constants.HTTP2 + "activities/10/", ShareAction.lastShared.getText());
		waitFor("the points", () -> Family.getInstance().getWanbi_points() == points + 10);
		// Only the logged-in share called activity_share, so the count rose by exactly one across
		// both shares.
		assertEquals(shares + 1, server.answered("activity_share"));
	}

	@Test
	public void theSignUpBodiesCarryTheChildIdsAsStringsAndTheContactAsTyped() throws Exception {
		Children first = new Children();
		first.setId("1");
		Children second = new Children();
		second.setId("3");
		// The name holds quotes and a backslash. It must come back unchanged, which shows the body
		// is built as JSON and not by joining strings.
		JSONObject body = DataSplice.signUpSplice("1", "1", "王\"大明\"\\", "13800000011", Arrays.asList(first, second));
		assertEquals("activity_sign_up", body.getString("action"));
		JSONObject params = body.getJSONObject("params");
		assertEquals("1", params.getString("activity_id"));
		// The child ids are sent as JSON strings, not as numbers.
		assertEquals("[\"1\",\"3\"]", params.getJSONArray("child_ids").toString());
		assertEquals("王\"大明\"\\", params.getString("contact_name"));
		assertEquals("13800000011", params.getString("contact_phone"));
		assertEquals("1", params.getString("family_id"));
		body = DataSplice.signUpVolSplice("3", "1", "李\"小华\"", "13800000012");
		assertEquals("activity_sign_up_volunteer", body.getString("action"));
		params = body.getJSONObject("params");
		assertEquals("李\"小华\"", params.getString("contact_name_vol"));
		assertEquals("13800000012", params.getString("contact_phone_vol"));
		assertEquals("1", params.getString("family_id"));
		// A volunteer body carries no child_ids, only the volunteer's contact and the family.
		assertFalse(params.has("child_ids"));
	}
}

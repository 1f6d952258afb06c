/*
 * Checks the family screens against the backend: the overview of children and relatives, adding a
 * member through AddMemberActivity, editing a parent field by field, and deleting members by long
 * press. Text fields are typed on separate screens started for a result, so each test builds that
 * screen, taps its button and hands its result back to the caller itself. Popups and date pickers
 * are reached as the latest ones Robolectric recorded, so each choose or pickDate must come
 * straight after the click that opened it.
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
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.esse.yiweilai.BackendTest;
import io.esse.yiweilai.R;
import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.entity.Member;
import io.esse.yiweilai.httpUtils.HttpUtils;
import io.esse.yiweilai.utils.DataSplice;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 46: the family overview; add, edit and delete a family member. */
public class FamilyTest extends BackendTest {

	private static FamilyActivity openFamily() throws Exception {
		// The info layout turns visible only once the family has loaded, so callers can read names
		// right away.
		final FamilyActivity family = Robolectric.buildActivity(FamilyActivity.class).setup().get();
		waitFor("the family", () -> family.findViewById(R.id.familyinfo_layout).getVisibility() == View.VISIBLE);
		return family;
	}

	/** Taps a popup row: the popup the last click opened. */
	private static void choose(int id) {
		// Uses the latest popup application-wide, so it must follow the click that opened the
		// wanted popup.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	/** Picks a date in the picker the last click opened. */
	private static void pickDate(int year, int month, int day) {
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so a month argument of 1 ends up as 02 in the stored
		// birthday.
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs anything posted from the date callback before the test goes
		// on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int visibility(Activity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	@Test
	public void theOverviewShowsTheFamilyAndAMemberIsAdded() throws Exception {
		logIn("13800000001", "123456");
		final FamilyActivity family = openFamily();
		// The first child card sits two levels down inside fach_layout.
		View card = ((ViewGroup) ((ViewGroup) family.findViewById(R.id.fach_layout)).getChildAt(0)).getChildAt(0);
		assertEquals("王小明", ((TextView) card.findViewById(R.id.children_name)).getText().toString());
		assertEquals("男", ((TextView) card.findViewById(R.id.family_children_sex)).getText().toString());
		assertEquals("王大明", text(family, R.id.fa_fa_name));
		assertEquals("李小华", text(family, R.id.fa_ma_name));
		assertEquals("妈妈：", text(family, R.id.fa_ma_character));
		// No maternal grandmother yet, so her slot starts INVISIBLE.
		assertEquals(View.INVISIBLE, visibility(family, R.id.waipo_layout));

		click(family, R.id.right_img);
		choose(R.id.addparent);
		// The same intent is used later to hand the add screen's result back to the family screen.
		Intent toAdd = shadowOf(family).getNextStartedActivityForResult().intent;
		final AddMemberActivity add = Robolectric.buildActivity(AddMemberActivity.class, toAdd).setup().get();
		click(add, R.id.btn_tv);
		assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());
		// each text field is typed in AdddateActivity, which checks the phone
		click(add, R.id.member_phone);
		IntentForResult toField = shadowOf(add).getNextStartedActivityForResult();
		// Request code 8 is also the one the parent screen uses for the job field in the next
		// test.
		assertEquals(8, toField.requestCode);
		AdddateActivity field = Robolectric.buildActivity(AdddateActivity.class, toField.intent).setup().get();
		assertEquals("填写手机号", text(field, R.id.name_tv));
		// Seven digits are refused and the field screen stays open; eleven digits are then
		// accepted.
		type(field, R.id.update_edit, "1380000");
		click(field, R.id.btn_tv);
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		assertFalse(field.isFinishing());
		type(field, R.id.update_edit, "13800000021");
		click(field, R.id.btn_tv);
		shadowOf(add).receiveResult(toField.intent, Activity.RESULT_OK, shadowOf(field).getResultIntent());
		click(add, R.id.member_name);
		toField = shadowOf(add).getNextStartedActivityForResult();
		field = Robolectric.buildActivity(AdddateActivity.class, toField.intent).setup().get();
		type(field, R.id.update_edit, "张桂兰");
		click(field, R.id.btn_tv);
		shadowOf(add).receiveResult(toField.intent, Activity.RESULT_OK, shadowOf(field).getResultIntent());
		assertEquals("张桂兰", text(add, R.id.member_name));
		click(add, R.id.member_sex);
		choose(R.id.female_layout);
		click(add, R.id.member_role);
		choose(R.id.waipo_layout);
		assertEquals("外婆", text(add, R.id.member_role));
		click(add, R.id.member_birthday);
		pickDate(1960, 1, 3);
		click(add, R.id.btn_tv);
		waitFor("the new member", () -> add.isFinishing());
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		// The add screen finishes with result code 1, not RESULT_OK, and the family screen is
		// given that same code so it reloads.
		assertEquals(1, shadowOf(add).getResultCode());

		shadowOf(family).receiveResult(toAdd, 1, null);
		waitFor("the members again", () -> visibility(family, R.id.waipo_layout) == View.VISIBLE);
		assertEquals("外婆：张桂兰", text(family, R.id.waipo_name));
		// The member object is kept as the layout's tag, so its stored fields can be checked
		// beyond the label.
		Member added = (Member) family.findViewById(R.id.waipo_layout).getTag();
		assertEquals("female", added.getGender());
		assertEquals("1960-02-03", added.getBirthday());
		assertEquals("13800000021", added.getPhone());
		assertEquals("王大明", text(family, R.id.fa_fa_name));
	}

	@Test
	public void aMemberIsEditedFieldByField() throws Exception {
		logIn("13800000001", "123456");
		FamilyActivity family = openFamily();
		click(family, R.id.mama);
		Intent toParent = shadowOf(family).getNextStartedActivity();
		final ParentsDataActivity parent = Robolectric.buildActivity(ParentsDataActivity.class, toParent).setup().get();
		waitFor("the member", () -> visibility(parent, R.id.parentsdata_layout) == View.VISIBLE);
		assertEquals("李小华", text(parent, R.id.parent_name));
		assertEquals("妈妈", text(parent, R.id.parent_role));
		assertEquals("女", text(parent, R.id.parent_sex));
		assertEquals("xiaohua", text(parent, R.id.parent_wechat));

		click(parent, R.id.parent_name);
		UpdateActivity name = Robolectric.buildActivity(UpdateActivity.class,
				shadowOf(parent).getNextStartedActivityForResult().intent).setup().get();
		assertEquals("修改姓名", text(name, R.id.name_tv));
		// After update_cl the name is empty, so saving is refused and the screen stays open.
		click(name, R.id.update_cl);
		click(name, R.id.btn_tv);
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(name.isFinishing());

		click(parent, R.id.parent_job);
		IntentForResult toJob = shadowOf(parent).getNextStartedActivityForResult();
		assertEquals(8, toJob.requestCode);
		final UpdateActivity job = Robolectric.buildActivity(UpdateActivity.class, toJob.intent).setup().get();
		assertEquals("教师", text(job, R.id.update_edit));
		type(job, R.id.update_edit, "校长");
		click(job, R.id.btn_tv);
		// The job is saved to the backend before the screen finishes with RESULT_OK.
		waitFor("the saved job", () -> job.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(job).getResultCode());
		shadowOf(parent).receiveResult(toJob.intent, Activity.RESULT_OK, shadowOf(job).getResultIntent());
		assertEquals("校长", text(parent, R.id.parent_job));
		// what was not edited is left as it was
		assertEquals("李小华", text(parent, R.id.parent_name));
		assertEquals("xiaohua", text(parent, R.id.parent_wechat));

		click(parent, R.id.parent_brithday);
		// Month 6 is zero-based, so it shows as 07; the birthday is saved straight from the
		// picker, with no separate screen.
		pickDate(1987, 6, 2);
		waitFor("the saved birthday", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1987-07-02", text(parent, R.id.parent_brithday));
		assertEquals("校长", text(parent, R.id.parent_job));
	}

	@Test
	public void aLongPressDeletesAMember() throws Exception {
		logIn("13800000002", "654321");
		// Two grandparents are added directly over HTTP for the logged-in family, who, as the
		// empty-family check shows, has no other members.
		HttpUtils.getDataForPost(Constants.HTTPURLV1, DataSplice.memberSplice("王老汉", "", "male", "", "", "",
				"1950-01-01", "", "", "fgrandpa", "", null));
		HttpUtils.getDataForPost(Constants.HTTPURLV1, DataSplice.memberSplice("赵大娘", "", "female", "", "", "",
				"1952-01-01", "", "", "fgrandma", "", null));
		final FamilyActivity family = openFamily();
		assertEquals("爷爷：王老汉", text(family, R.id.yeye_name));
		assertEquals("奶奶：赵大娘", text(family, R.id.nainai_name));

		// performLongClick returns true only when a long-click listener handled it, so this also
		// checks one is set.
		assertTrue(family.findViewById(R.id.yeye_layout).performLongClick());
		choose(R.id.delete);
		assertEquals("正在删除", ShadowToast.getTextOfLatestToast());
		// After the delete the members reload; the deleted slot turns INVISIBLE while the other
		// stays visible.
		waitFor("the members again", () -> visibility(family, R.id.yeye_layout) == View.INVISIBLE);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, visibility(family, R.id.nainai_layout));

		// the last one gone, the family has nobody
		family.findViewById(R.id.nainai_layout).performLongClick();
		choose(R.id.delete);
		// With no member left, the no-data view replaces the family info.
		waitFor("the empty family", () -> visibility(family, R.id.familyinfo_nd) == View.VISIBLE);
		assertEquals("没有孩子和成员哦，快去添加吧！", text(family, R.id.no_data_tv));
		assertEquals(View.INVISIBLE, visibility(family, R.id.nainai_layout));
	}
}

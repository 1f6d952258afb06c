/*
 * Tests check-in at activities, the my-activities list and the followed-organizations list under
 * Robolectric against the backend. A QR code is drawn with ZXing into an NV21 preview frame and
 * fed to CaptureActivity's camera. The test then follows each started intent: to the registration
 * screen for a signed-up family, to the walk-in screen otherwise, and on to the activity's detail
 * page. Server state is set up directly by posting DataSplice requests through send, and the list
 * screens are then checked, including how a second tap behaves before the first reply is handled.
 * measureTheScreen runs before every test because these screens read what Constants.init sets.
 */
package io.esse.yiweilai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import io.esse.yiweilai.BackendTest;
import io.esse.yiweilai.R;
import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.entity.ActivityInfo;
import io.esse.yiweilai.entity.Children;
import io.esse.yiweilai.entity.Organization;
import io.esse.yiweilai.httpUtils.HttpUtils;
import io.esse.yiweilai.utils.DataSplice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 26, 27 and 30: check in at an activity by its QR code, my activities and cancelling, my
 * followed organizations.
 */
public class CheckInTest extends BackendTest {

	/** The launcher measures the screen before these screens open. */
	@Before
	public void measureTheScreen() {
		// A plain built Activity is passed to init.
		Constants.init(Robolectric.buildActivity(Activity.class).setup().get());
	}

	private static JSONObject send(JSONObject request) throws Exception {
		// The reply is parsed straight into a JSON object, so a reply that is not a JSON object
		// makes the test fail here.
		return new JSONObject(HttpUtils.getDataForPost(Constants.HTTPURLV1, request));
	}

	private static List<Children> children(String... ids) {
		// Only the id is set on each child. With no ids the list is empty, which is used for a
		// volunteer checking in without a child.
		List<Children> list = new ArrayList<Children>();
		for (String id : ids) {
			Children child = new Children();
			child.setId(id);
			list.add(child);
		}
		return list;
	}

	/** Holds a QR code of that text in front of the camera: one NV21 preview frame. */
	private static void show(CaptureActivity capture, String text) throws Exception {
		Camera.Size size = capture.camera.getParameters().getPreviewSize();
		// The code is a square that fits the shorter side: a 640×480 preview gives a 480×480 code
		// in the top-left corner.
		int side = Math.min(size.width, size.height);
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		// NV21 holds a full-size luma plane followed by a half-size interleaved chroma plane:
		// 640×480 gives 307200 + 153600 = 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// 128 is neutral chroma, so the picture is grey-scale; the loop below overwrites every
		// luma byte.
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				// Dark modules become luma 0 and everything else 255, including the strip to the
				// right of the square, where x is at least side.
				frame[y * size.width + x] = (byte) (x < side && y < side && code.get(x, y) ? 0 : 255);
			}
		}
		// The frame reaches whatever preview callback the capture screen registered on its camera,
		// as if the camera had produced it.
		shadowOf(capture.camera).invokePreviewCallback(frame);
	}

	/** The row of the check-in's children list with that name, as the list draws it. */
	private static View child(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built fresh from the adapter, so finding and clicking it does not need
			// the list to be visible or laid out.
			View row = list.getAdapter().getView(i, null, list);
			if (name.equals(((TextView) row.findViewById(R.id.chilsren_name)).getText().toString())) {
				return row;
			}
		}
		// An AssertionError fails the test and names the missing child.
		throw new AssertionError("no child " + name);
	}

	private static void tick(ListView list, String name) {
		child(list, name).findViewById(R.id.signup_children).performClick();
	}

	private static String label(ActivityDetailActivity detail, int button) {
		// The button is a ViewGroup whose first child is its label TextView.
		return ((TextView) ((ViewGroup) detail.findViewById(button)).getChildAt(0)).getText().toString();
	}

	private static Intent toDetail(Intent checkIn) {
		// The detail screen gets the same serialized activity that the scan passed to the check-in
		// screen.
		return new Intent(RuntimeEnvironment.getApplication(), ActivityDetailActivity.class)
				.putExtra("activity", checkIn.getSerializableExtra("activity"));
	}

	@Test
	public void aSignedUpFamilyChecksInByTheActivitysQrCode() throws Exception {
		logIn("13800000003", "333333");
		final CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		// The share link is HTTP2, ACTIVITY_SHARE, the activity id and a closing slash.
		show(capture, Constants.HTTP2 + Constants.ACTIVITY_SHARE + "4/");
		waitFor("the sign record", () -> capture.isFinishing());
		Intent toCheckIn = shadowOf(capture).getNextStartedActivity();
		assertEquals(ActivityRegistrationActivity.class.getName(), toCheckIn.getComponent().getClassName());

		final ActivityRegistrationActivity checkIn = Robolectric.buildActivity(ActivityRegistrationActivity.class, toCheckIn)
				.setup().get();
		final ListView children = (ListView) checkIn.findViewById(R.id.actregistation_children_lv);
		waitFor("the activity and the children", () -> "手工皮影戏体验".equals(text(checkIn, R.id.actregistation_name))
				&& children.getAdapter() != null);
		// the sign-up fills the form
		assertEquals("张红", text(checkIn, R.id.actregistation_sign_name));
		assertEquals("13800000002", text(checkIn, R.id.actregistation_sign_phone));
		assertEquals("否", text(checkIn, R.id.actregistation_sign_volun));
		click(checkIn, R.id.actregistation_choose_children);
		assertEquals(View.VISIBLE, children.getVisibility());
		// The child chosen at sign-up starts ticked.
		assertTrue(((CheckBox) child(children, "张小红").findViewById(R.id.signup_children)).isChecked());
		// "无" is no child to check in
		tick(children, "无");
		click(checkIn, R.id.actregistation_btn);
		// This refusal shows that, after the none row was ticked, the earlier ticked child no
		// longer counts, so that child is ticked again below.
		assertEquals("请选择要参加活动的孩子", ShadowToast.getTextOfLatestToast());
		tick(children, "张小红");
		click(checkIn, R.id.actregistation_btn);
		waitFor("the check-in", () -> checkIn.isFinishing());
		assertEquals("签到成功", ShadowToast.getTextOfLatestToast());

		// the activity's page: signed in, the sign-up can no longer be changed
		ActivityController<ActivityDetailActivity> page = Robolectric.buildActivity(ActivityDetailActivity.class,
				toDetail(toCheckIn)).setup();
		final ActivityDetailActivity detail = page.get();
		// Both the sign label and the countdown text must be in place before the sign button is
		// tapped.
		waitFor("the sign record and the countdown", () -> "已报名".equals(label(detail, R.id.act_detail_sign))
				&& text(detail, R.id.actde_countdown).startsWith("距开始"));
		click(detail, R.id.act_detail_sign);
		assertEquals("您已签到成功，不能再修改信息", ShadowToast.getTextOfLatestToast());
		// ends its countdown thread
		page.pause().stop().destroy();
	}

	@Test
	public void aWalkInChecksInAtAnActivityUnderWay() throws Exception {
		logIn("13800000003", "333333");
		final CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		// an article's share link is no activity
		show(capture, Constants.HTTP2 + "articles/3/");
		waitFor("the refusal", () -> "不是活动二维码".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong code leaves the scanner open, so a second code can be shown to the same screen.
		assertFalse(capture.isFinishing());
		show(capture, Constants.HTTP2 + Constants.ACTIVITY_SHARE + "8/");
		waitFor("the sign record", () -> capture.isFinishing());
		Intent toWalkIn = shadowOf(capture).getNextStartedActivity();
		// The scan of activity 8 opens the walk-in screen, not the registration screen.
		assertEquals(ActivityNoSignUPActivity.class.getName(), toWalkIn.getComponent().getClassName());

		final ActivityNoSignUPActivity walkIn = Robolectric.buildActivity(ActivityNoSignUPActivity.class, toWalkIn)
				.setup().get();
		final ListView children = (ListView) walkIn.findViewById(R.id.actticity_nosign_lv);
		waitFor("the children", () -> children.getAdapter() != null);
		type(walkIn, R.id.actticity_nosign_name, "张红");
		type(walkIn, R.id.actticity_nosign_phone, "13800000002");
		click(walkIn, R.id.actnosign_choose_children);
		// "无" is no child: none is sent, and a check-in needs one
		tick(children, "无");
		click(walkIn, R.id.actticity_nosign_sign);
		// The refusal is waited for here rather than read at once.
		waitFor("the refusal", () -> "请选择要参加活动的孩子".equals(ShadowToast.getTextOfLatestToast()));
		tick(children, "张小红");
		click(walkIn, R.id.actticity_nosign_sign);
		waitFor("the check-in", () -> walkIn.isFinishing());
		assertEquals("签到成功", ShadowToast.getTextOfLatestToast());

		// the activity's page lists the child as signed up
		final ActivityDetailActivity detail = Robolectric.buildActivity(ActivityDetailActivity.class, toDetail(toWalkIn))
				.setup().get();
		final ViewGroup signed = (ViewGroup) detail.findViewById(R.id.activity_sign_layout);
		waitFor("the signed-up children", () -> {
			// Rows are added to the layout as views, so every child is scanned for one whose name
			// matches.
			for (int i = 0; i < signed.getChildCount(); i++) {
				if ("张小红".equals(((TextView) signed.getChildAt(i).findViewById(R.id.act_comm_name)).getText().toString())) {
					return true;
				}
			}
			return false;
		});
		waitFor("the sign record", () -> "已报名".equals(label(detail, R.id.act_detail_sign)));
		// as a parent, not as a volunteer
		assertEquals("申请志愿者", label(detail, R.id.act_detail_aolu));
	}

	/** A row of my activities: name, states, and the cancel buttons it offers. */
	private static String row(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		// The state texts carry their own leading spaces: name, " 已报名" and " /" with " 未志愿" give
		// "name 已报名 / 未志愿". The cancel labels are added only for visible buttons.
		return text(row, R.id.myact_name) + text(row, R.id.myact_state) + " /" + text(row, R.id.myact_state_vol)
				+ (row.findViewById(R.id.cancelsign).getVisibility() == View.VISIBLE ? " 取消报名" : "")
				+ (row.findViewById(R.id.cancelvol).getVisibility() == View.VISIBLE ? " 取消志愿" : "");
	}

	private static String text(View row, int id) {
		// A copy of the helper in AssessmentTest, which is private there.
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void myActivitiesShowTheHistoryAndCancelASignUpAndAVolunteerApplication() throws Exception {
		logIn("13800000001", "123456");
		// signed up for the walk; a volunteer for the picture books, where the child has checked in; a
		// volunteer checked in at the painting class
		send(DataSplice.signUpSplice("3", "1", "王大明", "13800000011", children("1")));
		send(DataSplice.signUpVolSplice("1", "1", "王大明", "13800000011"));
		send(DataSplice.registationSplice("1", "1", "0", "王大明", "13800000011", children("1")));
		send(DataSplice.registationSplice("12", "1", "1", "王大明", "13800000011", children()));
		final MyActivityActivity screen = Robolectric.buildActivity(MyActivityActivity.class).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.myactivity_lv);
		// Three activities are set up above, but four rows are expected; the fourth, the lantern
		// activity, comes from data already on the server.
		waitFor("the history", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		// A cancel button shows only for a role that has not been checked in: the volunteer row
		// that is already checked in offers none.
		assertEquals("奥森公园亲子徒步 已报名 / 未志愿 取消报名", row(list, 0));
		assertEquals("周末亲子绘本共读会 已报名 已签到 / 已志愿 取消志愿", row(list, 1));
		assertEquals("儿童美术：画出我的家 未报名 / 已志愿 已签到", row(list, 2));
		assertEquals("元宵节亲子灯笼制作 已报名 已签到 / 未志愿", row(list, 3));

		// a second tap before the reply: the application is already cancelled
		View books = list.getAdapter().getView(1, null, list);
		// Both taps go to the same built row before any reply. The first cancels, and the second
		// gets the server's already-cancelled reply, so both toasts are expected.
		books.findViewById(R.id.cancelvol).performClick();
		books.findViewById(R.id.cancelvol).performClick();
		waitFor("both replies", () -> ShadowToast.showedToast("取消成功, 正在更新列表。")
				&& ShadowToast.showedToast("您的志愿者申请已经取消了"));
		waitFor("the new list", () -> "周末亲子绘本共读会 已报名 已签到 / 未志愿".equals(row(list, 1)));
		// With its only sign-up cancelled, the walk's row leaves the list, so the book activity
		// moves to position 0.
		list.getAdapter().getView(0, null, list).findViewById(R.id.cancelsign).performClick();
		waitFor("the list without the walk", () -> list.getAdapter().getCount() == 3);
		assertEquals("周末亲子绘本共读会 已报名 已签到 / 未志愿", row(list, 0));

		// No view is needed for the click; position 0 is now the book activity, id "1", as used in
		// the setup above.
		list.performItemClick(null, 0, 0);
		Intent toDetail = shadowOf(screen).getNextStartedActivity();
		assertEquals(ActivityDetailActivity.class.getName(), toDetail.getComponent().getClassName());
		assertEquals("1", ((ActivityInfo) toDetail.getSerializableExtra("activity")).getId());
	}

	/** Cancelling is for a sign-up not signed in, before the activity begins. */
	@Test
	public void aSignUpIsCancelledOnlyBeforeTheBeginAndTheSignIn() throws Exception {
		logIn("13800000002", "654321");
		// The new child's id comes from retbody.id in the reply.
		String child = send(DataSplice.childSplice("张一", "", "male", "", "2016-01-01", 0, 0, "", "", null))
				.getJSONObject("retbody").getString("id");
		// a volunteer walks in at the farm camp under way and brings the child: signed up, the child not signed in
		send(DataSplice.registationSplice("8", "2", "1", "张伟", "13800000002", children(child)));
		// Both cancels fail with retcode 1004: the sign-up because the activity is under way, and
		// the volunteer application because the volunteer has checked in.
		JSONObject reply = send(DataSplice.cancelSignSplice("8"));
		assertEquals(1004, reply.getInt("retcode"));
		assertEquals("活动已经开始，不能取消报名", reply.getString("retbody"));
		reply = send(DataSplice.cancelVolSplice("8"));
		assertEquals(1004, reply.getInt("retcode"));
		assertEquals("您已签到，不能取消志愿者申请", reply.getString("retbody"));
	}

	@Test
	public void myFollowedOrganizationsAreListedAndOneIsUnfollowed() throws Exception {
		logIn("13800000001", "123456");
		// One follow is added, and the list holds two rows, so the other row was already on the
		// server.
		send(DataSplice.organ_follow("1", "1"));
		final MyAttenActivity screen = Robolectric.buildActivity(MyAttenActivity.class).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.myattention_lv);
		waitFor("the organizations", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// the latest followed first
		assertEquals("億未来亲子中心（朝阳馆）", text(list.getAdapter().getView(0, null, list), R.id.organitem_name));
		assertEquals("小橡树科学教育", text(list.getAdapter().getView(1, null, list), R.id.organitem_name));
		// Row 1 opens the organization with id "2" passed as the serialized organ extra.
		list.performItemClick(null, 1, 1);
		assertEquals("2", ((Organization) shadowOf(screen).getNextStartedActivity().getSerializableExtra("organ")).getId());

		// a second tap before the reply: there is nothing left to unfollow, and the row goes once
		View centre = list.getAdapter().getView(0, null, list);
		centre.findViewById(R.id.organ_unsubscribe).performClick();
		centre.findViewById(R.id.organ_unsubscribe).performClick();
		waitFor("both replies", () -> ShadowToast.showedToast("取消成功") && ShadowToast.showedToast("您还没有关注该机构"));
		// Both replies arrive, but only one row is removed.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("小橡树科学教育", text(list.getAdapter().getView(0, null, list), R.id.organitem_name));
	}

	@Test
	public void twoRowsUnfollowedBeforeTheRepliesBothGo() throws Exception {
		logIn("13800000002", "654321");
		send(DataSplice.organ_follow("2", "2"));
		send(DataSplice.organ_follow("3", "2"));
		final MyAttenActivity screen = Robolectric.buildActivity(MyAttenActivity.class).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.myattention_lv);
		waitFor("the organizations", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		View first = list.getAdapter().getView(0, null, list);
		View second = list.getAdapter().getView(1, null, list);
		first.findViewById(R.id.organ_unsubscribe).performClick();
		// the first reply is in before the second tap, but not yet handled
		long end = System.currentTimeMillis() + 10000;
		while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		second.findViewById(R.id.organ_unsubscribe).performClick();
		// The list must end empty, with both rows removed.
		waitFor("both rows gone", () -> list.getAdapter().getCount() == 0);
	}
}

/*
 * Drives the comment, route-map and organization screens against the backend from BackendTest,
 * entering each one as a user does. fromDetail builds an activity detail screen, taps a row and
 * returns the intent it started, and the test then builds that intent into the next screen.
 * Network results arrive asynchronously, so each step polls with waitFor on a visible change
 * before asserting. The stub.location property and Constants.MYADDRESS are process-wide, so they
 * are set before the application's onCreate and cleared after every test. The last two tests call
 * the comment body builder and the duration formatter directly.
 */
package io.esse.yiweilai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.esse.yiweilai.BackendTest;
import io.esse.yiweilai.R;
import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.entity.ActivityInfo;
import io.esse.yiweilai.entity.Addrcode;
import io.esse.yiweilai.entity.Comment;
import io.esse.yiweilai.myApplication.MyApplication;
import io.esse.yiweilai.thread.MyAttenThread;
import io.esse.yiweilai.utils.DataSplice;
import io.esse.yiweilai.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Jobs 23, 25, 28, 29, 31 and 32: comment on an activity, route maps, an organization's page. */
public class CommentMapOrganTest extends BackendTest {
	/** The device 0.05° (5560 m) south of activity 1 (39.9338, 116.4772), in Chaoyang. */
	static final String SOUTH_OF_ACTIVITY_1 = "116.4772,39.8838,北京市,北京市,朝阳区";
	/** The device 0.01° (1112 m) south of organization 2 (39.9836, 116.3163), in Haidian. */
	static final String SOUTH_OF_ORGAN_2 = "116.3163,39.9736,北京市,北京市,海淀区";

	/** The device is south of activity 1 when the app starts, so the app knows its city (for buses). */
	public static class SouthOfActivity1 extends MyApplication {
		@Override
		public void onCreate() {
			// Set before super.onCreate so the application's start-up locating reads this
			// position; the route test later waits for the city code it yields.
			System.setProperty("stub.location", SOUTH_OF_ACTIVITY_1);
			super.onCreate();
		}
	}

	/** The launcher (MainActivity, not in the build) measures the screen before these screens open. */
	@Before
	public void measureTheScreen() {
		// Constants.init takes any activity; a bare Activity is enough to supply the screen
		// measurements the screens below read from Constants.
		Constants.init(Robolectric.buildActivity(Activity.class).setup().get());
	}

	/** Statics outlive the application that Robolectric makes anew for each test. */
	@After
	public void resetLocation() {
		// Without this, a location set by one test or by SouthOfActivity1 would carry over into
		// the next test's application.
		System.clearProperty("stub.location");
		// A fresh Addrcode carries no city code, which routeToAnOrganization asserts when the app
		// starts without a fix.
		Constants.MYADDRESS = new Addrcode();
	}

	/** Opens an activity's detail as a list row does and taps one of its rows: the screen it starts. */
	private static Intent fromDetail(String id, int row) throws Exception {
		// Only the id is set; the detail screen loads the rest, so the wait below is on the name
		// it fills in.
		ActivityInfo listed = new ActivityInfo();
		listed.setId(id);
		final ActivityController<ActivityDetailActivity> detail = Robolectric.buildActivity(ActivityDetailActivity.class,
				new Intent().putExtra("activity", listed)).setup();
		waitFor("the detail", () -> text(detail.get(), R.id.act_detail_name).length() > 0);
		click(detail.get(), row);
		// Read before destroying the detail, since the shadow records the started intent on that
		// activity.
		Intent next = shadowOf(detail.get()).getNextStartedActivity();
		// Tears the detail down so it does not keep running beside the screen the caller builds
		// next.
		detail.pause().stop().destroy();
		return next;
	}

	private static View popup() {
		// Robolectric tracks the latest popup application-wide, so this is whichever popup the
		// most recent click opened.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** A 600x400 picture as the album hands it back: a PNG file. */
	private static File picture() throws Exception {
		// 600x400 is a 3:2 ratio, the same ratio the served photo is checked for after cropping.
		Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private static ListAdapter comments(CommActivity comm) {
		// The list has header views, so its adapter is a HeaderViewListAdapter; unwrapping it
		// counts positions from the first comment, not from the header.
		return ((HeaderViewListAdapter) ((ListView) comm.findViewById(R.id.actcomm_lv)).getAdapter()).getWrappedAdapter();
	}

	@Test
	public void commentWithAPhotoAndARating() throws Exception {
		// Logs in first so the comment can be posted; activity 1 starts with one comment, as the
		// wait below shows.
		logIn("13800000001", "123456");
		Intent intent = fromDetail("1", R.id.comm_layout);
		assertEquals(CommActivity.class.getName(), intent.getComponent().getClassName());
		final CommActivity comm = Robolectric.buildActivity(CommActivity.class, intent).setup().get();
		waitFor("the comments", () -> "1".equals(text(comm, R.id.act_comm_num)));
		// Counts are taken before posting so the checks further down see exactly one upload and
		// one add for this comment, whatever earlier tests sent.
		int uploads = server.answered("attachment_upload");
		int adds = server.answered("activity_comment_add");
		// an empty comment is refused on the screen
		click(comm, R.id.comm_btn);
		assertEquals("请填写评论内容", ShadowToast.getTextOfLatestToast());
		// a photo from the album, cropped
		click(comm, R.id.addimg);
		// Picking the album option starts the album for a result; the test answers it with the
		// PNG's file URI.
		popup().findViewById(R.id.gallery).performClick();
		IntentForResult album = shadowOf(comm).getNextStartedActivityForResult();
		shadowOf(comm).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
		// Receiving the album result makes the comment screen start the cropper for a result in
		// turn.
		IntentForResult crop = shadowOf(comm).getNextStartedActivityForResult();
		assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
		click(cropper, R.id.crop_ok);
		// The cropper's own result code and intent are handed back unchanged, so the thumbnail
		// comes from what the cropper returned.
		shadowOf(comm).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		LinearLayout thumbnails = comm.findViewById(R.id.act_comm_imglayout);
		assertEquals(1, thumbnails.getChildCount());
		((RatingBar) comm.findViewById(R.id.act_comm_ratingbar)).setRating(4);
		type(comm, R.id.act_comm_edit, "孩子很喜欢毛毛虫书签");
		// The counter shows characters left: the typed text is 10 characters, and 140 minus 10
		// gives 130.
		assertEquals("130/140", text(comm, R.id.textnum));
		click(comm, R.id.comm_btn);
		assertEquals("正在发表", ShadowToast.getTextOfLatestToast());
		// Posting uploads the photo, adds the comment and reloads the list; the count moving from
		// 1 to 2 marks the reload.
		waitFor("the new list", () -> "2".equals(text(comm, R.id.act_comm_num)));
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertEquals(uploads + 1, server.answered("attachment_upload"));
		assertEquals(adds + 1, server.answered("activity_comment_add"));
		// the form is cleared and the loading popup closed
		assertFalse(comm.loadPop.isShowing());
		assertEquals(0, thumbnails.getChildCount());
		assertEquals("", text(comm, R.id.act_comm_edit));
		// newest first, with its photo and rank
		ListAdapter list = comments(comm);
		assertEquals(2, list.getCount());
		Comment mine = (Comment) list.getItem(0);
		assertEquals("孩子很喜欢毛毛虫书签", mine.getComment());
		assertEquals(4, mine.getRank());
		assertEquals(1, mine.getPhotos().size());
		String photo = mine.getPhotos().get(0);
		// The stored photo is a URL on the test server's files path, so it can be fetched and
		// decoded below.
		assertTrue(photo, photo.startsWith(server.url() + "files/"));
		Bitmap served;
		try (InputStream in = new URL(photo).openStream()) {
			served = BitmapFactory.decodeStream(in);
		}
		// cropped to 3:2 at 720x480
		assertEquals(720, served.getWidth());
		assertEquals(480, served.getHeight());
		// getView builds the row as the list would, so this checks the adapter binds the family
		// name and text, not just that it holds the Comment.
		View row = list.getView(0, null, null);
		assertEquals("小明家", ((TextView) row.findViewById(R.id.act_comm_name)).getText().toString());
		assertEquals("孩子很喜欢毛毛虫书签", ((TextView) row.findViewById(R.id.act_comm_content)).getText().toString());
		assertEquals("上次的绘本会很好，这次还来！", ((Comment) list.getItem(1)).getComment());
	}

	private static BaiduMap map(Activity screen) {
		return ((MapView) screen.findViewById(R.id.bmapView)).getMap();
	}

	/** The route on the map: start and end markers, then the line between them. */
	private static void assertRoute(Activity screen, double lat, double lng, double toLat, double toLng) {
		// Order matters: the two markers come before the polyline, so index 2 must be the line.
		List<Overlay> overlays = map(screen).getOverlays();
		assertEquals(3, overlays.size());
		assertAt(((Marker) overlays.get(0)).getPosition(), lat, lng);
		assertAt(((Marker) overlays.get(1)).getPosition(), toLat, toLng);
		List<LatLng> line = ((Polyline) overlays.get(2)).getPoints();
		assertAt(line.get(0), lat, lng);
		assertAt(line.get(line.size() - 1), toLat, toLng);
		// A non-null bound shows the map was fitted to the route.
		assertTrue(map(screen).getMapStatus().bound != null);
	}

	private static void assertAt(LatLng point, double lat, double lng) {
		// A tolerance of 1e-9 degrees is far under a metre, so the points must match the given
		// coordinates, not merely lie near them.
		assertEquals(lat, point.latitude, 1e-9);
		assertEquals(lng, point.longitude, 1e-9);
	}

	/** The one step the route list shows and the time under the buttons. */
	private static void assertSteps(Activity screen, String step, String time) {
		ListView steps = screen.findViewById(R.id.line_lv);
		// Exactly one step is expected for these routes.
		assertEquals(1, steps.getAdapter().getCount());
		View row = steps.getAdapter().getView(0, null, steps);
		assertEquals(step, ((TextView) row.findViewById(R.id.line_item_tv)).getText().toString());
		assertEquals(time, text(screen, R.id.line_time));
	}

	/** Taps a way of travel: the loading popup shows until the route is drawn. */
	private static void travel(Activity screen, int button) throws Exception {
		click(screen, button);
		// Read right after the tap, before any route work finishes, so this is the loading popup.
		final PopupWindow loading = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(loading.isShowing());
		// The empty time shows the previous route's time is cleared while the new one loads.
		assertEquals("", text(screen, R.id.line_time));
		waitFor("the route", () -> !loading.isShowing());
	}

	@Test
	@Config(application = SouthOfActivity1.class)
	public void routeToAnActivityOnFootByBusAndByCar() throws Exception {
		// The application locates in the background; the bus route needs this city code, so the
		// test waits for it first.
		waitFor("the located city", () -> Constants.MYADDRESS.getCity_code() != null);
		Intent intent = fromDetail("1", R.id.address_layout);
		assertEquals(ActMapActivity.class.getName(), intent.getComponent().getClassName());
		final ActMapActivity screen = Robolectric.buildActivity(ActMapActivity.class, intent).setup().get();
		assertEquals("活动地图", text(screen, R.id.name_none));
		// the first fix plans a drive at once
		waitFor("the first route", () -> text(screen, R.id.line_time).length() > 0);
		// The start is the device fix and the end is activity 1, 0.05° further north on the same
		// longitude.
		assertRoute(screen, 39.8838, 116.4772, 39.9338, 116.4772);
		assertSteps(screen, "从起点驾车5.6公里到达终点", "约10分钟");
		travel(screen, R.id.left_walk);
		assertRoute(screen, 39.8838, 116.4772, 39.9338, 116.4772);
		// Same 5.6 km as the drive; only the step wording and the time change with the way of
		// travel.
		assertSteps(screen, "从起点步行5.6公里到达终点", "约1小时18分钟");
		travel(screen, R.id.right_bus);
		assertRoute(screen, 39.8838, 116.4772, 39.9338, 116.4772);
		assertSteps(screen, "从起点乘公交5.6公里到达终点", "约16分钟");
		travel(screen, R.id.right_driv);
		assertSteps(screen, "从起点驾车5.6公里到达终点", "约10分钟");
		// an activity without coordinates is refused, and no route is asked for
		ActivityInfo nowhere = new ActivityInfo();
		nowhere.setId("1");
		// An activity with an id but no coordinates, handed straight to the map screen rather than
		// through the detail.
		ActMapActivity blank = Robolectric.buildActivity(ActMapActivity.class,
				new Intent().putExtra("activityInfo", nowhere)).setup().get();
		assertEquals("活动经纬度为空， 定位失败", ShadowToast.getTextOfLatestToast());
		// Reset so the toast checked after the walk tap must come from that tap, not from
		// start-up.
		ShadowToast.reset();
		click(blank, R.id.left_walk);
		waitFor("the main looper", () -> true);
		assertEquals("活动经纬度为空， 定位失败", ShadowToast.getTextOfLatestToast());
		// No loading popup stays open, no overlay is drawn and the route list never gets an
		// adapter, so no route was asked for.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		assertTrue(map(blank).getOverlays().isEmpty());
		assertNull(((ListView) blank.findViewById(R.id.line_lv)).getAdapter());
	}

	/** No fix yet: the start is (0, 0), at sea, where no route is found; with no city no bus is asked for. */
	@Test
	public void beforeTheFirstFixARouteButtonAnswersAndClosesItsPopup() throws Exception {
		// Built without SouthOfActivity1, so neither the application nor this screen has a fix.
		ActMapActivity screen = Robolectric.buildActivity(ActMapActivity.class, fromDetail("1", R.id.address_layout))
				.setup().get();
		travel(screen, R.id.left_walk);
		assertEquals("抱歉，未找到结果", ShadowToast.getTextOfLatestToast());
		click(screen, R.id.right_bus);
		// The bus tap must close its own loading popup even though no city is known.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	/** Opens organization 2 (小橡树科学教育) from the organizer row of its activity 2. */
	private static OrganizationActivity openOrganization() throws Exception {
		Intent intent = fromDetail("2", R.id.act_detail_or);
		assertEquals(OrganizationActivity.class.getName(), intent.getComponent().getClassName());
		final OrganizationActivity organ = Robolectric.buildActivity(OrganizationActivity.class, intent).setup().get();
		final LinearLayout rows = organ.findViewById(R.id.organ_act_layout);
		// The wait covers both the organization's name and its activity rows, since callers check
		// both.
		waitFor("the organization", () -> "小橡树科学教育".equals(text(organ, R.id.organ_name)) && rows.getChildCount() > 0);
		return organ;
	}

	@Test
	public void organizationPageShowsItsDetailAndTopActivities() throws Exception {
		OrganizationActivity organ = openOrganization();
		assertEquals("中关村大街27号", text(organ, R.id.organ_address_tv));
		assertEquals("教育机构", text(organ, R.id.organ_type));
		assertTrue(text(organ, R.id.organ_syn).startsWith("面向3到10岁孩子的科学启蒙机构"));
		// four activities, the newest three shown
		LinearLayout rows = organ.findViewById(R.id.organ_act_layout);
		assertEquals(3, rows.getChildCount());
		String[] names = {"博物馆探秘：恐龙化石", "少儿合唱团公开课", "小小科学家：会变色的水"};
		for (int i = 0; i < 3; i++) {
			assertEquals(names[i], ((TextView) rows.getChildAt(i).findViewById(R.id.organ_actname)).getText().toString());
		}
		// The clickable view inside the second row shares the id organ_act_layout with the
		// container; its tap opens that row's activity.
		rows.getChildAt(1).findViewById(R.id.organ_act_layout).performClick();
		Intent detail = shadowOf(organ).getNextStartedActivity();
		assertEquals(ActivityDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The second row is activity 9, so the intent carries the row's own activity.
		assertEquals("9", ((ActivityInfo) detail.getSerializableExtra("activity")).getId());
	}

	private static boolean followed(OrganizationActivity organ) {
		View like = organ.findViewById(R.id.organdetail_like);
		// Followed means the button is no longer clickable and shows the organ_follow image;
		// neither alone is enough.
		return !like.isClickable()
				&& shadowOf(((ImageView) like).getDrawable()).getCreatedFromResId() == R.drawable.organ_follow;
	}

	@Test
	public void followAndUnfollowAnOrganization() throws Exception {
		// without a login, follow opens the login screen
		OrganizationActivity organ = openOrganization();
		int follows = server.answered("organization_follow");
		click(organ, R.id.organdetail_like);
		// Without a login the tap only opens the login screen and sends no follow request, as the
		// unchanged count shows.
		assertEquals(LoginActivity.class.getName(), shadowOf(organ).getNextStartedActivity().getComponent().getClassName());
		assertEquals(follows, server.answered("organization_follow"));

		// family 2 follows nothing yet
		logIn("13800000002", "654321");
		final OrganizationActivity page = openOrganization();
		assertFalse(followed(page));
		click(page, R.id.organdetail_like);
		// The follow result arrives asynchronously, so the state is polled rather than checked
		// right after the tap.
		waitFor("the follow", () -> followed(page));
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		// coming back, the page shows it followed
		final OrganizationActivity again = openOrganization();
		waitFor("the followed state", () -> followed(again));

		// unfollow as a row of 我的关注 does (that screen is not in the build)
		final List<Message> replies = new ArrayList<Message>();
		// Collects the thread's replies on the main thread, where the test can count them.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Message.obtain copies the message, since the looper recycles the original once
				// handleMessage returns.
				replies.add(Message.obtain(msg));
			}
		};
		// Unfollows organization 2 for the logged-in family; a single reply with what 0 is
		// expected.
		new MyAttenThread().cancelFollowOrganHttp(handler, 0, "2");
		waitFor("the unfollow", () -> replies.size() == 1);
		assertEquals(0, replies.get(0).what);
		// Taken before reopening, so the wait below sees this page's own follower check.
		int asked = server.answered("organization_get_follower");
		final OrganizationActivity after = openOrganization();
		waitFor("the follower check", () -> server.answered("organization_get_follower") > asked);
		// The server counts the request when it answers, which can be before the page has applied
		// the reply; the pause and the looper wait let that reply land before the state is read.
		Thread.sleep(200);
		waitFor("the main looper", () -> true);
		assertFalse(followed(after));
	}

	@Test
	public void allActivitiesOfAnOrganization() throws Exception {
		OrganizationActivity organ = openOrganization();
		click(organ, R.id.organ_allact_layout);
		Intent intent = shadowOf(organ).getNextStartedActivity();
		assertEquals(OrganActivityActivity.class.getName(), intent.getComponent().getClassName());
		final OrganActivityActivity all = Robolectric.buildActivity(OrganActivityActivity.class, intent).setup().get();
		assertEquals("组织全部活动", text(all, R.id.name_none));
		final ListView list = all.findViewById(R.id.organ_act_lv);
		waitFor("the activities", () -> list.getAdapter() != null);
		assertEquals(4, list.getAdapter().getCount());
		String[] names = {"博物馆探秘：恐龙化石", "少儿合唱团公开课", "小小科学家：会变色的水", "农场两日营：认识农作物"};
		for (int i = 0; i < 4; i++) {
			assertEquals(names[i], ((ActivityInfo) list.getAdapter().getItem(i)).getName());
		}
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
		Intent detail = shadowOf(all).getNextStartedActivity();
		assertEquals(ActivityDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("8", ((ActivityInfo) detail.getSerializableExtra("activity")).getId());
	}

	@Test
	public void routeToAnOrganization() throws Exception {
		OrganizationActivity organ = openOrganization();
		click(organ, R.id.organ_map);
		Intent intent = shadowOf(organ).getNextStartedActivity();
		assertEquals(OrganMapActivity.class.getName(), intent.getComponent().getClassName());
		// before the device's first fix there is no start point: a way of travel draws nothing
		OrganMapActivity unlocated = Robolectric.buildActivity(OrganMapActivity.class, intent).setup().get();
		click(unlocated, R.id.left_walk);
		// A single overlay and no route line: with no start point, the walk tap adds nothing.
		assertEquals(1, map(unlocated).getOverlays().size());
		// Set after the application started, so only the map screen built next locates south of
		// organization 2, while Constants.MYADDRESS keeps no city.
		System.setProperty("stub.location", SOUTH_OF_ORGAN_2);
		final OrganMapActivity screen = Robolectric.buildActivity(OrganMapActivity.class, intent).setup().get();
		assertEquals("组织地图", text(screen, R.id.name_none));
		waitFor("the first route", () -> text(screen, R.id.line_time).length() > 0);
		travel(screen, R.id.left_walk);
		// The start is the device 0.01° south and the end is organization 2, 1.1 km apart.
		assertRoute(screen, 39.9736, 116.3163, 39.9836, 116.3163);
		assertSteps(screen, "从起点步行1.1公里到达终点", "约16分钟");
		// the app started without a fix, so it knows no city for a bus route: the loading ends
		assertNull(Constants.MYADDRESS.getCity_code());
		click(screen, R.id.right_bus);
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		assertEquals("抱歉，未找到结果", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anOrganizationWhosePosterFailsStillListsItsActivities() throws Exception {
		// Both caches are cleared so no poster can come from an earlier test, and downloads are
		// denied so every poster load fails.
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
		ImageLoader.getInstance().denyNetworkDownloads(true);
		try {
			Intent intent = fromDetail("1", R.id.act_detail_or);
			OrganizationActivity organ = Robolectric.buildActivity(OrganizationActivity.class, intent).setup().get();
			LinearLayout rows = organ.findViewById(R.id.organ_act_layout);
			// All three rows must still appear even though no poster loads.
			waitFor("the activities", () -> rows.getChildCount() == 3);
		} finally {
			// The ImageLoader is a singleton shared across tests, so downloads are re-enabled even
			// if the wait fails.
			ImageLoader.getInstance().denyNetworkDownloads(false);
		}
	}

	@Test
	public void commentBodyLeavesOutAMissingRatingAndKeepsTheTextWhole() throws Exception {
		// A rank of -1 means no rating; the text has a quote and a newline to check it survives
		// JSON escaping unchanged.
		JSONObject params = DataSplice.activityCommentSplice("7", "说\"好\"\n再来", -1, Arrays.<String>asList(), 0)
				.getJSONObject("params");
		assertEquals("说\"好\"\n再来", params.getString("comment"));
		assertFalse(params.has("rank"));
		assertEquals(0, params.getJSONArray("photos").length());
		assertEquals("app", params.getString("source"));
		// photo_number comes from the last argument, and the photo list keeps its order.
		params = DataSplice.activityCommentSplice("7", "好", -1, Arrays.asList("http://x/files/1.jpg", "http://x/files/2.jpg"), 2)
				.getJSONObject("params");
		assertEquals("http://x/files/2.jpg", params.getJSONArray("photos").getString(1));
		assertEquals(2, params.getInt("photo_number"));
	}

	@Test
	public void routeTimesRoundUpToTheMinute() {
		// Seconds round up to whole minutes: 1 and 60 both give 1 minute, and 61 gives 2.
		assertEquals("1分钟", Utils.DateToStringM(1));
		assertEquals("1分钟", Utils.DateToStringM(60));
		assertEquals("2分钟", Utils.DateToStringM(61));
		assertEquals("59分钟", Utils.DateToStringM(3540));
		// 3540 seconds is exactly 59 minutes; one more second rounds up to 60, which is shown as 1
		// hour 0 minutes.
		assertEquals("1小时0分钟", Utils.DateToStringM(3541));
	}
}

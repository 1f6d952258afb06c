/*
 * Tests MyDataActivity's profile editing, the avatar flow and MyQrCodeActivity against the test
 * backend, logged in through BackendTest. openMyData logs in and waits until
 * Constants.addressDatas holds the region tree, because the region picker and the region label
 * read it. Field edits go through UpdateActivity, started from a tapped row. Region and avatar
 * choices come from popups found as the application's latest PopupWindow. The album and camera
 * results, and then the crop result, are fed back by hand with receiveResult, and the saved avatar
 * is fetched from the server's URL and decoded. The QR test reads the drawn bitmap back with
 * ZXing.
 */
package io.esse.yiweilai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import io.esse.yiweilai.BackendTest;
import io.esse.yiweilai.R;
import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.entity.AddressData;
import io.esse.yiweilai.entity.Family;
import io.esse.yiweilai.httpUtils.HttpUtils;
import io.esse.yiweilai.utils.DataSplice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Jobs 45 and 52: edit my profile (fields, region, avatar) and show my QR code. */
public class ProfileTest extends BackendTest {

	/** Logs in as family 1 and opens MyDataActivity as My does, once the region tree is loaded. */
	private static ActivityController<MyDataActivity> openMyData() throws Exception {
		// The login comes first because the region tree is awaited afterwards; the screen's region
		// label needs both the family and the tree.
		logIn("13800000001", "123456");
		waitFor("the region tree", () -> Constants.addressDatas.size() > 0);
		return Robolectric.buildActivity(MyDataActivity.class).setup();
	}

	/** Taps a field row and opens the UpdateActivity it starts. */
	private static UpdateActivity edit(MyDataActivity data, int row) {
		click(data, row);
		// The started intent carries the field name and value, so the built UpdateActivity edits
		// that field.
		return Robolectric.buildActivity(UpdateActivity.class, shadowOf(data).getNextStartedActivity()).setup().get();
	}

	private static void save(final UpdateActivity update) throws Exception {
		click(update, R.id.btn_tv);
		// Saving is asynchronous; the activity finishes only after the server accepts, and the
		// toast is read after that.
		waitFor("the save", () -> update.isFinishing());
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
	}

	private static View popup() {
		// The picker and chooser popups are PopupWindows, reached as the latest one shown in the
		// application.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static void pick(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are matched by the AddressData name the adapter holds rather than by screen
			// text; position and id are both the row index.
			if (((AddressData) list.getAdapter().getItem(i)).getName().equals(name)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		// An unlisted name fails the test at once instead of leaving the popup on the wrong level.
		throw new AssertionError(name + " is not listed");
	}

	@Test
	public void editMyProfile() throws Exception {
		ActivityController<MyDataActivity> screen = openMyData();
		MyDataActivity data = screen.get();
		Family family = Family.getInstance();
		// The family_update reply count is taken first so that the refused inputs can be shown
		// never to reach the server.
		int saves = server.answered("family_update");
		click(data, R.id.user_nickname);
		Intent intent = shadowOf(data).getNextStartedActivity();
		assertEquals(UpdateActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("family", intent.getStringExtra("family"));
		assertEquals("user_nickname", intent.getStringExtra("field"));
		assertEquals("小明家", intent.getStringExtra("fieldvalue"));
		UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
		assertEquals("修改昵称", text(update, R.id.name_tv));
		assertEquals("小明家", text(update, R.id.update_edit));
		type(update, R.id.update_edit, "明明一家");
		save(update);
		assertEquals("明明一家", family.getNickname());
		// a malformed phone is refused on the screen
		update = edit(data, R.id.user_phone);
		// A seven-digit number is refused before any request is sent, and the editor stays open.
		type(update, R.id.update_edit, "1380000");
		click(update, R.id.btn_tv);
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		assertFalse(update.isFinishing());
		// the email goes with QQ and WeChat, which stay as they were
		update = edit(data, R.id.user_email);
		assertEquals("修改邮箱", text(update, R.id.name_tv));
		// An address with nothing after the @ is refused on the screen; the corrected one is saved
		// in the same editor.
		type(update, R.id.update_edit, "mingming@");
		click(update, R.id.btn_tv);
		assertEquals("请输入正确的邮箱", ShadowToast.getTextOfLatestToast());
		type(update, R.id.update_edit, "mingming@example.cn");
		save(update);
		assertEquals("mingming@example.cn", family.getEmail());
		// The email update resends QQ and WeChat, which must come back unchanged.
		assertEquals("10001", family.getQq());
		assertEquals("xiaoming_home", family.getWechat());
		// only the two good saves reached the server
		assertEquals(saves + 2, server.answered("family_update"));
		// back on the profile, the screen shows the new values
		screen.pause().stop().restart().resume();
		assertEquals("明明一家", text(data, R.id.user_nickname));
		assertEquals("mingming@example.cn", text(data, R.id.user_email));
	}

	@Test
	public void pickMyRegion() throws Exception {
		final MyDataActivity data = openMyData().get();
		assertEquals("北京市-市辖区-朝阳区", text(data, R.id.user_province));
		click(data, R.id.user_province);
		View pop = popup();
		// Each pick fills the next level's list: the province loads the cities, and the city loads
		// the counties.
		pick((ListView) pop.findViewById(R.id.province_lv), "广东省");
		pick((ListView) pop.findViewById(R.id.city_lv), "深圳市");
		pick((ListView) pop.findViewById(R.id.county_lv), "南山区");
		pop.findViewById(R.id.confirm_addressc).performClick();
		waitFor("the save", () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		// Confirming saves the county code and name to the family. The label then shows all three
		// levels, and the popup is dismissed.
		assertEquals("440305", Family.getInstance().getAddrcode().getCounty_code());
		assertEquals("南山区", Family.getInstance().getAddrcode().getCounty_name());
		assertEquals("广东省-深圳市-南山区", text(data, R.id.user_province));
		assertFalse(data.loadPop.isShowing());
	}

	@Test
	public void theProfileOpensBeforeTheRegionTreeIsRead() throws Exception {
		logIn("13800000003", "333333");
		waitFor("the region tree", () -> Constants.addressDatas.size() > 0);
		// as just after the start, while the application still reads the tree
		Constants.addressDatas.clear();
		MyDataActivity data = Robolectric.buildActivity(MyDataActivity.class).setup().get();
		assertEquals("北京市-市辖区-东城区", text(data, R.id.user_province));
	}

	@Test
	public void aRegionPickedAndCancelledIsNotTheFamilys() throws Exception {
		// a family registered without a located county has no region yet
		String phone = "13900000046";
		// Registration needs a code request, a verification with the code the test server sent,
		// and then the registration with an empty third argument.
		HttpUtils.getDataForPost(Constants.HTTPURLV1 + Constants.SENDCODE, DataSplice.getCode(phone));
		HttpUtils.getDataForPost(Constants.HTTPURLV1 + Constants.SENDCODE,
				DataSplice.veriCode(phone, server.smsCode(phone)));
		HttpUtils.getDataForPost(Constants.HTTPURLV1, DataSplice.registerSplice(phone, "abc123", ""));
		logIn(phone, "abc123");
		waitFor("the region tree", () -> Constants.addressDatas.size() > 0);
		ActivityController<MyDataActivity> screen = Robolectric.buildActivity(MyDataActivity.class).setup();
		MyDataActivity data = screen.get();
		assertEquals("北京市-市辖区-东城区", text(data, R.id.user_province));
		click(data, R.id.user_province);
		pick((ListView) popup().findViewById(R.id.province_lv), "广东省");
		// Cancelling after picking only a province must leave the family's region, and the label
		// after a resume, unchanged.
		popup().findViewById(R.id.cancel_addressc).performClick();
		screen.pause().stop().restart().resume();
		assertEquals("北京市-市辖区-东城区", text(data, R.id.user_province));
	}

	/** A 400x200 picture as the album hands it back: a PNG file. */
	private static File picture() throws Exception {
		// A 400x200 bitmap filled red and saved as a PNG, so the cropped, served avatar can be
		// checked for size and colour.
		Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	@Test
	public void changeMyAvatarFromTheAlbum() throws Exception {
		final MyDataActivity data = openMyData().get();
		click(data, R.id.change_user_ava);
		popup().findViewById(R.id.gallery).performClick();
		IntentForResult album = shadowOf(data).getNextStartedActivityForResult();
		// Request code 4 is the album; its result carries the picture's file Uri as the data.
		assertEquals(4, album.requestCode);
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());
		// The picked picture leads straight on to the crop screen, which cropAndSave takes from
		// the next started activity.
		shadowOf(data).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
		byte[] bytes = cropAndSave(data);
		// the server serves the cropped square as a JPEG (legacy graphics keep no pixels, only sizes)
		assertEquals(0xFF, bytes[0] & 0xFF);
		assertEquals(0xD8, bytes[1] & 0xFF);
		Bitmap served = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		assertEquals(300, served.getWidth());
		assertEquals(300, served.getHeight());
	}

	/** Crops the picture the profile was handed, as the user confirms it; the avatar the server then serves. */
	private static byte[] cropAndSave(MyDataActivity data) throws Exception {
		IntentForResult crop = shadowOf(data).getNextStartedActivityForResult();
		// Request code 7 is the crop; confirming it finishes CropImageActivity, whose result is
		// passed back to start the upload.
		assertEquals(7, crop.requestCode);
		assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
		click(cropper, R.id.crop_ok);
		assertTrue(cropper.isFinishing());
		shadowOf(data).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		assertEquals("正在保存头像", ShadowToast.getTextOfLatestToast());
		waitFor("the save", () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		String avatar = Family.getInstance().getAvatar();
		// The saved avatar must be a file URL on the test server, and it is read back over HTTP.
		assertTrue(avatar, avatar.startsWith(server.url() + "files/"));
		try (InputStream in = new URL(avatar).openStream()) {
			return in.readAllBytes();
		}
	}

	/** As on a device: the camera writes its photo where the app asked, and the drawn pixels are real. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void changeMyAvatarWithTheCamera() throws Exception {
		final MyDataActivity data = openMyData().get();
		click(data, R.id.change_user_ava);
		popup().findViewById(R.id.camera).performClick();
		IntentForResult camera = shadowOf(data).getNextStartedActivityForResult();
		// Request code 2 is the camera; the photo goes to the EXTRA_OUTPUT Uri the app chose, so
		// the result intent is null.
		assertEquals(2, camera.requestCode);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.copy(picture().toPath(), Paths.get(photo.getPath()));
		shadowOf(data).receiveResult(camera.intent, Activity.RESULT_OK, null);
		byte[] bytes = cropAndSave(data);
		Bitmap served = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		assertEquals(300, served.getWidth());
		// The centre pixel must still be red within a small tolerance, which allows for JPEG
		// rounding.
		int pixel = served.getPixel(150, 150);
		assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 240 && Color.green(pixel) < 16 && Color.blue(pixel) < 16);
	}

	@Test
	public void myQrCodeHoldsTheFamilyId() throws Exception {
		logIn("13800000002", "654321");
		MyQrCodeActivity qr = Robolectric.buildActivity(MyQrCodeActivity.class).setup().get();
		assertEquals("我的二维码", text(qr, R.id.name_none));
		// The code is drawn at once: the loading view is gone and the image is visible.
		assertEquals(View.GONE, qr.findViewById(R.id.qrcode_load).getVisibility());
		ImageView image = qr.findViewById(R.id.myqrcode_img);
		assertEquals(View.VISIBLE, image.getVisibility());
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		// The bitmap's ARGB pixels become a luminance source. The hybrid binarizer turns that into
		// black and white, and the reader decodes the QR text from it.
		BinaryBitmap code = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
		assertEquals("family_id:2", new QRCodeReader().decode(code).getText());
	}
}

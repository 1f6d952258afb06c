/*
 * Collects a new family member's details on one form and submits them through MemberThread,
 * optionally after uploading an avatar through UploadThread. Text fields open AdddateActivity for
 * editing, and their values are written back in onActivityResult. Sex, role and avatar source are
 * picked from three popups that share one click handler and one dismiss handler. Saving runs
 * saveImg, which validates the form and then either uploads the encoded avatar and continues in
 * the handler's upload branch, or calls saveData directly. The handler's save branch reports
 * success, sets result 1 and closes the screen.
 */
package io.esse.yiweilai.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import io.esse.yiweilai.R;
import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.thread.MemberThread;
import io.esse.yiweilai.thread.UploadThread;
import io.esse.yiweilai.utils.BitmapUtils;
import io.esse.yiweilai.utils.PictureUtil;
import io.esse.yiweilai.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class AddMemberActivity extends BaseActivity implements
		View.OnClickListener, PopupWindow.OnDismissListener {

	private ImageView back_tv;
	private TextView name_tv, btn_tv;
	private ImageView member_ava;
	private TextView member_name, member_nickname, member_phone, member_qq,
			member_wechat, member_email, member_job, member_desc;
	private TextView member_sex, member_role, member_birthday;
	// 修改头像
	private PopupWindow avaPop;
	private View avaView;
	private TextView camera, gallery;

	// 选择性别
	private PopupWindow sexPop;
	private View sexView;
	private LinearLayout male_layout, female_layout;

	// 选择角色
	private PopupWindow rolePop;
	private View roleView;
	private LinearLayout mama_layout, baba_layout, yeye_layout, nainai_layout,
			waigong_layout, waipo_layout;

	/**
	 * Role radio rows in selection order; setRole indexes into this list, so its order must match
	 * the indexes onClick passes, 0 for mama_layout through 5 for waipo_layout.
	 */
	private List<LinearLayout> layoutList = new ArrayList<LinearLayout>();

	private MemberThread memberThread;
	private UploadThread uploadThread;

	/**
	 * Cropped avatar as loaded, kept uncompressed for base64 encoding at save time; only a smaller
	 * rounded copy goes to member_ava.
	 */
	private Bitmap srcBitmap;
	/**
	 * Base64 text of srcBitmap, rebuilt on each save while a bitmap exists; a non-blank value
	 * makes saveImg upload before saving.
	 */
	private String base64Bit;
	/**
	 * Server role key set from the role popup; saveImg refuses to save while it is blank, and
	 * saveData sends it as the role.
	 */
	String role;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addmemberdata);
		initView();

		// Gives this screen a fresh camera output file under IMAGE_FILE_LOCATION, named with a
		// random UUID. It is set before initImageUri runs so that the URI built there points at
		// the new path.
		PictureUtil.IMAGE_LOCATION = PictureUtil.IMAGE_FILE_LOCATION
				+ "/" + UUID.randomUUID() + ".jpg";
		PictureUtil.initImageUri();
	}

	/**
	 * Binds views and builds the three popups once. Each editable text field is appended to
	 * memberFieldView in the same order as memberField, which onActivityResult relies on to map a
	 * returned field name to its view.
	 */
	private void initView() {
		memberThread = new MemberThread();
		uploadThread = new UploadThread();

		back_tv = (ImageView) this.findViewById(R.id.back_tv);
		name_tv = (TextView) this.findViewById(R.id.name_tv);
		name_tv.setText("添加成员");
		btn_tv = (TextView) this.findViewById(R.id.btn_tv);
		btn_tv.setText("保存");

		member_ava = (ImageView) this.findViewById(R.id.member_ava);
		member_name = (TextView) this.findViewById(R.id.member_name);
		memberFieldView.add(member_name);
		member_nickname = (TextView) this.findViewById(R.id.member_nickname);
		memberFieldView.add(member_nickname);
		member_phone = (TextView) this.findViewById(R.id.member_phone);
		memberFieldView.add(member_phone);
		member_qq = (TextView) this.findViewById(R.id.member_qq);
		memberFieldView.add(member_qq);
		member_wechat = (TextView) this.findViewById(R.id.member_wechat);
		memberFieldView.add(member_wechat);
		member_email = (TextView) this.findViewById(R.id.member_email);
		memberFieldView.add(member_email);
		member_job = (TextView) this.findViewById(R.id.member_job);
		memberFieldView.add(member_job);
		member_desc = (TextView) this.findViewById(R.id.member_desc);
		memberFieldView.add(member_desc);
		member_sex = (TextView) this.findViewById(R.id.member_sex);
		member_role = (TextView) this.findViewById(R.id.member_role);
		member_birthday = (TextView) this.findViewById(R.id.member_birthday);

		avaView = this.getLayoutInflater().inflate(R.layout.addphotopop, null);
		camera = (TextView) avaView.findViewById(R.id.camera);
		gallery = (TextView) avaView.findViewById(R.id.gallery);
		// Popup width is four fifths of the screen: with a displayWidth of 1080, 1080 - 216 = 864
		// pixels.
		avaPop = Utils.getPopupWindow5(avaView, this,
				Constants.displayWidth - Constants.displayWidth / 5,
				LayoutParams.WRAP_CONTENT);

		sexView = this.getLayoutInflater().inflate(R.layout.sexpop, null);
		male_layout = (LinearLayout) sexView.findViewById(R.id.male_layout);
		female_layout = (LinearLayout) sexView
				.findViewById(R.id.female_layout);
		// Unlike the other two popups, the sex popup has a fixed height of a quarter of the screen
		// height.
		sexPop = Utils.getPopupWindow5(sexView, this,
				Constants.displayWidth - Constants.displayWidth / 5,
				Constants.displayHeight / 4);

		roleView = this.getLayoutInflater().inflate(R.layout.rolepop, null);

		mama_layout = (LinearLayout) roleView.findViewById(R.id.mama_layout);
		layoutList.add(mama_layout);
		baba_layout = (LinearLayout) roleView.findViewById(R.id.baba_layout);
		layoutList.add(baba_layout);
		yeye_layout = (LinearLayout) roleView.findViewById(R.id.yeye_layout);
		layoutList.add(yeye_layout);
		nainai_layout = (LinearLayout) roleView
				.findViewById(R.id.nainai_layout);
		layoutList.add(nainai_layout);
		waigong_layout = (LinearLayout) roleView
				.findViewById(R.id.waigong_layout);
		layoutList.add(waigong_layout);
		waipo_layout = (LinearLayout) roleView.findViewById(R.id.waipo_layout);
		layoutList.add(waipo_layout);

		rolePop = Utils.getPopupWindow5(roleView, this,
				Constants.displayWidth - Constants.displayWidth / 5,
				LayoutParams.WRAP_CONTENT);

		click();
	}

	/**
	 * Routes every clickable view to onClick, including the RadioButton at child 0 of each popup
	 * row, so tapping a row or its button has the same effect.
	 */
	private void click() {
		back_tv.setOnClickListener(this);
		btn_tv.setOnClickListener(this);
		member_ava.setOnClickListener(this);
		camera.setOnClickListener(this);
		gallery.setOnClickListener(this);
		member_sex.setOnClickListener(this);
		member_birthday.setOnClickListener(this);
		member_role.setOnClickListener(this);
		male_layout.setOnClickListener(this);
		female_layout.setOnClickListener(this);
		male_layout.getChildAt(0).setOnClickListener(this);
		female_layout.getChildAt(0).setOnClickListener(this);

		mama_layout.setOnClickListener(this);
		mama_layout.getChildAt(0).setOnClickListener(this);
		baba_layout.setOnClickListener(this);
		baba_layout.getChildAt(0).setOnClickListener(this);
		yeye_layout.setOnClickListener(this);
		yeye_layout.getChildAt(0).setOnClickListener(this);
		nainai_layout.setOnClickListener(this);
		nainai_layout.getChildAt(0).setOnClickListener(this);
		waigong_layout.setOnClickListener(this);
		waigong_layout.getChildAt(0).setOnClickListener(this);
		waipo_layout.setOnClickListener(this);
		waipo_layout.getChildAt(0).setOnClickListener(this);

		member_name.setOnClickListener(this);
		member_phone.setOnClickListener(this);
		member_wechat.setOnClickListener(this);
		member_qq.setOnClickListener(this);
		member_nickname.setOnClickListener(this);
		member_email.setOnClickListener(this);
		member_job.setOnClickListener(this);
		member_desc.setOnClickListener(this);
		
		// Each popup closing, whether by dis() or otherwise, lands in onDismiss to restore the
		// window alpha.
		avaPop.setOnDismissListener(this);
		sexPop.setOnDismissListener(this);
		rolePop.setOnDismissListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == back_tv) {
			finish();
		} else if (v == btn_tv) {
			saveImg();
		} else if (v == member_ava) {
			Utils.showPop(avaPop, this, R.layout.addmemberdata);
		} else if (v == camera) {
			PictureUtil.getImageFromCamera(this);
			// Once the picker has been launched, all popups are closed.
			dis();
		} else if (v == gallery) {
			PictureUtil.getImageFromAlbum(this);
			dis();
		} else if (v == member_birthday) {
			Calendar c = Calendar.getInstance();
			String date = member_birthday.getText().toString();
			// A stored birthday is read as yyyy-MM-dd by fixed positions: "2015-03-07" gives year
			// 2015, month 3 - 1 = 2 because Calendar months start at 0, and day 7. Any other text
			// opens the dialog on today's date.
			if (Utils.isNotBlank(date) && date.length() == 10) {
				Utils.onCreateDialog(this,
						Integer.parseInt(date.substring(0, 4)),
						Integer.parseInt(date.substring(5, 7)) - 1,
						Integer.parseInt(date.substring(8, 10)), member_birthday)
						.show();
			} else {
				Utils.onCreateDialog(this, c.get(Calendar.YEAR),
						c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
						member_birthday).show();
			}
		} else if (v == male_layout) {
			((RadioButton) female_layout.getChildAt(0)).setChecked(false);
			((RadioButton) male_layout.getChildAt(0)).setChecked(true);
			member_sex.setText("男");
			dis();
		} else if (v == female_layout) {
			((RadioButton) female_layout.getChildAt(0)).setChecked(true);
			((RadioButton) male_layout.getChildAt(0)).setChecked(false);
			member_sex.setText("女");
			dis();
		} else if (v == male_layout.getChildAt(0)) {
			((RadioButton) female_layout.getChildAt(0)).setChecked(false);
			((RadioButton) male_layout.getChildAt(0)).setChecked(true);
			member_sex.setText("男");
			dis();
		} else if (v == female_layout.getChildAt(0)) {
			((RadioButton) female_layout.getChildAt(0)).setChecked(true);
			((RadioButton) male_layout.getChildAt(0)).setChecked(false);
			member_sex.setText("女");
			dis();
		} else if (v == member_role) {
			Utils.showPop(rolePop, this, R.layout.addmemberdata);
		}  else if (v == member_sex) {
			Utils.showPop(sexPop, this, R.layout.addmemberdata);
		}  
		else if (v == mama_layout) {
			// Each role row updates three things together: the radio at that row's index in
			// layoutList, the role key sent to the server, and the label shown in member_role.
			setRole(0);
			role = "father";
			member_role.setText("爸爸");
		} else if (v == mama_layout.getChildAt(0)) {
			setRole(0);
			role = "father";
			member_role.setText("爸爸");
		} else if (v == baba_layout) {
			setRole(1);
			role = "mother";
			member_role.setText("妈妈");
		} else if (v == baba_layout.getChildAt(0)) {
			setRole(1);
			role = "mother";
			member_role.setText("妈妈");
		} else if (v == yeye_layout) {
			setRole(2);
			role = "fgrandpa";
			member_role.setText("爷爷");
		} else if (v == yeye_layout.getChildAt(0)) {
			setRole(2);
			role = "fgrandpa";
			member_role.setText("爷爷");
		} else if (v == nainai_layout) {
			setRole(3);
			role = "fgrandma";
			member_role.setText("奶奶");
		} else if (v == nainai_layout.getChildAt(0)) {
			setRole(3);
			role = "fgrandma";
			member_role.setText("奶奶");
		} else if (v == waigong_layout) {
			setRole(4);
			role = "mgrandpa";
			member_role.setText("外公");
		} else if (v == waigong_layout.getChildAt(0)) {
			setRole(4);
			role = "mgrandpa";
			member_role.setText("外公");
		} else if (v == waipo_layout) {
			setRole(5);
			role = "mgrandma";
			member_role.setText("外婆");
		} else if (v == waipo_layout.getChildAt(0)) {
			setRole(5);
			role = "mgrandma";
			member_role.setText("外婆");
		} else if (v == member_name) {
			// Field edits go through AdddateActivity; the key passed here must appear in
			// memberField for the returned value to be written back.
			stratAct("member_name", member_name.getText().toString());
		} else if (v == member_phone) {
			stratAct("member_phone", member_phone.getText().toString());
		} else if (v == member_wechat) {
			stratAct("member_wechat", member_wechat.getText().toString());
		} else if (v == member_qq) {
			stratAct("member_qq", member_qq.getText().toString());
		} else if (v == member_nickname) {
			stratAct("member_nickname", member_nickname.getText().toString());
		} else if (v == member_email) {
			stratAct("member_email", member_email.getText().toString());
		} else if (v == member_job) {
			stratAct("member_job", member_job.getText().toString());
		} else if (v == member_desc) {
			stratAct("member_desc", member_desc.getText().toString());
		}

	}

	/**
	 * Starts AdddateActivity with request code 8. The "member" extra puts it in member mode, and
	 * it sends "field" back along with the edited "fieldvalue".
	 */
	private void stratAct(String field, String fieldvalue) {
		Intent intent = new Intent(mContext, AdddateActivity.class);
		intent.putExtra("member", "member");
		intent.putExtra("field", field);
		intent.putExtra("fieldvalue", fieldvalue);
		startActivityForResult(intent, 8);
	}

	/**
	 * Checks only the radio at roleIndex, clears the rest, then closes the popups; an index past
	 * the end of the list changes nothing and leaves the popup open.
	 */
	private void setRole(int roleIndex) {
		if (roleIndex < layoutList.size()) {
			for (int j = 0; j < layoutList.size(); j++) {
				if (roleIndex == j) {
					((RadioButton) layoutList.get(j).getChildAt(0))
							.setChecked(true);
				} else {
					((RadioButton) layoutList.get(j).getChildAt(0))
							.setChecked(false);
				}

			}
			dis();
		}
	}

	/**
	 * Closes all three popups regardless of which one is showing.
	 */
	private void dis() {
		Utils.disPop(avaPop);
		Utils.disPop(sexPop);
		Utils.disPop(rolePop);
	}

	/**
	 * Receives the results of both requests; the loading popup is dismissed first in every case.
	 */
	Handler handler = new BaseHandler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Utils.disPop(loadPop);
			// Message 0 carries the save response; only a retcode of 0 counts as success, and any
			// other value leaves the form open.
			if (msg.what == 0) {
				if (msg.obj != null) {
					JSONObject json = (JSONObject) msg.obj;
					if (json.optInt("retcode") == 0) {
						Utils.showToast(AddMemberActivity.this, "添加成功");
						setResult(1);
						finish();
					}
				}

			} else if (msg.what == 1) {
				if (msg.obj != null) {
					JSONObject json = (JSONObject) msg.obj;
					String Url = json.optString("retbody");
					saveData(Url);
				}
			}
		};
	};

	/**
	 * Validates in a fixed order and stops at the first failure with a toast. Name, sex and
	 * birthday are required, phone and email are checked only when filled in, and a role must have
	 * been chosen.
	 */
	private void saveImg() {
		String name = member_name.getText().toString();
		String phone = member_phone.getText().toString();
		String email = member_email.getText().toString();
		String sex = member_sex.getText().toString();
		String birthday = member_birthday.getText().toString();

		if (Utils.isBlank(name)) {
			Utils.showToast(this, "请填写姓名");
			Utils.disPop(loadPop);
		} else if (Utils.isBlank(sex)) {
			Utils.showToast(this, "请填写性别");
			Utils.disPop(loadPop);
		} else if (Utils.isBlank(birthday)) {
			Utils.showToast(this, "请填写出生日期");
			Utils.disPop(loadPop);
		} else if (Utils.isNotBlank(phone) && !Utils.isMobile(phone)) {
			Utils.showToast(this, "请填写正确的手机号码");
			Utils.disPop(loadPop);
		} else if (Utils.isNotBlank(email) && !Utils.isEmail(email)) {
			Utils.showToast(this, "请填写正确的邮箱账号");
			Utils.disPop(loadPop);
		} else if (Utils.isBlank(role)) {
			Utils.showToast(this, "请选择角色");
			Utils.disPop(loadPop);
		} else {
			// The loading popup is anchored to a freshly inflated layout view and centred on
			// screen.
			loadPop.showAtLocation(this.getLayoutInflater().inflate(
					R.layout.addmemberdata, null), Gravity.CENTER, 0, 0);
			Utils.showToast(AddMemberActivity.this, "正在添加");
			if (srcBitmap != null) {
				base64Bit = BitmapUtils.bitmap2base64(srcBitmap);
			}
			// With an avatar, saving continues in the handler after the upload returns; without
			// one, saveData runs now with a null avatar.
			if (Utils.isNotBlank(base64Bit)) {
				uploadThread.uploadImg(handler, 1, "member",
						"data:image/jpeg;base64," + base64Bit);
			} else {
				saveData(null);
			}

		}
	}

	/**
	 * Reads every form value again instead of taking them from saveImg, maps the displayed sex to
	 * the server words, and sends the member request. Its response comes back as handler message
	 * 0.
	 */
	private void saveData(String avatar) {
		String name = member_name.getText().toString();
		String phone = member_phone.getText().toString();
		String wechat = member_wechat.getText().toString();
		String qq = member_qq.getText().toString();
		String nickname = member_nickname.getText().toString();
		String email = member_email.getText().toString();
		String job = member_job.getText().toString();
		String description = member_desc.getText().toString();
		String sex = member_sex.getText().toString();
		String birthday = member_birthday.getText().toString();

		// Any text other than "男" is sent as female; saveImg has already refused a blank sex.
		if (sex.equals("男")) {
			sex = "male";
		} else {
			sex = "female";
		}

		if (role.equals("妈妈")) {
			role = "妈妈";
		} else if (role.equals("爸爸")) {
			role = "爸爸";
		} else if (role.equals("外婆")) {
			role = "外婆";
		} else if (role.equals("外公")) {
			role = "外公";
		} else if (role.equals("爷爷")) {
			role = "爷爷";
		} else if (role.equals("奶奶")) {
			role = "奶奶";
		}

		loadPop.showAtLocation(this.getLayoutInflater().inflate(
				R.layout.addmemberdata, null), Gravity.CENTER, 0, 0);
		Utils.showToast(AddMemberActivity.this, "正在添加");
		memberThread.perfectMemberInfoHttp(handler, name, nickname, sex, phone,
				email, wechat, birthday, qq, job, role, description, avatar);
	}

	/**
	 * One crop intent is prepared up front, but only request codes 2, 4 and 5 use it, and nothing
	 * happens unless the result is RESULT_OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Intent intent = new Intent(this, CropImageActivity.class);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Code 2 reads the photo from PictureUtil.imageUri, the file prepared in onCreate, not
			// from the result intent.
			case 2:
				// 拍照返回，裁剪照片
				Uri originalUri = PictureUtil.imageUri;
				intent.putExtra("circleCrop", "false");
				intent.putExtra("image-path", originalUri.toString());
				// Asks for a square crop scaled to 300 x 300 and relaunches as request 7.
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 300);
				intent.putExtra("outputY", 300);
				intent.putExtra("scale", true);

				intent.putExtra("scaleUpIfNeeded", true);
				intent.putExtra("ischecksize", true);
				startActivityForResult(intent, 7);
				break;

			// The gallery codes take the picked image from the data URI of the result intent.
			case 4:
			case 5:
				// 相册返回，裁剪所选图片
				Uri uri = data.getData();
				intent.putExtra("circleCrop", "false");
				intent.putExtra("image-path", uri.toString());
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 300);
				intent.putExtra("outputY", 300);
				intent.putExtra("scale", true);

				intent.putExtra("scaleUpIfNeeded", true);
				intent.putExtra("ischecksize", true);
				startActivityForResult(intent, 7);
				break;
			// Code 7 is the crop result. The saved path is loaded into srcBitmap for later upload,
			// and a display copy is compressed using a 100 x 100 sample of the placeholder
			// drawable, then rounded and shown.
			case 7:
				String picPath = data.getStringExtra("savepath");
				srcBitmap = BitmapUtils.getBitmapFromUri(Uri.parse(picPath),
						this);
				if (srcBitmap != null) {
					Bitmap desBitmap = BitmapUtils
							.compressBit(
									srcBitmap,
									BitmapUtils.decodeSampledBitmapFromResource(
											getResources(),
											R.drawable.changechdata_ava, 100,
											100));
					desBitmap = BitmapUtils.toRoundBitmap(desBitmap);
					member_ava.setImageBitmap(desBitmap);
				}

				break;
			// Code 8 is an AdddateActivity result. The returned field name is matched against
			// memberField, and the value goes to the memberFieldView entry at the same index, so
			// both must keep the same order.
			case 8:
				String feild = data.getStringExtra("field");
				for (int i = 0; i < memberField.length; i++) {
					if (feild.equals(memberField[i])) {
						memberFieldView.get(i).setText(
								data.getStringExtra("fieldvalue"));
					}
				}
				break;
			}
		}
	}

	/**
	 * Field keys in the order their views are added to memberFieldView in initView.
	 */
	private String[] memberField = { "member_name", "member_nickname",
			"member_phone", "member_qq", "member_wechat", "member_email",
			"member_job", "member_desc" };

	private List<TextView> memberFieldView = new ArrayList<TextView>();

	/**
	 * Restores full window opacity whenever any of the three popups closes.
	 */
	@Override
	public void onDismiss() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 1f;
		this.getWindow().setAttributes(lp);
	}

	/**
	 * Stops both request helpers when the screen is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		memberThread.stopRunnable();
		uploadThread.stopRunnable();
	}

}

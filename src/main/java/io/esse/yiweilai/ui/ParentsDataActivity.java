/*
 * Shows one family member's profile for editing and saves each change to the server as soon as it
 * is made. The member passed in the launch intent only supplies the id: its details are fetched
 * again, and every server reply returns through the shared handler, which fills the views. Gender,
 * role and birthday are picked from popups or a date dialog and saved at once, one field per
 * request. Text fields open UpdateActivity, which returns the updated member. A new avatar goes
 * from camera or gallery through cropping, is uploaded as base64, and the returned URL is then
 * saved as the avatar.
 */
package io.esse.yiweilai.ui;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import io.esse.yiweilai.R;
import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.entity.Member;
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

public class ParentsDataActivity extends BaseActivity implements View.OnClickListener, PopupWindow.OnDismissListener {
	private ImageView back_tv;
	private TextView name_tv, btn_tv, gallery, camera, parent_sex, parent_role;
	private MemberThread memberThread;
	private UploadThread uploadThread;
	private PopupWindow avaPop, sexPop, rolePop;
	private View avaView, sexView, roleView;
	private ImageView change_parent_ava;
	private TextView parent_brithday, parent_name, parent_nickname, parent_phone, parent_wechat, parent_qq,
			parent_email, parent_job, parent_desc;
	private LinearLayout parentsdata_layout, parentsdata_load;
	private LinearLayout male_layout, female_layout;
	private LinearLayout mama_layout, baba_layout, yeye_layout, nainai_layout, waigong_layout, waipo_layout;
	private List<LinearLayout> layoutList = new ArrayList<LinearLayout>();
	private Member member;
	private Bitmap bit, srcBitmap;
	private String base64Bit;
	private String role, brithday, sex;

	/**
	 * Each reply first hides the loading popup and swaps the placeholder for the content, whatever
	 * its code. Code 0 is the first detail load. Code 1 makes a second detail request, whose reply
	 * comes back as code 3 and refreshes the views. Code 2 is the upload reply: its "retbody" is
	 * saved as the new avatar.
	 */
	Handler handler = new BaseHandler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Utils.disPop(loadPop);
			parentsdata_load.setVisibility(View.GONE);
			parentsdata_layout.setVisibility(View.VISIBLE);
			if (msg.what == 0) {
				if (msg.obj != null) {
					member = (Member) msg.obj;
					setData(member);
				}
			} else if (msg.what == 1) {
				if (msg.obj != null) {

					memberThread.getMemberDetailHttp(handler, 3, member.getId());
				}
			} else if (msg.what == 2) {
				if (msg.obj != null) {
					JSONObject json = (JSONObject) msg.obj;
					String Url = json.optString("retbody");
					saveData(Url, null, null, null);
				}
			} else if (msg.what == 3) {
				if (msg.obj != null) {
					Utils.showToast(ParentsDataActivity.this, "修改成功");
					member = (Member) msg.obj;
					setData(member);
				}
			}
		}
	};

	private boolean isChange = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parentsdata);
		initView();
		// Each activity instance gets a new random file name in the image folder. The name is set
		// before PictureUtil.initImageUri runs, and the camera branch of onActivityResult later
		// passes PictureUtil.imageUri to the crop screen.
		PictureUtil.IMAGE_LOCATION = PictureUtil.IMAGE_FILE_LOCATION + "/" + UUID.randomUUID()
				+ ".jpg";// 照片的命名，目录，格式等
		PictureUtil.initImageUri();
	}

	private void initView() {

		memberThread = new MemberThread();
		uploadThread = new UploadThread();

		back_tv = (ImageView) findViewById(R.id.back_tv);
		btn_tv = (TextView) findViewById(R.id.btn_tv);
		btn_tv.setText("");
		btn_tv.setVisibility(View.GONE);
		name_tv = (TextView) findViewById(R.id.name_tv);
		name_tv.setText("修改成员信息");
		change_parent_ava = (ImageView) findViewById(R.id.change_parent_ava);
		parent_name = (TextView) findViewById(R.id.parent_name);
		parent_sex = (TextView) findViewById(R.id.parent_sex);
		parent_role = (TextView) findViewById(R.id.parent_role);
		parent_brithday = (TextView) findViewById(R.id.parent_brithday);
		parent_nickname = (TextView) findViewById(R.id.parent_nickname);
		parent_phone = (TextView) findViewById(R.id.parent_phone);
		parent_wechat = (TextView) findViewById(R.id.parent_wechat);
		parent_qq = (TextView) findViewById(R.id.parent_qq);
		parent_email = (TextView) findViewById(R.id.parent_email);
		parent_job = (TextView) findViewById(R.id.parent_job);
		parent_desc = (TextView) findViewById(R.id.parent_desc);

		parentsdata_layout = (LinearLayout) findViewById(R.id.parentsdata_layout);
		parentsdata_layout.setVisibility(View.GONE);
		parentsdata_load = (LinearLayout) findViewById(R.id.parentsdata_load);
		parentsdata_load.setVisibility(View.VISIBLE);
		avaView = getLayoutInflater().inflate(R.layout.addphotopop, null);
		camera = (TextView) avaView.findViewById(R.id.camera);
		gallery = (TextView) avaView.findViewById(R.id.gallery);
		// The popup width is four fifths of the screen: for a 1080-pixel-wide display, 1080 - 216
		// = 864.
		avaPop = Utils.getPopupWindow5(avaView, this, Constants.displayWidth - Constants.displayWidth / 5,
				LayoutParams.WRAP_CONTENT);

		sexView = getLayoutInflater().inflate(R.layout.sexpop, null);
		male_layout = (LinearLayout) sexView.findViewById(R.id.male_layout);
		female_layout = (LinearLayout) sexView.findViewById(R.id.female_layout);
		// The gender popup also has a fixed height of a quarter of the screen height.
		sexPop = Utils.getPopupWindow5(sexView, this, Constants.displayWidth - Constants.displayWidth / 5,
				Constants.displayHeight / 4);

		roleView = getLayoutInflater().inflate(R.layout.rolepop, null);
		mama_layout = (LinearLayout) roleView.findViewById(R.id.mama_layout);
		// The order rows are added here sets the indexes that setRole uses: this row is 0 and the
		// waipo row is 5.
		layoutList.add(mama_layout);
		baba_layout = (LinearLayout) roleView.findViewById(R.id.baba_layout);
		layoutList.add(baba_layout);
		yeye_layout = (LinearLayout) roleView.findViewById(R.id.yeye_layout);
		layoutList.add(yeye_layout);
		nainai_layout = (LinearLayout) roleView.findViewById(R.id.nainai_layout);
		layoutList.add(nainai_layout);
		waigong_layout = (LinearLayout) roleView.findViewById(R.id.waigong_layout);
		layoutList.add(waigong_layout);
		waipo_layout = (LinearLayout) roleView.findViewById(R.id.waipo_layout);
		layoutList.add(waipo_layout);
		rolePop = Utils.getPopupWindow5(roleView, this, Constants.displayWidth - Constants.displayWidth / 5,
				LayoutParams.WRAP_CONTENT);

		// If no member is passed, no detail request is sent, so the handler never runs and the
		// loading view stays on screen.
		member = (Member) getIntent().getSerializableExtra("member");
		if (member != null) {
			memberThread.getMemberDetailHttp(handler, 0, member.getId());
			// The built-in avatar chosen by gender is only a placeholder, which setData passes to
			// Utils.loadImg along with the member's avatar URL.
			if (member.getGender().equals("male")) {
				bit = BitmapUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.father_ava, 100, 100);
			} else {
				bit = BitmapUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.mather_ava, 100, 100);
			}
			parentsdata_layout.setVisibility(View.GONE);
		}
		click();
	}

	private void click() {
		back_tv.setOnClickListener(this);
		btn_tv.setOnClickListener(this);
		camera.setOnClickListener(this);
		gallery.setOnClickListener(this);
		change_parent_ava.setOnClickListener(this);
		parent_sex.setOnClickListener(this);
		parent_role.setOnClickListener(this);
		parent_brithday.setOnClickListener(this);
		parent_name.setOnClickListener(this);
		parent_nickname.setOnClickListener(this);
		parent_phone.setOnClickListener(this);
		parent_wechat.setOnClickListener(this);
		parent_qq.setOnClickListener(this);
		parent_email.setOnClickListener(this);
		parent_job.setOnClickListener(this);

		// Both each popup row and its first child, a RadioButton, get this listener, so a tap on
		// either one reaches onClick. onClick tells them apart by comparing identity.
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

		// After any of the three popups closes, onDismiss sets the window alpha back to 1.
		avaPop.setOnDismissListener(this);
		sexPop.setOnDismissListener(this);
		rolePop.setOnDismissListener(this);
	}

	/**
	 * Overwrites every shown field from the member it is given. It also copies the server's role
	 * code into the role field.
	 */
	private void setData(Member member) {
		parent_name.setText(member.getName());
		parent_phone.setText(member.getPhone());
		parent_wechat.setText(member.getWechat());
		parent_qq.setText(member.getQq());
		parent_email.setText(member.getEmail());
		if (member.getGender().equals("male")) {
			parent_sex.setText("男");
		} else {
			parent_sex.setText("女");
		}
		role = member.getRole();
		// A role code that matches none of these six leaves the role label showing its previous
		// text.
		if (role.equals("mother")) {
			parent_role.setText("妈妈");
		} else if (role.equals("father")) {
			parent_role.setText("爸爸");
		} else if (role.equals("fgrandpa")) {
			parent_role.setText("爷爷");
		} else if (role.equals("fgrandma")) {
			parent_role.setText("奶奶");
		} else if (role.equals("mgrandpa")) {
			parent_role.setText("外公");
		} else if (role.equals("mgrandma")) {
			parent_role.setText("外婆");
		}
		parent_brithday.setText(member.getBirthday());
		parent_nickname.setText(member.getNickname());
		parent_job.setText(member.getJob());
		parent_desc.setText(member.getDescription());
		Utils.loadImg(change_parent_ava, member.getAvatar(), bit);
	}

	@Override
	public void onClick(View v) {
		if (v == back_tv) {
			finish();
		} else if (v == change_parent_ava) {
			Utils.showPop(avaPop, this, R.layout.addmemberdata);
		} else if (v == camera) {
			PictureUtil.getImageFromCamera(this);
			dis();
		} else if (v == gallery) {
			PictureUtil.getImageFromAlbum(this);
			dis();
		} else if (v == parent_brithday) {
			Calendar c = Calendar.getInstance();
			String date = parent_brithday.getText().toString();
			// A stored birthday is expected as "yyyy-MM-dd". For "1985-07-23" the dialog opens at
			// year 1985, month 6 (DatePicker months start at 0) and day 23. Ten characters that
			// are not digits in those places would make parseInt throw. Any other text opens the
			// dialog at today's date.
			if (Utils.isNotBlank(date) && date.length() == 10) {
				onCreateDialog(ParentsDataActivity.this, Integer.parseInt(date.substring(0, 4)),
						Integer.parseInt(date.substring(5, 7)) - 1, Integer.parseInt(date.substring(8, 10)),
						parent_brithday).show();
			} else {
				onCreateDialog(ParentsDataActivity.this, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
						c.get(Calendar.DAY_OF_MONTH), parent_brithday).show();
			}

		} else if (v == parent_sex) {
			Utils.showPop(sexPop, this, R.layout.addmemberdata);
		} else if (v == male_layout) {
			((RadioButton) female_layout.getChildAt(0)).setChecked(false);
			((RadioButton) male_layout.getChildAt(0)).setChecked(true);
			parent_sex.setText("男");
			sex = "male";
			saveData(null, sex, null, null);
			dis();
		} else if (v == female_layout) {
			((RadioButton) female_layout.getChildAt(0)).setChecked(true);
			((RadioButton) male_layout.getChildAt(0)).setChecked(false);
			parent_sex.setText("女");
			sex = "female";
			saveData(null, sex, null, null);
			dis();
		} else if (v == male_layout.getChildAt(0)) {
			((RadioButton) female_layout.getChildAt(0)).setChecked(false);
			((RadioButton) male_layout.getChildAt(0)).setChecked(true);
			parent_sex.setText("男");
			sex = "male";
			saveData(null, sex, null, null);
			dis();
		} else if (v == female_layout.getChildAt(0)) {
			((RadioButton) female_layout.getChildAt(0)).setChecked(true);
			((RadioButton) male_layout.getChildAt(0)).setChecked(false);
			parent_sex.setText("女");
			sex = "female";
			saveData(null, sex, null, null);
			dis();
		} else if (v == parent_role) {
			Utils.showPop(rolePop, this, R.layout.addmemberdata);
		} else if (v == mama_layout) {
			setRole(0);
			role = "father";
			parent_role.setText("爸爸");
			saveData(null, null, null, role);
		} else if (v == mama_layout.getChildAt(0)) {
			setRole(0);
			role = "father";
			parent_role.setText("爸爸");
			saveData(null, null, null, role);
		} else if (v == baba_layout) {
			setRole(1);
			role = "mother";
			parent_role.setText("妈妈");
			saveData(null, null, null, role);
		} else if (v == baba_layout.getChildAt(0)) {
			setRole(1);
			role = "mother";
			parent_role.setText("妈妈");
			saveData(null, null, null, role);
		} else if (v == yeye_layout) {
			setRole(2);
			role = "fgrandpa";
			parent_role.setText("爷爷");
			saveData(null, null, null, role);
		} else if (v == yeye_layout.getChildAt(0)) {
			setRole(2);
			role = "fgrandpa";
			parent_role.setText("爷爷");
			saveData(null, null, null, role);
		} else if (v == nainai_layout) {
			setRole(3);
			role = "fgrandma";
			parent_role.setText("奶奶");
			saveData(null, null, null, role);
		} else if (v == nainai_layout.getChildAt(0)) {
			setRole(3);
			role = "fgrandma";
			parent_role.setText("奶奶");
			saveData(null, null, null, role);
		} else if (v == waigong_layout) {
			setRole(4);
			role = "mgrandpa";
			parent_role.setText("外公");
			saveData(null, null, null, role);
		} else if (v == waigong_layout.getChildAt(0)) {
			setRole(4);
			role = "mgrandpa";
			parent_role.setText("外公");
			saveData(null, null, null, role);
		} else if (v == waipo_layout) {
			setRole(5);
			role = "mgrandma";
			parent_role.setText("外婆");
			saveData(null, null, null, role);
		} else if (v == waipo_layout.getChildAt(0)) {
			setRole(5);
			role = "mgrandma";
			parent_role.setText("外婆");
			saveData(null, null, null, role);
		} else if (v == parent_name) {
			// Each text field opens its own edit screen. The key names the field, and the current
			// text is passed as the starting value.
			startActivity("parent_name", parent_name.getText().toString());
		} else if (v == parent_nickname) {
			startActivity("parent_nickname", parent_nickname.getText().toString());
		} else if (v == parent_phone) {
			startActivity("parent_phone", parent_phone.getText().toString());
		} else if (v == parent_qq) {
			startActivity("parent_qq", parent_qq.getText().toString());
		} else if (v == parent_wechat) {
			startActivity("parent_wechat", parent_wechat.getText().toString());
		} else if (v == parent_email) {
			startActivity("parent_email", parent_email.getText().toString());
		} else if (v == parent_job) {
			startActivity("parent_job", parent_job.getText().toString());
		}
	}

	/**
	 * Sends the current member along with the field key and value. Request code 8 brings the
	 * result back to onActivityResult, which replaces member with the one that is returned.
	 */
	public void startActivity(String feild, String feildValue) {
		Intent intent = new Intent(this, UpdateActivity.class);
		intent.putExtra("member", member);
		intent.putExtra("field", feild);
		intent.putExtra("fieldvalue", feildValue);
		startActivityForResult(intent, 8);
	}

	/**
	 * Closes all three popups, whichever one is open.
	 */
	private void dis() {
		Utils.disPop(avaPop);
		Utils.disPop(sexPop);
		Utils.disPop(rolePop);
	}

	/**
	 * Checks the radio button in row i of layoutList and unchecks all the others, then closes the
	 * popups. For example, setRole(2) checks only the third row. An index of 6 or more returns
	 * without any change.
	 */
	private void setRole(int i) {
		if (i < layoutList.size()) {
			for (int j = 0; j < layoutList.size(); j++) {
				if (i == j) {
					((RadioButton) layoutList.get(j).getChildAt(0)).setChecked(true);
				} else {
					((RadioButton) layoutList.get(j).getChildAt(0)).setChecked(false);
				}
			}
			dis();
		} else
			return;
	}

	/**
	 * Shows the loading popup, then uploads the cropped bitmap as a JPEG data URI under the
	 * "member" category. The reply comes back as handler code 2.
	 */
	private void saveImg() {
		LayoutInflater inflate = getLayoutInflater();
		View view = inflate.inflate(R.layout.parentsdata, null);
		loadPop.showAtLocation(view, Gravity.CENTER, 0, 0);
		Utils.showToast(ParentsDataActivity.this, "正在修改");
		// When srcBitmap is null, the base64 string kept from before is used instead.
		if (srcBitmap != null) {
			base64Bit = BitmapUtils.bitmap2base64(srcBitmap);
		}
		if (Utils.isNotBlank(base64Bit)) {
			uploadThread.uploadImg(handler, 2, "member", "data:image/jpeg;base64," + base64Bit);
		}
	}

	/**
	 * Sends one change at a time, with every parameter that is not given left as null. Nothing is
	 * sent when member is null. The loading popup is shown only when there is no avatar, because
	 * the avatar save comes after saveImg, which has already shown it.
	 */
	private void saveData(String avatar, String sex, String brithday, String role) {
		if (member != null) {
			if (Utils.isBlank(avatar)) {
				LayoutInflater inflate = getLayoutInflater();
				View view = inflate.inflate(R.layout.parentsdata, null);
				loadPop.showAtLocation(view, Gravity.CENTER, 0, 0);
				Utils.showToast(ParentsDataActivity.this, "正在修改");
			}
			memberThread.updateMemberInfoHttp(handler, member.getId(), null, null, sex, null, null, null, brithday, null,
					null, role, null, avatar);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the picture branches and the camera branch send the image to CropImageActivity for
		// a square 300x300 crop, with request code 7.
		Intent intent = new Intent(this, CropImageActivity.class);
		if (resultCode == RESULT_OK)
			switch (requestCode) {
			case 4: // 选择图片
			case 5: // 选择图片
				// Codes 4 and 5 take the picked image's URI from the returned intent.
				Uri originalUri = data.getData();
				intent.putExtra("circleCrop", "false");
				intent.putExtra("image-path", originalUri.toString());
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 300);
				intent.putExtra("outputY", 300);
				intent.putExtra("scale", true);
				intent.putExtra("scaleUpIfNeeded", true);
				intent.putExtra("ischecksize", true); // 检查尺寸是否满足要求
				startActivityForResult(intent, 7);
				break;
			case 2: // 拍照
				intent.putExtra("circleCrop", "false");
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 300);
				intent.putExtra("outputY", 300);
				intent.putExtra("scale", true);
				intent.putExtra("scaleUpIfNeeded", true);
				intent.putExtra("ischecksize", true); // 检查尺寸是否满足要求
				// The camera branch reads its photo from PictureUtil.imageUri instead of from the
				// returned intent.
				intent.putExtra("image-path", PictureUtil.imageUri.toString());
				startActivityForResult(intent, 7);
				break;
			case 7: // 剪切裁剪好的图片
				String picPath = data.getStringExtra("savepath");// 裁剪完成的图片保存路径

				// The cropped file is decoded at about 300x300. It is then compressed against the
				// default avatar and rounded for display, and the upload starts only if decoding
				// worked.
				srcBitmap = BitmapUtils.decodeSampledBitmapFromResource(getContentResolver(), picPath, 300, 300);
				if (srcBitmap != null) {
					Bitmap descBitmap = BitmapUtils.compressBit(srcBitmap, BitmapUtils
							.decodeSampledBitmapFromResource(this.getResources(), R.drawable.mydata_ava, 100, 100));
					descBitmap = BitmapUtils.toRoundBitmap(descBitmap);
					change_parent_ava.setImageBitmap(descBitmap);
					saveImg();
				}
				break;

			case 8:
				if (data != null) {
					// The edit screen returns the whole updated member, and every view is
					// refreshed from it.
					member = (Member) data.getSerializableExtra("member");
					setData(member);
				}
				break;
			}
	}

	@Override
	public void onDismiss() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 1f;
		getWindow().setAttributes(lp);
	}

	/**
	 * Opens a date picker that starts at the date given and cannot go past the current time, so a
	 * birthday can never be in the future.
	 */
	@SuppressLint("NewApi")
	public Dialog onCreateDialog(Context context, int mYear, int mMonth, int mDay, final TextView time) {
		DatePickerDialog dialog = new DatePickerDialog(context,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
						String mm = "";
						String dd = "";
						// DatePicker months start at 0, so the month is shifted by one and padded
						// to two digits. For example, month 6 and day 5 become "07" and "05", and
						// month 10 and day 23 become "11" and "23".
						if (month < 9) {
							mm = "0" + (month + 1);
						} else {
							mm = String.valueOf((month + 1));
						}
						if (dayOfMonth <= 9) {
							dd = "0" + dayOfMonth;
						} else {
							dd = String.valueOf((dayOfMonth));
						}

						time.setText(year + "-" + mm + "-" + dd);
						brithday = year + "-" + mm + "-" + dd;
						// The picked date updates the label straight away and is saved as the
						// birthday on its own.
						saveData(null, null, brithday, null);
					}
				}, mYear, mMonth, mDay);
		dialog.getDatePicker().setMaxDate(System.currentTimeMillis());

		return dialog;

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Both worker helpers are told to stop after the activity is destroyed.
		memberThread.stopRunnable();
		uploadThread.stopRunnable();
	}
}

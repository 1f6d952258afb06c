/*
 * Lets the user view and edit a child's profile: avatar, sex, birthday, height, weight, name and
 * nickname. When the launching intent carries a child with an id, the form stays hidden until a
 * detail request returns and setData fills it; otherwise the screen is titled for adding and
 * saveData sends no update request. Each edit is sent at once through saveData to ChildrenThread,
 * and the handler chains the replies: an update reply starts a detail re-fetch, and that result
 * goes back to the caller with result code 10. An avatar change runs camera or album, then crop,
 * then a base64 upload, and the returned URL is saved like any other field.
 */
package io.esse.yiweilai.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import io.esse.yiweilai.R;
import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.entity.Children;
import io.esse.yiweilai.thread.ChildrenThread;
import io.esse.yiweilai.thread.UploadThread;
import io.esse.yiweilai.utils.BitmapUtils;
import io.esse.yiweilai.utils.PictureUtil;
import io.esse.yiweilai.utils.Utils;
import io.esse.yiweilai.view.PickerView;
import io.esse.yiweilai.view.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class ChangeChDataActivity extends BaseActivity implements
		View.OnClickListener, PopupWindow.OnDismissListener {
	private ImageView back_tv, children_ava;
	private TextView name_tv, btn_tv, children_name, children_age,
			children_nickname, children_height, children_weight,
			children_school, children_desc, children_sex, children_birthday,
			camera, gallery;
	private LinearLayout change_children_layout;
	private View avaView, sexView;
	/**
	 * wandhPop serves both height and weight; the text in unit_tv decides which one a confirm
	 * writes.
	 */
	private PopupWindow avaPop, sexPop, wandhPop;
	private LinearLayout male_layout, female_layout;
	private LinearLayout cancel_hw, confirm_hw;
	/**
	 * The child being edited, null or without an id in add mode, which stops every update request
	 * in saveData; it is replaced by the child returned from UpdateActivity.
	 */
	private Children children;
	private UploadThread uploadThread;
	private ChildrenThread childrenThread;
	/**
	 * srcBitmap holds the cropped avatar waiting to be uploaded; bit is the placeholder chosen by
	 * gender for Utils.loadImg and is set only in edit mode.
	 */
	private Bitmap srcBitmap, bit;
	private SharedPreferences preferences;
	/**
	 * base64Bit keeps the last encoded avatar, so saveImg can reuse it when srcBitmap is null; sex
	 * holds the last chosen gender code, male or female.
	 */
	private String base64Bit, sex;
	private PickerView tens_lv, digits_lv, pointnum_lv;
	private TextView digits_tv, unit_tv;
	/**
	 * Current picker digits, written only by the onSelect listeners and reset to 1 each time the
	 * pickers are refilled, so an untouched wheel still counts as 1.
	 */
	private String tens = "1", digits = "1", pointnum = "1";
	/**
	 * Guards the height and weight picker: cleared when it opens and set again by onDismiss, so a
	 * second tap while it is showing does nothing.
	 */
	private boolean isShow = true;
	/**
	 * setData seeds these with the displayed values; saveData overwrites them with the parsed
	 * input, or with -1 when a call carries none.
	 */
	private double height = 0d, weight = 0d;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changechdata);
		initView();

		// Each start picks a new random jpg name under the image folder, and it is assigned before
		// PictureUtil.initImageUri runs.
		PictureUtil.IMAGE_LOCATION = PictureUtil.IMAGE_FILE_LOCATION + "/"
				+ UUID.randomUUID() + ".jpg";
		PictureUtil.initImageUri();
	}

	private void initView() {
		uploadThread = new UploadThread();
		childrenThread = new ChildrenThread();

		back_tv = (ImageView) findViewById(R.id.back_tv);
		name_tv = (TextView) findViewById(R.id.name_tv);
		name_tv.setText("修改孩子信息");
		btn_tv = (TextView) findViewById(R.id.btn_tv);
		btn_tv.setText("");
		btn_tv.setVisibility(View.GONE);
		children_ava = (ImageView) findViewById(R.id.children_ava);
		children_name = (TextView) findViewById(R.id.children_name);
		children_age = (TextView) findViewById(R.id.children_age);
		children_nickname = (TextView) findViewById(R.id.children_nickname);
		children_height = (TextView) findViewById(R.id.children_height);
		children_weight = (TextView) findViewById(R.id.children_weight);
		children_school = (TextView) findViewById(R.id.children_school);
		children_desc = (TextView) findViewById(R.id.children_desc);
		children_sex = (TextView) findViewById(R.id.children_sex);
		children_birthday = (TextView) findViewById(R.id.children_birthday);
		change_children_layout = (LinearLayout) findViewById(R.id.change_children_layout);
		/* 头像pop */
		avaView = getLayoutInflater().inflate(R.layout.addphotopop, null);
		camera = (TextView) avaView.findViewById(R.id.camera);
		gallery = (TextView) avaView.findViewById(R.id.gallery);
		// Both popups are four fifths of the screen wide, e.g. 1080 - 216 = 864 px on a 1080 px
		// display; the sex popup is also given a quarter of the screen height.
		avaPop = Utils.getPopupWindow5(avaView, this, (Constants.displayWidth)
				- (Constants.displayWidth / 5), ViewGroup.LayoutParams.WRAP_CONTENT);
		/* 性别pop */
		sexView = getLayoutInflater().inflate(R.layout.sexpop, null);
		male_layout = (LinearLayout) sexView.findViewById(R.id.male_layout);
		female_layout = (LinearLayout) sexView.findViewById(R.id.female_layout);
		sexPop = Utils.getPopupWindow5(sexView, this, (Constants.displayWidth)
				- (Constants.displayWidth / 5), Constants.displayHeight / 4);
		
		children = (Children) getIntent().getSerializableExtra("children");
		// Only a child with a non-blank id counts as an edit; any other case falls through to add
		// mode.
		if (children != null && Utils.isNotBlank(children.getId())) {// 修改孩子信息
			// Any gender other than "male" gets the girl placeholder.
			if(children.getGender().equals("male")){
				bit = BitmapUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.children_ava, 100, 100);
			}else{
				bit = BitmapUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.girl, 100, 100);
			}
			
			setData(children);
			childrenThread.getChildrenDetailHttp(handler, 100,children.getId());
			// Kept hidden until the detail reply (what 100) makes it visible again with the
			// fetched data.
			change_children_layout.setVisibility(View.INVISIBLE);
		} else {// 添加孩子信息
			name_tv.setText("添加孩子");
		}
		// getHW must run before click, which attaches listeners to the pickers, buttons and
		// wandhPop that getHW creates.
		getHW();
		click();
	}

	/**
	 * Refills the pickers for whole centimetres: first wheel 0 to 1, the other two 0 to 9, so
	 * heights run from 0 to 199 cm and the third wheel is the units digit, not a decimal.
	 */
	private void getHData() {
		tens = "1";
		digits = "1";
		pointnum = "1";
		tens_lv.removeData();
		digits_lv.removeData();
		pointnum_lv.removeData();

		List<String> data = new ArrayList<String>();
		List<String> data2 = new ArrayList<String>();
		List<String> data3 = new ArrayList<String>();
		data.add("0");
		data.add("1");
		for (int i = 0; i < 10; i++) {
			data2.add(i + "");
			data3.add(i + "");
		}
		tens_lv.setData(data);
		digits_lv.setData(data2);
		pointnum_lv.setData(data3);
	}

	/**
	 * Refills the pickers for weight: three 0 to 9 wheels read as tens, units and one decimal
	 * place, so weights run from 0.0 to 99.9 kg.
	 */
	private void getWData() {
		tens = "1";
		digits = "1";
		pointnum = "1";
		tens_lv.removeData();
		digits_lv.removeData();
		pointnum_lv.removeData();

		List<String> data = new ArrayList<String>();
		List<String> data2 = new ArrayList<String>();
		List<String> data3 = new ArrayList<String>();
		for (int i = 0; i < 10; i++) {
			data.add(i + "");
			data2.add(i + "");
			data3.add(i + "");
		}
		tens_lv.setData(data);
		digits_lv.setData(data2);
		pointnum_lv.setData(data3);
	}

	private void getHW() {
		View view = getLayoutInflater().inflate(R.layout.heiandwei, null);
		wandhPop = Utils.getPopupWindow2(view, mContext);
		tens_lv = (PickerView) view.findViewById(R.id.tens_lv);
		digits_lv = (PickerView) view.findViewById(R.id.digits_lv);
		pointnum_lv = (PickerView) view.findViewById(R.id.pointnum_lv);
		digits_tv = (TextView) view.findViewById(R.id.digits_tv);
		unit_tv = (TextView) view.findViewById(R.id.unit_tv);
		cancel_hw = (LinearLayout) view.findViewById(R.id.cancel_hw);
		confirm_hw = (LinearLayout) view.findViewById(R.id.confirm_hw);
	}

	@Override
	protected void onStart() {
		super.onStart();
		preferences = getSharedPreferences("childrenData", Context.MODE_PRIVATE);
		String name = preferences.getString("name", "");
		if (Utils.isBlank(name)) {

		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		Utils.disPop(loadPop);
	}

	/**
	 * The RadioButtons inside the two sex rows are registered as well, so a tap on the button
	 * itself is handled like a tap on its row.
	 */
	private void click() {
		back_tv.setOnClickListener(this);
		btn_tv.setOnClickListener(this);
		children_ava.setOnClickListener(this);
		children_name.setOnClickListener(this);
		children_nickname.setOnClickListener(this);
		camera.setOnClickListener(this);
		gallery.setOnClickListener(this);
		children_sex.setOnClickListener(this);
		children_birthday.setOnClickListener(this);
		male_layout.setOnClickListener(this);
		female_layout.setOnClickListener(this);
		male_layout.getChildAt(0).setOnClickListener(this);
		female_layout.getChildAt(0).setOnClickListener(this);

		avaPop.setOnDismissListener(this);
		sexPop.setOnDismissListener(this);
		wandhPop.setOnDismissListener(this);
		cancel_hw.setOnClickListener(this);
		confirm_hw.setOnClickListener(this);
		children_height.setOnClickListener(this);
		children_weight.setOnClickListener(this);

		tens_lv.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				tens = text;
			}
		});

		digits_lv.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				digits = text;
			}
		});

		pointnum_lv.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				pointnum = text;
			}
		});
	}

	/**
	 * A NaN height or weight is shown and stored as 0, and any gender other than "male" is shown
	 * as female.
	 */
	private void setData(Children children) {
		/* 数据显示部分 */
		children_name.setText(children.getName());
		children_nickname.setText(children.getNickname());
		children_school.setText(children.getSchool());
		if (Double.isNaN(children.getHeight())) {
			children_height.setText("0cm");
			height = 0d;
		} else {
			children_height.setText(children.getHeight() + "cm");
			height = children.getHeight();
		}
		if (Double.isNaN(children.getWeight())) {
			children_weight.setText("0kg");
			weight = 0d;
		} else {
			children_weight.setText(children.getWeight() + "kg");
			weight = children.getWeight();
		}
		children_desc.setText(children.getDescription());
		children_birthday.setText(children.getBirthday());
		if (children.getGender().equals("male")) {
			children_sex.setText("男");
		} else {
			children_sex.setText("女");
		}

		Utils.loadImg(children_ava, children.getAvatar(), bit);
	}

	@Override
	public void onClick(View v) {
		if (v == back_tv) {
			finish();
		} else if (v == btn_tv) {

			saveImg();
		} else if (v == children_ava) {// 头像
			Utils.showPop(avaPop, this, R.layout.changechdata);
		} else if (v == camera) {// 拍照
			PictureUtil.getImageFromCamera(this);
			dis();
		} else if (v == gallery) {// 从图库
			PictureUtil.getImageFromAlbum(this);
			dis();
		} else if (v == children_sex) {// 性别
			Utils.showPop(sexPop, this, R.layout.changechdata);
		} else if (v == children_birthday) {
			Calendar c = Calendar.getInstance();
			String date = children_birthday.getText().toString();
			// A yyyy-MM-dd birthday is reused as the dialog's start, with the month lowered by one
			// because DatePickerDialog months are zero-based; e.g. 2015-03-08 opens at 2015, month
			// 2, day 8. Any other text opens at today.
			if (Utils.isNotBlank(date) && date.length() == 10) {
				onCreateDialog(
						this,
						Integer.parseInt(date.substring(0, 4)),
						Integer.parseInt(date.substring(5, 7)) - 1,
						Integer.parseInt(date.substring(8, 10)),
						children_birthday).show();
			} else {
				onCreateDialog(this, c.get(Calendar.YEAR),
						c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
						children_birthday).show();
			}

		} else if (v == male_layout || v == male_layout.getChildAt(0)) {
			((RadioButton) female_layout.getChildAt(0)).setChecked(false);
			((RadioButton) male_layout.getChildAt(0)).setChecked(true);
			// The two buttons sit in separate rows, so both check states are set here by hand.
			children_sex.setText("男");
			sex = "male";
			// Only the sex is sent; with no height or weight given, saveData sets both fields to
			// -1 before the request.
			saveData(null, sex, null,null,null);
			dis();
		} else if (v == female_layout || v == female_layout.getChildAt(0)) {
			((RadioButton) female_layout.getChildAt(0)).setChecked(true);
			((RadioButton) male_layout.getChildAt(0)).setChecked(false);
			children_sex.setText("女");
			sex = "female";
			saveData(null, sex, null,null,null);
			dis();
		} else if (v == children_height) {
			if (isShow) {
				isShow = false;
				Utils.showPop(wandhPop, mContext, R.layout.changechdata);
				// unit_tv also acts as the mode flag that confirm_hw reads; digits_tv is the
				// separator between the second and third wheels, empty for cm and a dot for kg.
				unit_tv.setText("cm");
				digits_tv.setText("");
				getHData();
			}
		} else if (v == children_weight) {
			if (isShow) {
				isShow = false;
				Utils.showPop(wandhPop, mContext, R.layout.changechdata);
				unit_tv.setText("kg");
				digits_tv.setText(".");
				getWData();
			}
		} else if (v == cancel_hw) {
			Utils.disPop(wandhPop);
		} else if (v == confirm_hw) {
			String tx = unit_tv.getText().toString();
			if (tx.equals("cm")) {
				// Zeros are dropped from the first two wheels only while they lead: 1,2,5 gives
				// 125cm, 0,5,3 gives 53cm and 0,0,7 gives 7cm, since the third wheel is always
				// appended.
				String text = "";
				if (!tens.equals("0")) {
					text = text + tens;
				}
				// 只省略前导零
				if (!tens.equals("0") || !digits.equals("0")) {
					text = text + digits;
				}
				children_height.setText(text + pointnum + "cm");
				// The value is passed without its cm suffix; saveData strips a suffix if one is
				// present.
				saveData(null, null, null,text+pointnum, null);
			} else if (tx.equals("kg")) {
				String text = "";
				// Only a zero tens wheel is dropped, so 3,2,5 gives 32.5kg and 0,0,4 gives 0.4kg.
				if (!tens.equals("0")) {
					text = text + tens;
				}
				children_weight.setText(text + digits + "." + pointnum + "kg");
				saveData(null, sex, null,null,text + digits + "." + pointnum);
			}
			Utils.disPop(wandhPop);
		}else if(v == children_name){
			// Both name fields are edited in UpdateActivity under request code 8, whose result
			// onActivityResult applies.
			Intent intent = new Intent(this, UpdateActivity.class);
			intent.putExtra("children", children);
			intent.putExtra("field", "children_name");
			intent.putExtra("fieldvalue", children_name.getText().toString());
			startActivityForResult(intent, 8);
		}else if(v == children_nickname){
			Intent intent = new Intent(this, UpdateActivity.class);
			intent.putExtra("children", children);
			intent.putExtra("field", "children_nickname");
			intent.putExtra("fieldvalue", children_nickname.getText().toString());
			startActivityForResult(intent, 8);
		}
	}

	@SuppressLint("NewApi")
	private void showPop(final String[] num, final TextView textView) {
		View outerView = LayoutInflater.from(this).inflate(
				R.layout.wheelviewpop, null);
		WheelView wv = (WheelView) outerView.findViewById(R.id.choose_wheel);
		wv.setOffset(2);
		wv.setItems(Arrays.asList(num));
		wv.setSeletion(0);
		wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				textView.setText(item);
			}
		});

		new AlertDialog.Builder(this).setView(outerView)
				.setPositiveButton("完成", null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						isShow = true;
					}
				}).show();
	}

	/**
	 * Hides the avatar and sex popups together; dismissing one that is not showing is passed to
	 * Utils.disPop as well.
	 */
	private void dis() {
		Utils.disPop(avaPop);
		Utils.disPop(sexPop);
	}

	/**
	 * 保存头像
	 */
	private void saveImg() {

		Utils.showToast(this, "正在修改");
		// loading加载圈
		loadPop.showAtLocation(getLayoutInflater().inflate(R.layout.changechdata, null),Gravity.CENTER, 0, 0);
		// Without a new bitmap, the last encoded base64Bit is reused; when that is blank, no
		// upload is sent.
		if (srcBitmap != null) {
			base64Bit = BitmapUtils.bitmap2base64(srcBitmap);
		}
		if (Utils.isNotBlank(base64Bit)) {
			// The upload reply comes back as what 2, and its retbody is then saved as the avatar
			// URL.
			uploadThread.uploadImg(handler, 2, "child",
					"data:image/jpeg;base64," + base64Bit);
		}
	}

	private void saveData(String avatar, String sex, String birthday,String hei,String wei) {
		// The loading popup is shown here only for non-avatar saves, because the avatar path
		// already showed it in saveImg, and only for a child with an id, the only one a request
		// is sent for. Every handler message hides it again.
		if(Utils.isBlank(avatar) && children != null && Utils.isNotBlank(children.getId())){
			// loading加载圈
			loadPop.showAtLocation(getLayoutInflater().inflate(R.layout.changechdata, null),Gravity.CENTER, 0, 0);
			Utils.showToast(this, "正在修改");
		}
		// A trailing unit is stripped before parsing, so "125cm" and "125" both give 125.0; blank
		// input gives -1.
		if(Utils.isNotBlank(hei)){
			height = Double.parseDouble(hei.endsWith("cm") ? hei.substring(0, hei.indexOf("cm")) : hei);
		}else{
			height = -1d;
		}
		if(Utils.isNotBlank(wei)){
			weight = Double.parseDouble(wei.endsWith("kg") ? wei.substring(0, wei.indexOf("kg")) : wei);
		}else{
			weight = -1d;
		}
		// The request goes out with the changed field and nulls for the rest, and its reply
		// arrives as what 1.
		if (children != null && Utils.isNotBlank(children.getId())) {
			childrenThread.updateChildrenInfoHttp(handler, 1,
					children.getId(), null, null, sex, null, birthday,height,
					weight, null, null, avatar);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Built before the switch because cases 2, 4 and 5 all use it to launch the crop screen.
		Intent intent = new Intent(this, CropImageActivity.class);
		// Cancelled or failed results are ignored for every request code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 7: // 裁剪
				try {
					String path = data.getStringExtra("savepath");
					/* 获取图片 */
					srcBitmap = BitmapUtils.getBitmapFromUri(Uri.parse(path),
							this);

					// The crop output is compressed against a 100x100 sample of the default avatar
					// drawable, turned round for display and then uploaded through saveImg; the
					// upload itself uses srcBitmap, not the rounded copy.
					if (srcBitmap != null) {
						
						/* 压缩Bitmap */
						Bitmap destBitmap = BitmapUtils.compressBit(
								srcBitmap,
								BitmapUtils.decodeSampledBitmapFromResource(
										getResources(),
										R.drawable.changechdata_ava, 100, 100));
						/*成圆形Bitmap*/
						Bitmap descBitmap = BitmapUtils
								.toRoundBitmap(destBitmap);
						children_ava.setImageBitmap(descBitmap);
						/* 保存 */
						saveImg();
					}
				} catch (OutOfMemoryError e) {
					// Decoding or compressing a large image can exhaust memory; in that case the
					// user is asked to retry and nothing is uploaded.
					Utils.showToast(this, "裁剪失败请重试。");
				}
				break;
			case 2:// 拍照

				// The capture is cropped from PictureUtil.imageUri, initialised in onCreate, to a
				// square 300x300 result that returns as request 7.
				intent.putExtra("circleCrop", "false");
				intent.putExtra("image-path", PictureUtil.imageUri.toString());
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 300);
				intent.putExtra("outputY", 300);
				intent.putExtra("scale", true);
				intent.putExtra("scaleUpIfNeeded", true);
				intent.putExtra("ischecksize", true);
				startActivityForResult(intent, 7);
				break;
			case 4:// 相册
			case 5:// 相册
				// An album pick is cropped from the URI it returns, with the same square 300x300
				// settings.
				Uri originalUri = data.getData();
				// 进入裁剪Activity
				intent.putExtra("circleCrop", "false");
				intent.putExtra("image-path", originalUri.toString());
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 300);
				intent.putExtra("outputY", 300);
				intent.putExtra("scale", true);
				intent.putExtra("scaleUpIfNeeded", true);
				intent.putExtra("ischecksize", true);
				startActivityForResult(intent, 7);
				break;
			case 8:
				// UpdateActivity returns the edited child, which replaces the held one and is
				// passed back to the caller with code 10.
				children = (Children) data.getSerializableExtra("children");
				setData(children);
				Intent intentR = this.getIntent();
				intentR.putExtra("newChildren", children);
				this.setResult(10, intentR);//10返回成功结果
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		childrenThread.stopRunnable();
		uploadThread.stopRunnable();
	}

	@Override
	public void onDismiss() {
		// Shared by all three popups: it restores full window opacity and sets isShow again so the
		// height and weight picker can reopen.
		android.view.WindowManager.LayoutParams lp = getWindow()
				.getAttributes();
		lp.alpha = 1f;
		getWindow().setAttributes(lp);

		if (!isShow) {
			isShow = true;
		}

	}

	@SuppressWarnings("deprecation")
	public Dialog onCreateDialog(Context context, int mYear, int mMonth,
			int mDay, final TextView time) {

		DatePickerDialog dpd = new DatePickerDialog(context,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker dp, int year, int month,
							int dayOfMonth) {
						String mm = "";
						String dd = "";
						// month is zero-based, so values below 9 stand for January to September
						// and get a leading zero; e.g. month 2 and day 8 give 03 and 08.
						if (month < 9) {
							mm = "0" + (month + 1);
						} else {
							mm = (month + 1) + "";
						}
						if (dayOfMonth <= 9) {
							dd = "0" + dayOfMonth;
						} else {
							dd = dayOfMonth + "";
						}
						time.setText(year + "-" + mm + "-" + dd);
						// The picked date is shown and saved at once, and it is sent as the
						// birthday only.
						saveData(null, null, year + "-" + mm + "-" + dd,null,null);
					}

				}, mYear, mMonth, mDay);

		// Dates after the current moment cannot be picked.
		dpd.getDatePicker().setMaxDate(System.currentTimeMillis());
		return dpd;
	}

	// Handler设置
	Handler handler = new BaseHandler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every reply hides the loading popup first, to match the show in saveImg and
			// saveData.
			Utils.disPop(loadPop);
			if (msg.what == 0) {// 添加
				if (msg.obj != null) {
					JSONObject data = (JSONObject) msg.obj;
					int retcode = data.optInt("retcode");
					// Only a retcode of 0 reports success and closes the screen; any other retcode
					// leaves it open with no message.
					if (retcode == 0) {
						Utils.showToast(ChangeChDataActivity.this, "添加成功");
						setResult(10);
						finish();
					}
				}

			} else if (msg.what == 1) {//修改孩子信息
				if (msg.obj != null) {
					// An update reply starts a fresh detail fetch under what 3, so the child
					// handed back comes from the server's reply.
					childrenThread.getChildrenDetailHttp(handler, 3,children.getId());
				}

			} else if (msg.what == 2) {
				if (msg.obj != null) {
					// retbody holds the uploaded image URL; saving it as the avatar runs the what
					// 1 and then what 3 chain.
					String Url = ((JSONObject) msg.obj).optString("retbody");
					saveData(Url, null, null,null,null);

				}
			} else if (msg.what == 100) {//查询孩子详情
				if (msg.obj != null) {
					Utils.disPop(loadPop);
					change_children_layout.setVisibility(View.VISIBLE);
					setData((Children) msg.obj);
				}
			}else if (msg.what == 3) {//修改孩子信息成功，重获孩子信息
				// Result 10 carries newChildren back to the caller while the activity stays open
				// for more edits.
				if (msg.obj != null) {
					Utils.showToast(ChangeChDataActivity.this, "修改成功");
					Intent intent = getIntent();
					intent.putExtra("newChildren", (Children) msg.obj);
					setResult(10,intent);
				}
			}
		}
	};

}

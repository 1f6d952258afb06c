/*
 * Runs a form screen where a child's profile is entered and submitted. onClick handles every tap
 * and opens three popups: one to pick the photo source, one for sex, and one shared height/weight
 * picker whose three PickerView columns write into the shared fields tens, digits and pointnum.
 * Photos from the camera or album go through CropImageActivity (request 7), and the cropped
 * picture is shown as a round avatar. Saving first checks that name, sex and birthday are filled
 * in. If there is a photo, it is uploaded through UploadThread (message 2) and the returned URL is
 * passed to saveData. saveData posts the form through ChildrenThread (message 0), and a retcode of
 * 0 finishes the screen with result 10.
 */
package io.esse.yiweilai.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import io.esse.yiweilai.thread.ChildrenThread;
import io.esse.yiweilai.thread.UploadThread;
import io.esse.yiweilai.utils.BitmapUtils;
import io.esse.yiweilai.utils.PictureUtil;
import io.esse.yiweilai.utils.Utils;
import io.esse.yiweilai.view.PickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class AddChildrenActivity extends BaseActivity implements
		View.OnClickListener, PopupWindow.OnDismissListener {

	private ImageView back_tv;// 返回按钮
	private TextView name_tv;// 标题
	private TextView btn_tv;;// 保存按钮
	private ImageView children_add_ava;// 头像
	private TextView children_add_name;// 姓名
	private TextView children_add_age;// 年龄
	private TextView children_add_nickname;// 昵称
	private TextView children_add_height;// 身高
	private TextView children_add_weight;// 体重
	private TextView children_add_school;// 学校
	private TextView children_add_desc;// 描述
	private TextView children_add_sex;// 性别
	private TextView children_add_birthday;// 生日

	/**
	 * srcBitmap holds the last cropped photo decoded in onActivityResult case 7; saveImg encodes
	 * it to base64 when the user saves.
	 */
	private Bitmap bit, srcBitmap;
	private String base64Bit;// 头像转base64编码

	private View avaView;// 获取(拍摄/相册)pop布局
	private PopupWindow avaPop;
	private TextView camera, gallery;

	private View sexView;// 获取(性别男/女)pop布局
	private PopupWindow sexPop;
	private LinearLayout male_layout, female_layout;

	private ChildrenThread childrenThread;
	private UploadThread uploadThread;
	private PopupWindow wandhPop;
	private PickerView tens_lv, digits_lv, pointnum_lv;
	/**
	 * These three values hold the current picker selections, set by the onSelect listeners in
	 * click(). getHData and getWData reset them to "1" each time the popup opens, and confirm_hw
	 * joins them into the displayed text.
	 */
	private String tens = "1";
	private String digits = "1";
	private String pointnum = "1";
	private TextView digits_tv, unit_tv;
	private LinearLayout cancel_hw, confirm_hw;

	private SharedPreferences preferences;

	/**
	 * Set to false when the height or weight popup opens and back to true in onDismiss, so a
	 * second tap while the popup is open does nothing.
	 */
	private boolean isShow = true;// 身高体重弹窗是否可以弹出
	@Override
	public void onClick(View v) {
		if (v == back_tv) {
			finish();
		} else if (v == btn_tv) {
			saveImg();// 保存图片
		} else if (v == children_add_ava) {
			Utils.showPop(avaPop, this, R.layout.addchildren);
		} else if (v == camera) {
			PictureUtil.getImageFromCamera(this);
			dis();
		} else if (v == gallery) {
			PictureUtil.getImageFromAlbum(this);
			dis();
		} else if (v == children_add_sex) {
			Utils.showPop(sexPop, this, R.layout.addchildren);
		} else if (v == children_add_birthday) {
			Calendar c = Calendar.getInstance();
			String date = children_add_birthday.getText().toString();
			// Only a 10-character text is parsed, with year, month and day taken from fixed
			// positions. For example, "2015-06-09" gives 2015, 6 and 9. The month is lowered by 1
			// to match the zero-based Calendar.MONTH that the fallback branch passes.
			if (Utils.isNotBlank(date) && date.length() == 10) {
				String year = date.substring(0, 4);
				String month = date.substring(5, 7);
				String day = date.substring(8, 10);
				Utils.onCreateDialog(this, Integer.parseInt(year),
						Integer.parseInt(month) - 1, Integer.parseInt(day),
						children_add_birthday).show();
			} else {
				Utils.onCreateDialog(this, c.get(Calendar.YEAR),
						c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
						children_add_birthday).show();
			}
		} else if (v == male_layout) {
			((RadioButton) female_layout.getChildAt(0)).setChecked(false);
			((RadioButton) male_layout.getChildAt(0)).setChecked(true);
			children_add_sex.setText("男");
			dis();
		} else if (v == female_layout) {
			((RadioButton) female_layout.getChildAt(0)).setChecked(true);
			((RadioButton) male_layout.getChildAt(0)).setChecked(false);
			children_add_sex.setText("女");
			dis();
		} else if (v == male_layout.getChildAt(0)) {
			((RadioButton) female_layout.getChildAt(0)).setChecked(false);
			((RadioButton) male_layout.getChildAt(0)).setChecked(true);
			children_add_sex.setText("男");
			dis();
		} else if (v == female_layout.getChildAt(0)) {
			((RadioButton) female_layout.getChildAt(0)).setChecked(true);
			((RadioButton) male_layout.getChildAt(0)).setChecked(false);
			children_add_sex.setText("女");
			dis();
		} else if (v == children_add_height) {
			if (isShow) {
				isShow = false;
				Utils.showPop(wandhPop, mContext, R.layout.addchildren);
				unit_tv.setText("cm");
				// An empty separator means height is read as three whole digits; the weight branch
				// shows "." so the third column reads as one decimal place.
				digits_tv.setText("");
				getHData();
			}
		} else if (v == children_add_weight) {
			if (isShow) {
				isShow = false;
				Utils.showPop(wandhPop, mContext, R.layout.addchildren);
				unit_tv.setText("kg");
				digits_tv.setText(".");
				getWData();
			}
		} else if (v == cancel_hw) {
			Utils.disPop(wandhPop);
		} else if (v == confirm_hw) {
			String tx = unit_tv.getText().toString();
			// The unit label set when the popup opened decides the format. For height, tens and
			// digits drop leading zeros: 1,2,5 gives "125cm", 0,9,8 gives "98cm" and 0,0,7 gives
			// "7cm".
			if (tx.equals("cm")) {
				String text = "";
				if(!tens.equals("0")){
					text = text+tens;
				}
				// 只去掉前导的0
				if(!digits.equals("0") || text.length() > 0){
					text = text+digits;
				}
				children_add_height.setText(text + pointnum + "cm");
			} else if (tx.equals("kg")) {
				// For weight, only tens is dropped when it is zero and digits always stays before
				// the point: 0,3,5 gives "3.5kg" and 2,3,5 gives "23.5kg".
				String text = "";
				if(!tens.equals("0")){
					text = text+tens;
				}
				children_add_weight.setText(text + digits + "." + pointnum
						+ "kg");
			}
			Utils.disPop(wandhPop);
		} else if (v == children_add_name) {
			// Name and nickname are edited on AdddateActivity; the value comes back through
			// onActivityResult case 8.
			stratAct("children_add_name", children_add_name.getText().toString());
		} else if (v == children_add_nickname) {
			stratAct("children_add_nickname", children_add_nickname.getText().toString());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addchildren);
		initView();
		// Puts a fresh random .jpg name under IMAGE_FILE_LOCATION into the static field before
		// initImageUri runs; case 2 of onActivityResult later hands PictureUtil.imageUri to the
		// cropper.
		PictureUtil.IMAGE_LOCATION = PictureUtil.IMAGE_FILE_LOCATION + "/"
				+ UUID.randomUUID() + ".jpg";
		PictureUtil.initImageUri();// 设置系统照片保存地址
	}

	/**
	 * Must run before click(), which attaches listeners to the views and popups built here,
	 * including those that getHW creates.
	 */
	private void initView() {
		uploadThread = new UploadThread();
		childrenThread = new ChildrenThread();
		back_tv = (ImageView) findViewById(R.id.back_tv);
		name_tv = (TextView) findViewById(R.id.name_tv);
		name_tv.setText("添加孩子");
		btn_tv = (TextView) findViewById(R.id.btn_tv);
		btn_tv.setText("保存");
		children_add_ava = (ImageView) findViewById(R.id.children_add_ava);
		children_add_name = (TextView) findViewById(R.id.children_add_name);
		children_add_age = (TextView) findViewById(R.id.children_add_age);
		children_add_nickname = (TextView) findViewById(R.id.children_add_nickname);
		children_add_height = (TextView) findViewById(R.id.children_add_height);
		children_add_weight = (TextView) findViewById(R.id.children_add_weight);
		children_add_school = (TextView) findViewById(R.id.children_add_school);
		children_add_desc = (TextView) findViewById(R.id.children_add_desc);
		children_add_sex = (TextView) findViewById(R.id.children_add_sex);
		children_add_birthday = (TextView) findViewById(R.id.children_add_birthday);

		avaView = getLayoutInflater().inflate(R.layout.addphotopop, null);
		camera = (TextView) avaView.findViewById(R.id.camera);
		gallery = (TextView) avaView.findViewById(R.id.gallery);
		// The popup is four fifths of the display width; for a 1080-pixel display that is 1080 -
		// 216 = 864.
		avaPop = Utils.getPopupWindow5(avaView, this, Constants.displayWidth
				- (Constants.displayWidth / 5), LayoutParams.WRAP_CONTENT);

		sexView = getLayoutInflater().inflate(R.layout.sexpop, null);
		male_layout = (LinearLayout) sexView.findViewById(R.id.male_layout);
		female_layout = (LinearLayout) sexView.findViewById(R.id.female_layout);
		sexPop = Utils.getPopupWindow5(sexView, this, Constants.displayWidth
				- (Constants.displayWidth / 5), Constants.displayHeight / 4);
		getHW();
		click();
	}

	/**
	 * Height columns: the first offers only 0 or 1 and the other two offer 0–9, so the result is a
	 * whole number from 0 to 199 cm. If no onSelect fires before confirming, the reset values give
	 * "111cm".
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
	 * Weight columns all offer 0–9, which with the decimal point covers 0.0 to 99.9 kg. Without
	 * any selection, confirming gives "11.1kg".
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
	/**
	 * 身高和体重弹出
	 */
	private void getHW() {
		// The popup is built once and reused for both height and weight; unit_tv doubles as the
		// mode flag that confirm_hw reads.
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
		if(Utils.isBlank(name)){
			
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closes the loading popup that saveImg or saveData may have shown, so it is not left open
		// when the screen stops.
		Utils.disPop(loadPop);
	}

	/**
	 * 事件
	 */
	private void click() {
		back_tv.setOnClickListener(this);
		btn_tv.setOnClickListener(this);
		children_add_ava.setOnClickListener(this);
		camera.setOnClickListener(this);
		gallery.setOnClickListener(this);
		children_add_sex.setOnClickListener(this);
		children_add_birthday.setOnClickListener(this);
		male_layout.setOnClickListener(this);
		female_layout.setOnClickListener(this);
		male_layout.getChildAt(0).setOnClickListener(this);
		female_layout.getChildAt(0).setOnClickListener(this);
		// All three popups share onDismiss, which restores the window alpha and clears the isShow
		// lock whichever popup closed.
		avaPop.setOnDismissListener(this);
		sexPop.setOnDismissListener(this);
		wandhPop.setOnDismissListener(this);
		cancel_hw.setOnClickListener(this);
		confirm_hw.setOnClickListener(this);
		children_add_name.setOnClickListener(this);
		children_add_nickname.setOnClickListener(this);
		children_add_height.setOnClickListener(this);
		children_add_weight.setOnClickListener(this);

		// The listeners only store the selected text; nothing is written to the form until
		// confirm_hw is tapped.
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
	 * 开启跳转页面
	 * @param field 字段名
	 * @param fieldvalue 传递内容
	 */
	private void stratAct(final String field, final String fieldvalue){
		// Request code 8 is matched in onActivityResult. The field name sent here comes back in
		// the result and is compared with childrenField to pick the view to update.
		final Intent intent = new Intent(mContext,AdddateActivity.class);
		intent.putExtra("children", "children");
		intent.putExtra("field", field);
		intent.putExtra("fieldvalue", fieldvalue);
		startActivityForResult(intent, 8);
	}
	
	/**
	 * Called after a photo source or sex is chosen; it closes both the avatar and sex popups,
	 * whichever one is showing.
	 */
	private void dis() {
		Utils.disPop(avaPop);
		Utils.disPop(sexPop);
	}

	/**
	 * 点击保存 保存图片
	 */
	private void saveImg() {
		// The checks run in the order name, sex, birthday, and only the first blank field gets a
		// toast. When all three are present, the loading popup is shown. If there is a photo, it
		// is uploaded as a data URI and the handler continues with saveData; otherwise
		// saveData(null) posts without an avatar.
		String name = children_add_name.getText().toString();
		String sex = children_add_sex.getText().toString();
		String birthday = children_add_birthday.getText().toString();
		if (Utils.isBlank(name)) {
			Utils.showToast(this, "请填写孩子姓名");
			Utils.disPop(loadPop);
		} else if (Utils.isBlank(sex)) {
			Utils.showToast(this, "请填写孩子性别");
			Utils.disPop(loadPop);
		} else if (Utils.isBlank(birthday)) {
			Utils.showToast(this, "请填写孩子出生日期");
			Utils.disPop(loadPop);
		} else {
			Utils.showToast(this, "正在添加");
			loadPop.showAtLocation(
					getLayoutInflater().inflate(R.layout.addchildren, null),
					Gravity.CENTER, 0, 0);
			if (srcBitmap != null) {
				base64Bit = BitmapUtils.bitmap2base64(srcBitmap);
			}
			if (Utils.isNotBlank(base64Bit)) {
				uploadThread.uploadImg(handler, 2, "child",
						"data:image/jpeg;base64," + base64Bit);
			} else {
				saveData(null);
			}
		}
	}

	/**
	 * 保存图片和信息 添加孩子
	 * 
	 * @param avatar 头像地址
	 */
	private void saveData(String avatar) {
		// Reads every field again at send time, so the values reflect the form when the request
		// goes out rather than when save was tapped.
		String name = children_add_name.getText().toString();
		String age = children_add_age.getText().toString();
		String sex = children_add_sex.getText().toString();
		String birthday = children_add_birthday.getText().toString();
		String nickname = children_add_nickname.getText().toString();
		String hei = children_add_height.getText().toString();
		String wei = children_add_weight.getText().toString();
		String school = children_add_school.getText().toString();
		String description = children_add_desc.getText().toString();
		// Only an exact "男" maps to male; any other non-blank label sent here maps to female.
		if (sex.equals("男")) {
			sex = "male";
		} else {
			sex = "female";
		}
		double height = 0;
		double weight = 0;
		if(Utils.isNotBlank(hei)){
			// The unit suffix is cut off before parsing, so "125cm" becomes 125.0 and "23.5kg"
			// becomes 23.5; a blank field stays 0.
			if(hei.endsWith("cm")){
				hei = hei.substring(0, hei.indexOf("cm"));
			}
			height = Double.parseDouble(hei);
		}
		if(Utils.isNotBlank(wei)){
			if(wei.endsWith("kg")){
				wei = wei.substring(0, wei.indexOf("kg"));
			}
			weight = Double.parseDouble(wei);
		}
		if(Utils.isBlank(avatar)){
			loadPop.showAtLocation(
					getLayoutInflater().inflate(R.layout.addchildren, null),
					Gravity.CENTER, 0, 0);
			Utils.showToast(this, "正在添加");
		}
		// The reply comes back to handler as message 0.
		childrenThread.perfectChildrenInfoHttp(handler, name, nickname, sex, age, birthday,
				height,weight, school, description,avatar);
	}

	/**
	 * Message 0 carries the save reply: retcode 0 shows a toast, sets result 10 for the caller and
	 * closes the screen, and other codes are not acted on here. Message 2 carries the upload
	 * reply, whose retbody is passed to saveData as the avatar address.
	 */
	Handler handler = new BaseHandler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				if (msg.obj != null) {
					JSONObject objson = (JSONObject) msg.obj;
					int rescode = objson.optInt("retcode");
					if (rescode == 0) {
						Utils.showToast(AddChildrenActivity.this, "添加成功");
						setResult(10);
						finish();
					}
				}
			} else if (msg.what == 2) {
				if (msg.obj != null) {
					JSONObject objson = (JSONObject) msg.obj;
					String Url = objson.optString("retbody");
					saveData(Url);
				}
			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Uri originalUri;// 照片Uri
		String picPath;// 图片路径
		Intent intent = new Intent(this, CropImageActivity.class);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 2:
				/** 相机部分代码 **/
				intent.putExtra("circleCrop", "false");
				intent.putExtra("image-path", PictureUtil.imageUri.toString());
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 300);
				intent.putExtra("outputY", 300);
				intent.putExtra("scale", true);
				intent.putExtra("scaleUpIfNeeded", true);
				intent.putExtra("ischecksize", true);
				// 打开裁剪页面 requestcode固定为7
				startActivityForResult(intent, 7);
				break;
			case 4:
			case 5:
				// 先得到Uri，之后传给裁剪界面裁剪，裁剪界面通过Intent传回保存的路径
				originalUri = data.getData(); // 获得图片的uri
				intent.putExtra("circleCrop", "false");
				intent.putExtra("image-path", originalUri.toString());
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 300);
				intent.putExtra("outputY", 300);
				intent.putExtra("scale", true);
				intent.putExtra("scaleUpIfNeeded", true);
				intent.putExtra("ischecksize", true);
				// 打开裁剪页面 requestcode固定为7
				startActivityForResult(intent, 7);
				break;
			case 7:
				/**
				 * 裁剪完毕回传 读取裁剪界面传回的保存路径 把图片压缩成圆形设置到ImageView上
				 **/
				try {
					picPath = data.getStringExtra("savepath");
					srcBitmap = BitmapUtils.getBitmapFromUri(
							Uri.parse(picPath), this);
					if (srcBitmap != null) {
						// The cropped bitmap is passed to compressBit together with the default
						// avatar drawable decoded with size arguments 100, 100, then made round
						// before it is shown. srcBitmap keeps the uncompressed crop for upload,
						// and an OutOfMemoryError here only shows a toast.
						Bitmap descBitmap = BitmapUtils.toRoundBitmap(BitmapUtils.compressBit(srcBitmap,
								BitmapUtils.decodeSampledBitmapFromResource(getResources(),
										R.drawable.changechdata_ava, 100, 100)));
						children_add_ava.setImageBitmap(descBitmap);
					}
				} catch (OutOfMemoryError e) {
					Utils.showToast(this, "裁剪失败请重试。");
				}
				break;
			case 8:
				String field = data.getStringExtra("field");
				String fieldValue = data.getStringExtra("fieldvalue");
				// The returned field name is compared with childrenField, so index 0 updates the
				// name view and index 1 updates the nickname view.
				if(field.equals(childrenField[0])){//姓名
					children_add_name.setText(fieldValue);
				}else if(field.equals(childrenField[1])){//昵称
					children_add_nickname.setText(fieldValue);
				}
				break;
			}
		}
	}
	@Override
	public void onDismiss() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 1f;
		getWindow().setAttributes(lp);
		if(!isShow){
			isShow = true;
		}
	}
	/**
	 * The entries must match the field strings passed to stratAct from onClick, or case 8 will not
	 * recognise the returned value.
	 */
	private String[] childrenField = {"children_add_name","children_add_nickname"};
	@Override
	protected void onDestroy() {
		// Calls stopRunnable on both worker objects created in initView when the screen is
		// destroyed.
		super.onDestroy();
		childrenThread.stopRunnable();
		uploadThread.stopRunnable();
	}
}

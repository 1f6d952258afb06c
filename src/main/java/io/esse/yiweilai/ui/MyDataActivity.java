/*
 * Lets a logged-in family view and edit its profile: the nickname, phone, QQ, WeChat, email and
 * address fields each open UpdateActivity with the field key and current value, the avatar is
 * picked, cropped and uploaded, and the region is chosen in a three-level province, city and
 * county popup. setData fills the views from the Family singleton and rebuilds the picker lists
 * from provinceNum, cityNum and areaNum, which setNum and onItemClick keep in step with the static
 * Constants.addressDatas tree. Popup picks collect in the addrcode field and reach the server only
 * when confirm passes its county code to saveData. Server replies arrive through handler: reply 1
 * carries the uploaded image URL, and reply 2 ends a save by refreshing the views.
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.esse.yiweilai.R;
import io.esse.yiweilai.adapter.CityAdapter;
import io.esse.yiweilai.adapter.CountyAdapter;
import io.esse.yiweilai.adapter.ProvinceAdapter;
import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.entity.Addrcode;
import io.esse.yiweilai.entity.AddressData;
import io.esse.yiweilai.entity.Family;
import io.esse.yiweilai.thread.LoginThread;
import io.esse.yiweilai.thread.UploadThread;
import io.esse.yiweilai.utils.BitmapUtils;
import io.esse.yiweilai.utils.PictureUtil;
import io.esse.yiweilai.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class MyDataActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {

	private ImageView back_tv;
	private TextView name_tv;
	private TextView btn_tv;

	private ImageView change_user_ava;
	private TextView user_nickname;
	private TextView user_phone;
	private TextView user_qq;
	private TextView user_wechat;
	private TextView user_email;
	private TextView user_province;
	private TextView user_city;
	private TextView user_area;
	private TextView user_address;
	private TextView user_desc;

	private ListView province_lv;
	private ListView city_lv;
	private ListView county_lv;
	private LinearLayout myshopaddress_layout;
	List<AddressData> addressDatas = new ArrayList<AddressData>();
	private List<AddressData> cityList = new ArrayList<AddressData>();
	private List<AddressData> countyList = new ArrayList<AddressData>();

	/**
	 * Indices into Constants.addressDatas, the chosen province's city list and the chosen city's
	 * county list. They start at 0, are set by setNum and onItemClick, and setData reads them to
	 * rebuild the picker lists and restore each adapter's selected row.
	 */
	private int provinceNum = 0, cityNum = 0, areaNum = 0;

	private RelativeLayout province_tv;
	private RelativeLayout city_tv;
	private RelativeLayout county_tv;
	private LinearLayout cancel_addressc;
	private LinearLayout confirm_addressc;

	/** 地址选择器的适配器 */
	private ProvinceAdapter provinceAdapter;
	private CityAdapter cityAdapter;
	private CountyAdapter countyAdapter;

	/** 地址选择器 */
	private PopupWindow addressPop;
	/** 头像选择器 */
	private PopupWindow avaPop;
	/** 头像选择器的拍照/相册布局 */
	private View avaView;

	private TextView camera;
	private TextView gallery;

	private Bitmap srcBitmap;
	private String base64Bit;
	private LoginThread loginThread;
	private UploadThread uploadThread;
	/**
	 * Decoded once at 100x100 from family_ava and passed with the avatar URL to Utils.loadImg on
	 * each setData call.
	 */
	private Bitmap bit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mydata);
		initView();
		// The static image path gets a fresh random file name on each creation, and it is assigned
		// before initImageUri. Request 2 in onActivityResult reads PictureUtil.imageUri, so this
		// pair must run before any image request is started.
		PictureUtil.IMAGE_LOCATION = PictureUtil.IMAGE_FILE_LOCATION + "/"
				+ UUID.randomUUID() + ".jpg";
		PictureUtil.initImageUri();
	}

	private void initView() {
		loginThread= new LoginThread();
		uploadThread = new UploadThread();
		bit = BitmapUtils.decodeSampledBitmapFromResource(getResources(),
				R.drawable.family_ava, 100, 100);
		// All views, including the popup views below, are looked up before click and setData run,
		// because setData writes into the picker tabs and click registers listeners on every one
		// of them.
		back_tv = (ImageView) findViewById(R.id.back_tv);
		name_tv = (TextView) findViewById(R.id.name_tv);
		name_tv.setText("修改家庭信息");
		btn_tv = (TextView) findViewById(R.id.btn_tv);
		btn_tv.setText("");
		btn_tv.setVisibility(View.GONE);

		change_user_ava = (ImageView) findViewById(R.id.change_user_ava);
		user_nickname = (TextView) findViewById(R.id.user_nickname);
		user_phone = (TextView) findViewById(R.id.user_phone);
		user_qq = (TextView) findViewById(R.id.user_qq);
		user_wechat = (TextView) findViewById(R.id.user_wechat);
		user_email = (TextView) findViewById(R.id.user_email);
		user_province = (TextView) findViewById(R.id.user_province);
		user_city = (TextView) findViewById(R.id.user_city);
		user_area = (TextView) findViewById(R.id.user_area);
		user_address = (TextView) findViewById(R.id.user_address);
		user_desc = (TextView) findViewById(R.id.user_desc);


		myshopaddress_layout = (LinearLayout) findViewById(R.id.myshopaddress_layout);

		/** 省市区三级地址选择器 */
		View addressView = getLayoutInflater().inflate(R.layout.addresschoose,
				null);
		province_lv = (ListView) addressView.findViewById(R.id.province_lv);
		city_lv = (ListView) addressView.findViewById(R.id.city_lv);
		county_lv = (ListView) addressView.findViewById(R.id.county_lv);

		cancel_addressc = (LinearLayout) addressView
				.findViewById(R.id.cancel_addressc);
		confirm_addressc = (LinearLayout) addressView
				.findViewById(R.id.confirm_addressc);

		province_tv = (RelativeLayout) addressView
				.findViewById(R.id.province_tv);
		city_tv = (RelativeLayout) addressView.findViewById(R.id.city_tv);
		county_tv = (RelativeLayout) addressView.findViewById(R.id.county_tv);

		// Width and height use integer division before multiplying. With a 1080x1920 display, the
		// address popup is 1080/5*4 = 864 wide and 1920/3*2 = 1280 high, and the avatar popup
		// below is 1080 - 216 = 864 wide with wrapped height.
		addressPop = Utils.getPopupWindow5(addressView, this,
				(Constants.displayWidth / 5) * 4,
				(Constants.displayHeight / 3) * 2);

		/** 从相册/相机获取的图片选择器 */
		avaView = getLayoutInflater().inflate(R.layout.addphotopop, null);
		camera = (TextView) avaView.findViewById(R.id.camera);
		gallery = (TextView) avaView.findViewById(R.id.gallery);
		avaPop = Utils.getPopupWindow5(avaView, this,
				Constants.displayWidth - Constants.displayWidth / 5,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		click();
		setData();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// setData also runs here, so the views are refilled from Family each time the activity
		// comes back to the front, for example after UpdateActivity closes. On the first launch
		// this means setData runs twice, once from initView and once here.
		setData();
	}

	/** 设置Textview的text */
	private void setData() {
		// Nothing is filled in, and no adapters are built, unless the family is logged in.
		if (Family.getInstance().isLogin()) {
			Family user = Family.getInstance();
			user_nickname.setText(user.getNickname());// 昵称
			user_phone.setText(user.getPhone());// 联系电话
			user_qq.setText(user.getQq());// QQ
			user_wechat.setText(user.getWechat());// 微信
			user_email.setText(user.getEmail());// 邮箱
			user_address.setText(user.getAddress());// 地址
			// A saved province name selects this branch: setNum finds the list indices for the
			// saved names, and the pending addrcode is reset to the saved values. This discards
			// any unconfirmed popup pick.
			if (user.getAddrcode() != null
					&& Utils.isNotBlank(user.getAddrcode().getProvince_name())) {
				String province_name = user.getAddrcode().getProvince_name();
				String city_name = user.getAddrcode().getCity_name();
				String county_name = user.getAddrcode().getCounty_name();
				user_province.setText(province_name + "-" + city_name + "-"
						+ county_name);
				setNum();
				((TextView) province_tv.getChildAt(1)).setText(province_name);
				((TextView) city_tv.getChildAt(1)).setText(city_name);
				((TextView) county_tv.getChildAt(1)).setText(county_name);
				addrcode.setProvince_name(user.getAddrcode().getProvince_name());
				addrcode.setProvince_code(user.getAddrcode().getProvince_code());
				addrcode.setCity_name(user.getAddrcode().getCity_name());
				addrcode.setCity_code(user.getAddrcode().getCity_code());
				addrcode.setCounty_name(user.getAddrcode().getCounty_name());
				addrcode.setCounty_code(user.getAddrcode().getCounty_code());
			}else if(Constants.addressDatas.size()>0){
				addrcode.setProvince_name(Constants.addressDatas.get(0).getName());
				addrcode.setProvince_code(Constants.addressDatas.get(0).getCode());
				addrcode.setCity_name(Constants.addressDatas.get(0).getList().get(0).getName());
				addrcode.setCity_code(Constants.addressDatas.get(0).getList().get(0).getCode());
				addrcode.setCounty_name(Constants.addressDatas.get(0).getList().get(0).getList().get(0).getName());
				addrcode.setCounty_code(Constants.addressDatas.get(0).getList().get(0).getList().get(0).getCode());
				// The family gets its own copy, so popup picks that are not confirmed stay out of it.
				Addrcode first = new Addrcode();
				first.setProvince_name(addrcode.getProvince_name());
				first.setProvince_code(addrcode.getProvince_code());
				first.setCity_name(addrcode.getCity_name());
				first.setCity_code(addrcode.getCity_code());
				first.setCounty_name(addrcode.getCounty_name());
				first.setCounty_code(addrcode.getCounty_code());
				user.setAddrcode(first);
				String province_name = Constants.addressDatas.get(0).getName();
				String city_name = Constants.addressDatas.get(0).getList().get(0).getName();
				String county_name = Constants.addressDatas.get(0).getList().get(0).getList().get(0).getName();
				user_province.setText(province_name + "-" + city_name + "-"
						+ county_name);
				((TextView) province_tv.getChildAt(1)).setText(province_name);
				((TextView) city_tv.getChildAt(1)).setText(city_name);
				((TextView) county_tv.getChildAt(1)).setText(county_name);
			}
			// The city and county lists are rebuilt from provinceNum and cityNum. While
			// Constants.addressDatas is still empty, both stay empty. A province with no cities
			// lists itself as its only city, and a city with no counties lists itself as its only
			// county, so the popup always has a row to select.
			cityList.clear();
			countyList.clear();
			// The ternary keeps provinceNum from indexing past the province list. For example,
			// provinceNum 3 with only 2 provinces gives null and leaves both lists empty.
			List<AddressData> cityList2 = Constants.addressDatas.size() > provinceNum
					? Constants.addressDatas.get(provinceNum).getList() : null;
			if (cityList2 != null && cityList2.size() > 0) {
				cityList.addAll(cityList2);
				// If cityNum is beyond the city list, the counties of the first city are shown.
				// For example, cityNum 4 in a province with 2 cities lists the counties of city 0.
				if (cityList2.size() > cityNum) {
					List<AddressData> countyList2 = cityList2.get(cityNum)
							.getList();
					if (countyList2 != null && countyList2.size() > 0) {
						countyList.addAll(countyList2);
					} else {
						countyList.add(cityList2.get(cityNum));
					}
				} else {
					List<AddressData> countyList2 = cityList2.get(0).getList();
					if (countyList2 != null && countyList2.size() > 0) {
						countyList.addAll(countyList2);
					} else {
						countyList.add(cityList2.get(0));
					}
				}
			} else if (Constants.addressDatas.size() > provinceNum) {
				cityList.add(Constants.addressDatas.get(provinceNum));
			}
			/** 获取省市区地址,分别设置地址选择器各个列表的数据 */
			provinceAdapter = new ProvinceAdapter(mContext,
					Constants.addressDatas);
			province_lv.setAdapter(provinceAdapter);
			provinceAdapter.setSelectedPosition(provinceNum);
			provinceAdapter.notifyDataSetChanged();
			cityAdapter = new CityAdapter(MyDataActivity.this, cityList);
			city_lv.setAdapter(cityAdapter);
			cityAdapter.setSelectedPosition(cityNum);
			cityAdapter.notifyDataSetChanged();
			countyAdapter = new CountyAdapter(mContext, countyList);
			county_lv.setAdapter(countyAdapter);
			countyAdapter.setSelectedPosition(areaNum);
			countyAdapter.notifyDataSetChanged();
			user_desc.setText(user.getDescription());
			Utils.loadImg(change_user_ava,user.getAvatar(),bit);
		}
	}

	/**
	 * Finds the list indices of the saved province, city and county names and writes their codes
	 * back into the family's Addrcode. Cities are looked for only in the saved province and
	 * counties only in the saved city. The scan returns at the county whose name matches. Any
	 * level with no match keeps its previous index, which is 0 at start.
	 */
	private void setNum() {
		for (int i = 0; i < Constants.addressDatas.size(); i++) {
			if (Constants.addressDatas.get(i).getName()
					.equals(Family.getInstance().getAddrcode().getProvince_name())) {
				provinceNum = i;
				// Besides setting indices, setNum overwrites the codes in the family's own
				// Addrcode with the codes from the address tree for the matched names.
				Family.getInstance().getAddrcode().setProvince_code(Constants.addressDatas.get(i).getCode());
			} else {
				continue;
			}
			for (int j = 0; j < Constants.addressDatas.get(i).getList().size(); j++) {
				if (Constants.addressDatas.get(i).getList().get(j).getName()
						.equals(Family.getInstance().getAddrcode().getCity_name())) {
					Family.getInstance().getAddrcode().setCity_code(Constants.addressDatas.get(i).getList().get(j).getCode());
					cityNum = j;
				} else {
					continue;
				}
				for (int k = 0; k < Constants.addressDatas.get(i).getList()
						.get(j).getList().size(); k++) {
					if (Constants.addressDatas.get(i).getList().get(j).getList()
							.get(k).getName()
							.equals(Family.getInstance().getAddrcode().getCounty_name())) {
						Family.getInstance().getAddrcode().setCounty_code(Constants.addressDatas.get(i).getList().get(j).getList().get(k).getCode());
						areaNum = k;
						// Returning here stops the search at the first full province, city and
						// county match. If the county is never found, the loops go on through the
						// remaining cities and provinces, and a later name match can still move
						// provinceNum or cityNum.
						return;
					}
				}
			}
		}
	}

	private void click() {
		back_tv.setOnClickListener(this);
		btn_tv.setOnClickListener(this);
		change_user_ava.setOnClickListener(this);
		user_province.setOnClickListener(this);
		user_city.setOnClickListener(this);
		user_area.setOnClickListener(this);

		camera.setOnClickListener(this);
		gallery.setOnClickListener(this);

		user_nickname.setOnClickListener(this);
		user_phone.setOnClickListener(this);
		user_qq.setOnClickListener(this);
		user_wechat.setOnClickListener(this);
		user_email.setOnClickListener(this);
		user_address.setOnClickListener(this);
		myshopaddress_layout.setOnClickListener(this);

		province_tv.setOnClickListener(this);
		city_tv.setOnClickListener(this);
		county_tv.setOnClickListener(this);
		cancel_addressc.setOnClickListener(this);
		confirm_addressc.setOnClickListener(this);
		province_lv.setOnItemClickListener(this);
		city_lv.setOnItemClickListener(this);
		county_lv.setOnItemClickListener(this);

		addressPop.setOnDismissListener(this);
		avaPop.setOnDismissListener(this);
	}


	@Override
	public void onClick(View v) {
		// Views are matched by identity against the stored fields, so a click on any view not
		// listed here does nothing.
		if (v == back_tv) {
			finish();
		} else if (v == myshopaddress_layout) {
			Intent intent = new Intent(MyDataActivity.this,
					ShopAddressActivity.class);
			startActivity(intent);
		} else if (v == change_user_ava) {
			Utils.showPop(avaPop, this, R.layout.mydata);
		} else if (v == camera) {
			PictureUtil.getImageFromCamera(this);
			// Both popups are dismissed right after the picker is launched, so the address popup
			// is closed too.
			dis();
		} else if (v == gallery) {
			PictureUtil.getImageFromAlbum(this);
			dis();
		} else if (v == user_province) {
			// Only the county list is forced visible before the popup opens. The province and city
			// lists keep whatever visibility the last pick or tab click left them with.
			county_lv.setVisibility(View.VISIBLE);
			Utils.showPop(addressPop, this, R.layout.mydata);
		} else if (v == user_nickname) {
			Intent intent = new Intent(MyDataActivity.this,
					UpdateActivity.class);
			// Every UpdateActivity request carries the "family" marker, the field key and the text
			// currently shown for that field.
			intent.putExtra("family", "family");
			intent.putExtra("field", "user_nickname");
			intent.putExtra("fieldvalue", user_nickname.getText().toString());
			startActivity(intent);
		} else if (v == user_phone) {
			Intent intent = new Intent(MyDataActivity.this,
					UpdateActivity.class);
			intent.putExtra("family", "family");
			intent.putExtra("field", "user_phone");
			intent.putExtra("fieldvalue", user_phone.getText().toString());
			startActivity(intent);
		} else if (v == user_qq) {
			Intent intent = new Intent(MyDataActivity.this,
					UpdateActivity.class);
			intent.putExtra("family", "family");
			intent.putExtra("field", "user_qq");
			intent.putExtra("fieldvalue", user_qq.getText().toString());
			// The three contact fields send all current contact values, not just the one being
			// edited, so the editor sees QQ, WeChat and email together.
			intent.putExtra("qq", user_qq.getText().toString());
			intent.putExtra("wechat", user_wechat.getText().toString());
			intent.putExtra("email", user_email.getText().toString());
			startActivity(intent);
		} else if (v == user_wechat) {
			Intent intent = new Intent(MyDataActivity.this,
					UpdateActivity.class);
			intent.putExtra("family", "family");
			intent.putExtra("field", "user_wechat");
			intent.putExtra("fieldvalue", user_wechat.getText().toString());
			intent.putExtra("qq", user_qq.getText().toString());
			intent.putExtra("wechat", user_wechat.getText().toString());
			intent.putExtra("email", user_email.getText().toString());
			startActivity(intent);
		} else if (v == user_email) {
			Intent intent = new Intent(MyDataActivity.this,
					UpdateActivity.class);
			intent.putExtra("family", "family");
			intent.putExtra("field", "user_email");
			intent.putExtra("fieldvalue", user_email.getText().toString());
			intent.putExtra("qq", user_qq.getText().toString());
			intent.putExtra("wechat", user_wechat.getText().toString());
			intent.putExtra("email", user_email.getText().toString());
			startActivity(intent);
		} else if (v == user_address) {
			Intent intent = new Intent(MyDataActivity.this,
					UpdateActivity.class);
			intent.putExtra("family", "family");
			intent.putExtra("field", "user_address");
			intent.putExtra("fieldvalue", user_address.getText().toString());
			startActivity(intent);
		} else if (v == cancel_addressc) {
			// Cancel only closes the popup. The pending addrcode keeps the unconfirmed pick until
			// setData resets it from saved data.
			Utils.disPop(addressPop);
		} else if (v == confirm_addressc) {
			// Only the pending county code is sent to the server. The province and city codes in
			// addrcode are not passed.
			saveData(null, addrcode.getCounty_code());
			Utils.disPop(addressPop);
		} else if (v == province_tv) {
			// The three tabs switch which list is shown. Exactly one list is visible after each
			// tab click.
			province_lv.setVisibility(View.VISIBLE);
			city_lv.setVisibility(View.INVISIBLE);
			county_lv.setVisibility(View.INVISIBLE);
		} else if (v == city_tv) {
			province_lv.setVisibility(View.INVISIBLE);
			city_lv.setVisibility(View.VISIBLE);
			county_lv.setVisibility(View.INVISIBLE);
		} else if (v == county_tv) {
			province_lv.setVisibility(View.INVISIBLE);
			city_lv.setVisibility(View.INVISIBLE);
			county_lv.setVisibility(View.VISIBLE);
		}
	}

	/** 取消 */
	private void dis() {
		Utils.disPop(avaPop);
		Utils.disPop(addressPop);
	}

	/** 保存用户修改的头像 */
	private void saveImg() {
		if (srcBitmap != null) {
			base64Bit = BitmapUtils.bitmap2base64(srcBitmap);
		}
		if (Utils.isNotBlank(base64Bit)) {
			Utils.showToast(this, "正在保存头像");
			// The loading popup is shown before the upload. It is dismissed only by the failure
			// branch for reply 0 or by reply 2.
			loadPop.showAtLocation(getLayoutInflater().inflate(R.layout.mydata, null), Gravity.CENTER,
					0, 0);
			// Reply code 1 routes the result to the handler branch that reads the uploaded image
			// URL.
			uploadThread.uploadImg(handler,1,
					"family",
					"data:image/jpeg;base64," + base64Bit);
		}
	}
	
	/**
	 * Every reply from both request helpers comes through here. The avatar chain is 1 (upload
	 * result), then saveData, then 0 with obj 0 (which triggers getFamilyDataHttp), then 2
	 * (refresh the views).
	 */
	Handler handler = new BaseHandler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == -1) {
				setData();
			} else if (msg.what == 0) {
				// msg.obj is unboxed as an Integer. 0 leads to a family data refresh answered with
				// code 2. Any other value closes the loading popup and shows a failure toast.
				if ((Integer) msg.obj == 0) {
					loginThread.getFamilyDataHttp(handler, 2);
				} else {
					Utils.disPop(loadPop);
					Utils.showToast(MyDataActivity.this, "保存失败");
				}
			} else if (msg.what == 1) {
				if (msg.obj != null) {
					 // optString returns an empty string when retbody is missing. saveData then
					 // treats the blank avatar like an address save and shows the loading popup
					 // again.
					 String Url = ((JSONObject) msg.obj).optString("retbody");
					saveData(Url, null);
				}
			} else if (msg.what == 2) {
				Utils.disPop(loadPop);
				Utils.showToast(MyDataActivity.this, "保存成功");
				setData();
			} 
		}
		
		
	};

	/**
	 * 保存头像地址或地址编码
	 * 
	 * @param avatar
	 * @param addrcode
	 */
	private void saveData(String avatar, String addrcode) {
		// A blank avatar means an address save, which has not shown the loading popup yet. An
		// avatar save already showed it in saveImg.
		if (Utils.isBlank(avatar)) {
			loadPop.showAtLocation(getLayoutInflater().inflate(R.layout.mydata, null), Gravity.CENTER,0,0);
		}
		// Only the addrcode and avatar arguments vary. All other profile fields are passed as
		// null. Replies go to handler.
		loginThread.perfectUserInfoHttp(
				handler,
				null,
				null, null, null,
				null,
				 addrcode, null,
				null,
				avatar);		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The crop intent is built for every result but is started only for requests 2, 4 and 5.
		// Each of these asks for a 1:1 crop scaled to 300x300 and is answered with request 7.
		Intent cropImg = new Intent(this, CropImageActivity.class);
		// Results that are not RESULT_OK, such as a cancelled pick, are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 4:
			case 5:
				// Requests 4 and 5 take the image URI from the returned intent. Request 2 instead
				// uses the URI prepared in onCreate.
				Uri originalUri = data.getData(); // 获得图片的uri
				cropImg.putExtra("circleCrop", "false");
				cropImg.putExtra("image-path", originalUri.toString());
				cropImg.putExtra("aspectX", 1);
				cropImg.putExtra("aspectY", 1);
				cropImg.putExtra("outputX", 300);
				cropImg.putExtra("outputY", 300);
				cropImg.putExtra("scale", true);
				cropImg.putExtra("scaleUpIfNeeded", true);// 去除黑边
				cropImg.putExtra("ischecksize", true);
				startActivityForResult(cropImg, 7);
				break;
			case 2:
				cropImg.putExtra("circleCrop", "false");
				cropImg.putExtra("aspectX", 1);
				cropImg.putExtra("aspectY", 1);
				cropImg.putExtra("outputX", 300);
				cropImg.putExtra("outputY", 300);
				cropImg.putExtra("scale", true);
				cropImg.putExtra("scaleUpIfNeeded", true);
				cropImg.putExtra("ischecksize", true);
				cropImg.putExtra("image-path", PictureUtil.imageUri.toString());
				startActivityForResult(cropImg, 7);
				break;
			case 7:
				// The crop screen returns the saved file location under "savepath", and it is
				// parsed as a URI.
				String path = data.getStringExtra("savepath");
				srcBitmap = BitmapUtils.getBitmapFromUri(Uri.parse(path), this);
				if(srcBitmap!=null){
					// The shown avatar is a compressed, rounded copy. saveImg uploads the full
					// srcBitmap, not descBitmap.
					Bitmap descBitmap = BitmapUtils.toRoundBitmap(BitmapUtils
							.compressBit(
									srcBitmap,
									BitmapUtils.decodeSampledBitmapFromResource(
											getResources(),
											R.drawable.mydata_ava, 100, 100)));
					change_user_ava.setImageBitmap(descBitmap);

				
					saveImg();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Holds the pending popup pick, which confirm sends as a county code. It is initialised when
	 * the activity object is constructed, before onCreate, so setData can write to it even though
	 * it is declared here.
	 */
	private Addrcode addrcode = new Addrcode();

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The item is read from the clicked list's own adapter, so position always refers to that
		// list.
		AddressData data = (AddressData) parent.getAdapter().getItem(position);
		if (parent == province_lv) {
			provinceAdapter.setSelectedPosition(position);
			provinceAdapter.notifyDataSetChanged();
			addrcode.setProvince_name(data.getName());
			addrcode.setProvince_code(data.getCode());
			provinceNum = position;
			// The lists are refilled in place, and the existing adapters are only notified, not
			// rebuilt.
			cityList.clear();
			countyList.clear();
			List<AddressData> cityList2 = Constants.addressDatas.get(
					provinceNum).getList();
			// Picking a province resets the pending city and county to its first entries. A
			// province with no cities becomes its own city and county. For example, picking such a
			// province fills both lists with that single entry and sets all three codes to its
			// code.
			if (cityList2 != null && cityList2.size() > 0) {
				addrcode.setCity_name(cityList2.get(0).getName());
				addrcode.setCity_code(cityList2.get(0).getCode());
				cityList.addAll(cityList2);
				List<AddressData> countyList2 = cityList2.get(0).getList();
				if (countyList2 != null && countyList2.size() > 0) {
					addrcode.setCounty_name(countyList2.get(0).getName());
					addrcode.setCounty_code(countyList2.get(0).getCode());
					countyList.addAll(countyList2);
				} else {
					addrcode.setCounty_name(cityList2.get(0).getName());
					addrcode.setCounty_code(cityList2.get(0).getCode());
					countyList.add(cityList2.get(0));
				}
			} else {
				addrcode.setCity_name(data.getName());
				addrcode.setCity_code(data.getCode());
				addrcode.setCounty_name(data.getName());
				addrcode.setCounty_code(data.getCode());
				cityList.add(data);
				countyList.add(data);
			}
			// cityNum and areaNum are not reset here, even though both adapters now select row 0.
			cityAdapter.setSelectedPosition(0);
			cityAdapter.notifyDataSetChanged();
			countyAdapter.setSelectedPosition(0);
			countyAdapter.notifyDataSetChanged();
			// The city list is shown, and the province list is hidden at the end of this method,
			// so picks step from province to city to county.
			city_lv.setVisibility(View.VISIBLE);
		} else if (parent == city_lv) {
			cityAdapter.setSelectedPosition(position);
			cityAdapter.notifyDataSetChanged();
			addrcode.setCity_name(data.getName());
			addrcode.setCity_code(data.getCode());
			cityNum = position;
			countyList.clear();
			List<AddressData> cityList2 = Constants.addressDatas.get(
					provinceNum).getList();
			if (cityList2 != null && cityList2.size() > 0) {
				// Counties are taken from the province's own city list at the picked index. A city
				// without counties becomes its own only county.
				List<AddressData> countyList2 = cityList2.get(cityNum)
						.getList();
				if (countyList2 != null && countyList2.size() > 0) {
					addrcode.setCounty_name(countyList2.get(0).getName());
					addrcode.setCounty_code(countyList2.get(0).getCode());
					countyList.addAll(countyList2);
				} else {
					addrcode.setCounty_name(data.getName());
					addrcode.setCounty_code(data.getCode());
					countyList.add(data);
				}
			} else {
				addrcode.setCounty_name(data.getName());
				addrcode.setCounty_code(data.getCode());
				countyList.add(data);
			}
			countyAdapter.setSelectedPosition(0);
			countyAdapter.notifyDataSetChanged();
			county_lv.setVisibility(View.VISIBLE);
		} else if (parent == county_lv) {
			countyAdapter.setSelectedPosition(position);
			countyAdapter.notifyDataSetChanged();
			addrcode.setCounty_name(data.getName());
			addrcode.setCounty_code(data.getCode());
			areaNum = position;
		}
		((TextView) province_tv.getChildAt(1)).setText(addrcode
				.getProvince_name());
		((TextView) city_tv.getChildAt(1)).setText(addrcode.getCity_name());
		((TextView) county_tv.getChildAt(1)).setText(addrcode.getCounty_name());
		// Hides the list that was just picked from. After a county pick no list stays visible
		// until a tab is clicked.
		parent.setVisibility(View.INVISIBLE);
	}

	/** 取消屏幕灰色 */
	@Override
	public void onDismiss() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Whenever either popup closes, the window alpha is reset to fully opaque.
		lp.alpha = 1f;
		getWindow().setAttributes(lp);
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both request helpers created in initView are told to stop when the activity is
		// destroyed.
		loginThread.stopRunnable();
		uploadThread.stopRunnable();
	}
}

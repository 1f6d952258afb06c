/*
 * Add-or-edit form for a shipping address. A ShoppingAddress passed in the intent switches it to
 * edit mode: the fields are filled from it and the delete row is shown. Province, city and county
 * are all picked from one popup list whose adapter is swapped to the matching level of
 * Constants.addressDatas. The chosen names and codes collect in addrcode, and the county code is
 * what gets saved. Server replies come back through the handler, which shows a toast and closes
 * the screen when retcode is 0.
 */
package io.esse.yiweilai.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import io.esse.yiweilai.R;
import io.esse.yiweilai.adapter.CityAdapter;
import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.entity.Addrcode;
import io.esse.yiweilai.entity.AddressData;
import io.esse.yiweilai.entity.ShoppingAddress;
import io.esse.yiweilai.thread.AimiThread;
import io.esse.yiweilai.utils.Utils;

import org.json.JSONObject;

public class ChangeSaActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {

	private ImageView back_none;

	private TextView name_none;

	// 收货人姓名及电话
	private EditText csa_name, csa_phone, csa_address;
	private TextView csa_postcode, csa_city, csa_province, csa_area;

	private TextView csa_isdefault;

	private LinearLayout csa_dele;
	// 清空姓名，清空电话图标
	private ImageView csa_dename, csa_dephone;

	private ListView address_lv;

	/**
	 * Points at whichever of csa_province, csa_city or csa_area opened the popup. onItemClick
	 * compares it by identity to decide which level was picked, so it must be set before the popup
	 * is shown.
	 */
	private TextView address;

	/**
	 * Index of the chosen province in Constants.addressDatas. The city list that is opened reads
	 * it. It starts at 0 to match the first-entry defaults that setAddrcode fills in.
	 */
	private int provinceNum = 0;

	/**
	 * Index of the chosen city inside the chosen province's list. Together with provinceNum it
	 * picks the county list shown when csa_area is tapped.
	 */
	private int cityNum = 0;

	private PopupWindow addressPop;

	private LinearLayout changesa_save;

	private LinearLayout isdefault_layout;

	private ShoppingAddress shoppingAddress;

	private PopupWindow defaultPop;

	private LinearLayout is_layout, no_layout;

	/**
	 * Sent with the save request. It is set from the stored address in edit mode and changed by
	 * the yes/no popup.
	 */
	private boolean isDefault = false;

	private String phone;

	private String pass;

	private SharedPreferences preferences;

	/**
	 * msg.obj is expected to be the server's JSONObject. If it is null or retcode is not 0,
	 * nothing happens and the screen stays open. For code 0, arg1 of 0 gives the add toast and any
	 * other value gives the edit toast.
	 */
	Handler handler = new BaseHandler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				if (msg.obj != null && ((JSONObject) msg.obj).optInt("retcode") == 0) {
					if (msg.arg1 == 0) {
						Utils.showToast(ChangeSaActivity.this, "添加成功");
					} else {
						Utils.showToast(ChangeSaActivity.this, "修改成功");
					}
					finish();
				}
			} else if (msg.what == 2) {
				if (msg.obj != null && ((JSONObject) msg.obj).optInt("retcode") == 0) {
					Utils.showToast(ChangeSaActivity.this, "删除成功");
					finish();
				}
			}
		};
	};
	/**
	 * Current province, city and county selection. Both setAddrcode and onItemClick keep the names
	 * and codes in step, but only getCounty_code() is sent by saveData.
	 */
	Addrcode addrcode = new Addrcode();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chageshopaddress);
		initView();
	}

	private void initView() {
		// Null when the screen is opened to add a new address. That null is what every later
		// add-or-edit branch checks.
		shoppingAddress = (ShoppingAddress) getIntent().getSerializableExtra("shoppingAddress");
		back_none = (ImageView) findViewById(R.id.back_none);
		back_none.setOnClickListener(this);
		name_none = (TextView) findViewById(R.id.name_none);
		name_none.setText("修改收货地址");

		csa_name = (EditText) findViewById(R.id.csa_name);
		csa_phone = (EditText) findViewById(R.id.csa_phone);
		csa_dename = (ImageView) findViewById(R.id.csa_dename);
		csa_dephone = (ImageView) findViewById(R.id.csa_dephone);
		csa_postcode = (TextView) findViewById(R.id.csa_postcode);
		csa_province = (TextView) findViewById(R.id.csa_province);
		csa_city = (TextView) findViewById(R.id.csa_city);
		csa_area = (TextView) findViewById(R.id.csa_area);
		csa_address = (EditText) findViewById(R.id.csa_address);
		csa_dele = (LinearLayout) findViewById(R.id.csa_dele);
		changesa_save = (LinearLayout) findViewById(R.id.changesa_save);
		csa_isdefault = (TextView) findViewById(R.id.csa_isdefault);

		isdefault_layout = (LinearLayout) findViewById(R.id.isdefault_layout);
		View view = getLayoutInflater().inflate(R.layout.addresspop, null);
		address_lv = (ListView) view.findViewById(R.id.adress_lv);
		// Sized to two thirds of the screen in each direction using integer division. For example,
		// 1080x1920 gives 1080/3*2 = 720 and 1920/3*2 = 1280.
		addressPop = Utils
				.getPopupWindow5(view, this, Constants.displayWidth / 3 * 2, Constants.displayHeight / 3 * 2);

		CityAdapter adapter = new CityAdapter(this, Constants.addressDatas);
		address_lv.setAdapter(adapter);

		// Reuses a two-row choice layout. The row labels are replaced with yes and no, and child 0
		// of each row is cast to RadioButton and child 1 to TextView.
		View defaultView = getLayoutInflater().inflate(R.layout.sexpop, null);

		is_layout = (LinearLayout) defaultView.findViewById(R.id.male_layout);
		no_layout = (LinearLayout) defaultView.findViewById(R.id.female_layout);
		((TextView) is_layout.getChildAt(1)).setText("是");
		((TextView) no_layout.getChildAt(1)).setText("否");
		// Same width as the address popup but one fifth of the height. For example, 1920/5 = 384
		// pixels.
		defaultPop = Utils.getPopupWindow5(defaultView, this, Constants.displayWidth / 3 * 2,
				Constants.displayHeight / 5 * 1);

		click();

		// Listeners are attached by click() before setData runs, so any check-state changes made
		// during filling happen with the handlers already in place.
		if (shoppingAddress != null) {
			setData();
			csa_dele.setVisibility(View.VISIBLE);
		} else {
			csa_dele.setVisibility(View.INVISIBLE);
			setAddrcode();
		}
	}

	/**
	 * Picks the first province, its first city and that city's first county, both on screen and in
	 * addrcode. If addressDatas is empty nothing is set. A province or city with an empty child
	 * list would make get(0) throw.
	 */
	private void setAddrcode() {
		if (Constants.addressDatas.size() > 0) {
			addrcode.setProvince_name(Constants.addressDatas.get(0).getName());
			addrcode.setProvince_code(Constants.addressDatas.get(0).getCode());
			addrcode.setCity_name(Constants.addressDatas.get(0).getList().get(0).getName());
			addrcode.setCity_code(Constants.addressDatas.get(0).getList().get(0).getCode());
			addrcode.setCounty_name(Constants.addressDatas.get(0).getList().get(0)
					.getList().get(0).getName());
			addrcode.setCounty_code(Constants.addressDatas.get(0).getList().get(0)
					.getList().get(0).getCode());

			csa_province.setText(Constants.addressDatas.get(0).getName());
			csa_city.setText(Constants.addressDatas.get(0).getList().get(0).getName());
			csa_area.setText(Constants.addressDatas.get(0).getList().get(0)
					.getList().get(0).getName());
		}

	}

	private void setData() {
		csa_name.setText(shoppingAddress.getName());
		csa_phone.setText(shoppingAddress.getPhone());
		csa_postcode.setText(shoppingAddress.getPostcode());
		csa_address.setText(shoppingAddress.getAddress());

		isDefault = shoppingAddress.isDefault();
		if (shoppingAddress.isDefault()) {
			((RadioButton) no_layout.getChildAt(0)).setChecked(false);
			((RadioButton) is_layout.getChildAt(0)).setChecked(true);
			csa_isdefault.setText("是");
		} else {
			((RadioButton) no_layout.getChildAt(0)).setChecked(true);
			((RadioButton) is_layout.getChildAt(0)).setChecked(false);
			csa_isdefault.setText("否");
		}

		// A stored address with no province name falls back to the first-entry defaults instead of
		// leaving blank labels.
		if (shoppingAddress.getAddrcode() != null && Utils.isNotBlank(shoppingAddress.getAddrcode().getProvince_name())) {
			csa_province.setText(shoppingAddress.getAddrcode().getProvince_name());
			csa_city.setText(shoppingAddress.getAddrcode().getCity_name());
			csa_area.setText(shoppingAddress.getAddrcode().getCounty_name());
			// Runs after the labels are set. It only writes codes and the two indices, so the
			// labels still come from the stored address.
			setNum();
		} else {
			setAddrcode();
		}
	}

	/**
	 * Finds indices by matching names from the edited address's Addrcode, cities only in its
	 * province and counties only in its city. It returns at the county whose name matches. Only
	 * codes are written here; the names in addrcode are left as they were.
	 */
	private void setNum() {
		for (int i = 0; i < Constants.addressDatas.size(); i++) {
			if (Constants.addressDatas.get(i).getName()
					.equals(shoppingAddress.getAddrcode().getProvince_name())) {
				// provinceNum is updated as soon as the province name matches, even if no city
				// below it matches later. When nothing matches, both indices keep their previous
				// values.
				provinceNum = i;
				addrcode.setProvince_code(Constants.addressDatas.get(i).getCode());
			} else {
				continue;
			}

			for (int j = 0; j < Constants.addressDatas.get(i).getList().size(); j++) {
				if (Constants.addressDatas.get(i).getList().get(j).getName()
						.equals(shoppingAddress.getAddrcode().getCity_name()))

				{
					addrcode.setCity_code(Constants.addressDatas.get(i).getList().get(j).getCode());
					cityNum = j;
				} else {
					continue;
				}
				// Reached only for the matching city. If no county name matches, the loops go on
				// and county_code keeps whatever it held before.
				for (int k = 0; k < Constants.addressDatas.get(i).getList().get(j).getList().size(); k++) {
					if (Constants.addressDatas.get(i).getList().get(j).getList().get(k)
							.getName().equals(shoppingAddress.getAddrcode().getCounty_name()))

					{
						addrcode.setCounty_code(Constants.addressDatas.get(i).getList()
								.get(j).getList().get(k).getCode());
						return;
					}
				}
			}
		}
	}

	private void click() {
		csa_dename.setOnClickListener(this);
		csa_dephone.setOnClickListener(this);
		csa_province.setOnClickListener(this);
		csa_city.setOnClickListener(this);
		csa_area.setOnClickListener(this);
		changesa_save.setOnClickListener(this);
		csa_dele.setOnClickListener(this);
		address_lv.setOnItemClickListener(this);

		isdefault_layout.setOnClickListener(this);
		is_layout.setOnClickListener(this);
		no_layout.setOnClickListener(this);
		is_layout.getChildAt(0).setOnClickListener(this);
		no_layout.getChildAt(0).setOnClickListener(this);

		defaultPop.setOnDismissListener(this);
		addressPop.setOnDismissListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == back_none) {
			finish();
		} else if (v == changesa_save) {
			saveData();
		} else if (v == csa_dename) {
			csa_name.setText("");
		} else if (v == csa_dephone) {
			csa_phone.setText("");
		} else if (v == csa_province) {
			// The province list is always the full data set, so a list position here is also an
			// index into Constants.addressDatas.
			address = csa_province;
			CityAdapter adapter = new CityAdapter(this, Constants.addressDatas);
			address_lv.setAdapter(adapter);
			Utils.showPop(addressPop, this, R.layout.chageshopaddress);
		} else if (v == csa_city) {
			address = csa_city;
			// Shows only the cities of the province at provinceNum. That is why onItemClick can
			// index this province's list by position.
			CityAdapter adapter = new CityAdapter(this, Constants.addressDatas.get(provinceNum).getList());
			address_lv.setAdapter(adapter);
			Utils.showPop(addressPop, this, R.layout.chageshopaddress);
		} else if (v == csa_area) {
			address = csa_area;
			CityAdapter adapter = new CityAdapter(this,
					Constants.addressDatas.get(provinceNum).getList().get(cityNum).getList());
			address_lv.setAdapter(adapter);
			Utils.showPop(addressPop, this, R.layout.chageshopaddress);
		} else if (v == csa_dele) {
			if (shoppingAddress != null) {
				// Delete only applies in edit mode. Its reply arrives as code 2, which closes the
				// screen on success.
				AimiThread.deleteShoppingAddress(handler, 2, shoppingAddress.getId());
			}
		} else if (v == isdefault_layout) {
			Utils.showPop(defaultPop, this, R.layout.chageshopaddress);
		} else if (v == is_layout) {
			isDefault = true;
			setDefault();
		} else if (v == no_layout) {
			isDefault = false;
			setDefault();
		} else if (v == is_layout.getChildAt(0)) {
			isDefault = true;
			setDefault();
		} else if (v == no_layout.getChildAt(0)) {
			isDefault = false;
			setDefault();
		}

	}

	/**
	 * Sets both radio buttons every time so exactly one stays checked. It also updates the summary
	 * text and closes the popup if it is open.
	 */
	private void setDefault() {
		if (isDefault) {
			((RadioButton) no_layout.getChildAt(0)).setChecked(false);
			((RadioButton) is_layout.getChildAt(0)).setChecked(true);
			csa_isdefault.setText("是");
			if (defaultPop.isShowing()) {
				defaultPop.dismiss();
			}
		} else {
			((RadioButton) no_layout.getChildAt(0)).setChecked(true);
			((RadioButton) is_layout.getChildAt(0)).setChecked(false);
			csa_isdefault.setText("否");
			if (defaultPop.isShowing()) {
				defaultPop.dismiss();
			}
		}
	}

	/**
	 * 保存修改结果
	 */
	private void saveData() {
		// These locals shadow the phone and address fields. The address field is the popup target,
		// not this text.
		String name = csa_name.getText().toString();
		String phone = csa_phone.getText().toString();
		String address = csa_address.getText().toString();
		String postCode = csa_postcode.getText().toString();

		// Checks run in order and stop at the first failure. Only that toast is shown and no
		// request is sent.
		if (Utils.isBlank(name)) {
			Utils.showToast(this, "请填写收货人姓名");
		} else if (Utils.isBlank(phone) || !Utils.isMobile(phone)) {
			Utils.showToast(this, "请填写正确的手机号");
		} else if (Utils.isBlank(address)) {
			Utils.showToast(this, "请填写具体地址");
		} else if (Utils.isBlank(postCode)) {
			Utils.showToast(this, "请填写收货地址邮编");
		} else {
			if (shoppingAddress != null) {

				// Edit sends request code 1 with the existing id. Add, below, sends code 0 with a
				// null id.
				AimiThread.addShoppingAddress(handler, 1, addrcode.getCounty_code(), address, name, phone, postCode,
						isDefault, shoppingAddress.getId());
			} else {
				AimiThread.addShoppingAddress(handler, 0, addrcode.getCounty_code(), address, name, phone, postCode,
						isDefault, null);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item comes from whichever adapter is on the list right now, so its meaning depends
		// on the level named by address.
		AddressData addressData = (AddressData) parent.getAdapter().getItem(position);
		address.setText(addressData.getName());
		if (address == csa_province) {
			addrcode.setProvince_name(addressData.getName());
			addrcode.setProvince_code(addressData.getCode());
			// Choosing a province resets city and county to its first entries. For example,
			// picking position 3 stores province 3's first city and first county and sets
			// provinceNum to 3.
			addrcode.setCity_name(Constants.addressDatas.get(position).getList().get(0).getName());
			addrcode.setCity_code(Constants.addressDatas.get(position).getList().get(0).getCode());
			addrcode.setCounty_name(Constants.addressDatas.get(position).getList().get(0)
					.getList().get(0).getName());
			addrcode.setCounty_code(Constants.addressDatas.get(position).getList().get(0)
					.getList().get(0).getCode());
			provinceNum = position;
			csa_city.setText(Constants.addressDatas.get(position).getList().get(0).getName());
			csa_area.setText(Constants.addressDatas.get(position).getList().get(0)
					.getList().get(0).getName());
		} else if (address == csa_city) {
			addrcode.setCity_name(addressData.getName());
			addrcode.setCity_code(addressData.getCode());
			// The county is taken from the chosen city's first entry, found through provinceNum
			// because the city adapter lists only that province's cities.
			addrcode.setCounty_name(Constants.addressDatas.get(provinceNum).getList()
					.get(position).getList().get(0).getName());
			addrcode.setCounty_code(Constants.addressDatas.get(provinceNum).getList()
					.get(position).getList().get(0).getCode());
			cityNum = position;
			csa_area.setText(Constants.addressDatas.get(provinceNum).getList()
					.get(position).getList().get(0).getName());
		} else {
			// Picking a county changes only the county, leaving province, city and both indices as
			// they were.
			addrcode.setCounty_name(addressData.getName());
			addrcode.setCounty_code(addressData.getCode());
		}
		Utils.disPop(addressPop);
	}

	@Override
	public void onDismiss() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 1f;
		getWindow().setAttributes(lp);

	}
}

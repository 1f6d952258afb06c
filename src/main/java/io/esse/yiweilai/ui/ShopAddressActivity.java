/*
 * Shows the user's shipping addresses and, depending on the "isOrder" extra, either returns the
 * checked one to the calling screen or makes it the default. The address list is loaded in onStart
 * through AimiThread with the handler and what 0. The handler either replaces the whole list or,
 * when arg1 is 1, merges in the address sent back by the set-default request. Rows are checked by
 * tapping through the adapter's flags. The list object is handed to the adapter once; later
 * replies change it in place and only refresh the adapter.
 */
package io.esse.yiweilai.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.esse.yiweilai.R;
import io.esse.yiweilai.adapter.ShopAdressAdapter;
import io.esse.yiweilai.entity.ShoppingAddress;
import io.esse.yiweilai.thread.AimiThread;
import io.esse.yiweilai.utils.DataResolve;
import io.esse.yiweilai.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 收货地址列表页
 *
 */
public class ShopAddressActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView ahippaddress_lv;// 收货地址列表

	private Button add_saddress;// 添加收货地址
	private ImageView back_tv;// 返回
	private TextView name_tv;// 标题
	private TextView btn_tv;// 设为默认 / 确认
	private LinearLayout shoppaddress_load;
	private ShopAdressAdapter adapter;// 地址适配器
	/**
	 * Read once in initView; it picks both the title button's label and what that button does.
	 */
	private boolean isOrder = false;// 是否是从订单页面打开
	/**
	 * Kept as one object and changed in place by the handler, because the adapter is built with
	 * this same list.
	 */
	private List<ShoppingAddress> list = new ArrayList<ShoppingAddress>();// 地址集合

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shoppingaddress);
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		isOrder = getIntent().getBooleanExtra("isOrder", false);
		back_tv = (ImageView) findViewById(R.id.back_tv);
		back_tv.setOnClickListener(this);
		name_tv = (TextView) findViewById(R.id.name_tv);
		name_tv.setText("收货地址");
		btn_tv = (TextView) findViewById(R.id.btn_tv);
		if (isOrder) {
			btn_tv.setText("确认");
		} else {
			btn_tv.setText("设为默认");
		}
		btn_tv.setOnClickListener(this);
		add_saddress = (Button) findViewById(R.id.add_saddress);
		add_saddress.setOnClickListener(this);
		ahippaddress_lv = (ListView) findViewById(R.id.ahippaddress_lv);
		shoppaddress_load = (LinearLayout) findViewById(R.id.shoppaddress_load);
		ahippaddress_lv.setOnItemClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs in onStart rather than onCreate, so coming back from ChangeSaActivity after adding
		// an address reloads the list.
		AimiThread.getShoppingAddress(handler, 0);// 获取地址列表
	}

	@Override
	public void onClick(View v) {
		if (v == back_tv) {
			finish();
		} else if (v == btn_tv) {
			// 确认选择或设置默认地址
			if (list != null && list.size() > 0) {
				if (isOrder) {
					Intent intent = getIntent();
					// Returns the first checked address to the caller with result code 0; with no row
					// checked nothing is returned and the list stays open.
					if (adapter != null && adapter.flags != null && adapter.flags.indexOf(true) >= 0) {
						intent.putExtra("shoppingAddress",
								adapter.getItem(adapter.flags
										.indexOf(true)));
						setResult(0, intent);
						finish();
					}
				} else {
					// Index of the first checked row, or -1 when no row is checked, in which case
					// nothing is sent.
					int index = adapter.flags.indexOf(true);
					if (index >= 0) {
						ShoppingAddress shoppingAddress = adapter
								.getItem(index);
						if (shoppingAddress != null) {
							// The popup stays up until the handler's arg1 == 1 branch dismisses
							// it.
							loadPop.showAtLocation(ahippaddress_lv,
									Gravity.CENTER, 0, 0);
							Utils.showToast(this, "正在设置");
							// Resends the checked address's own fields and id with the default
							// flag set to true; the handler treats the reply as the arg1 == 1
							// case.
							AimiThread
									.addShoppingAddress(
											handler,
											1,
											shoppingAddress.getAddrcode()
													.getCounty_code(),
											shoppingAddress.getAddress(),
											shoppingAddress.getName(),
											shoppingAddress.getPhone(),
											shoppingAddress.getPostcode(),
											true, shoppingAddress.getId());
						}
					}
				}
			} else {
				Utils.showToast(this, "请添加收货地址");
			}
		} else if (v == add_saddress) {
			// 添加地址
			Intent intent = new Intent(this, ChangeSaActivity.class);
			startActivity(intent);
		}
	}

	Handler handler = new BaseHandler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every reply hides the loading view and shows the list, whether or not it carries
			// data.
			shoppaddress_load.setVisibility(View.GONE);
			ahippaddress_lv.setVisibility(View.VISIBLE);
			if (msg.what == 0) {
				if (msg.obj != null) {
					if (msg.arg1 == 1) {
						Utils.disPop(loadPop);
						ShoppingAddress shoppingAddress = DataResolve
								.resolveShoppingAddress(((JSONObject) msg.obj)
										.optJSONObject("retbody"));
						// Only the row with the returned id is replaced, and every other row loses
						// its default mark, so at most one default stays in the list. For example,
						// with ids A, B and C and B set as default, B is replaced by the server
						// copy while A and C get setDefault(false).
						for (int i = 0; i < list.size(); i++) {
							if (shoppingAddress
									.getId()
									.equals(list.get(i)
											.getId())) {
								list.set(i, shoppingAddress);
								Utils.showToast(ShopAddressActivity.this,
										"设置成功");
							} else {
								list.get(i).setDefault(false);
							}
						}
					} else {
						list.clear();
						list.addAll((List<ShoppingAddress>) msg.obj);
					}
					// The first reply with data creates the adapter; later ones keep it and call
					// setFlag before refreshing.
					if (adapter == null) {
						adapter = new ShopAdressAdapter(ShopAddressActivity.this, list);
						ahippaddress_lv.setAdapter(adapter);
					} else {
						adapter.setFlag();
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (adapter != null) {
			// Tapping a row flips its current flag, so a second tap on the same row unchecks it.
			adapter.setChecked(!adapter.flags.get(position), position);
		}
	}
}

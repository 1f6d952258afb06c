/*
 * Shows the shopping cart, lets the user check products, and sends the checked ones to
 * ConfirmOrderActivity. The cart is fetched in onStart with what 0, which refills the list and
 * resets the checks and the total to 0. The adapter's isCheck list is read by the same index as
 * list, both at checkout and when totals are computed. deleteProduct drops a product and its flag,
 * then sends the remaining products with what 1. The handler then replaces the list with the reply
 * and sums quantity times wanbi_points_one over the checked rows.
 */
package io.esse.yiweilai.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.esse.yiweilai.R;
import io.esse.yiweilai.adapter.ShopCarAdapter;
import io.esse.yiweilai.entity.Product;
import io.esse.yiweilai.thread.AimiThread;
import io.esse.yiweilai.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 购物车
 *
 */
public class ShopCarActiviy extends BaseActivity implements View.OnClickListener {

	private ShopCarAdapter adapter;// 购物车适配器
	private ListView shoppingcar_lv;// 列表
	public CheckBox shoppingcar_selectall;// 全选按钮
	private LinearLayout clearing_layout;
	public TextView shoppingcar_total;// 总价格
	public TextView shoppingcar_freeshipping;
	private ImageView back_tv;// 返回按钮
	private TextView name_tv;// 标题
	private TextView btn_tv;
	private LinearLayout shoppingcar_load;
	List<Product> list = new ArrayList<Product>();// 购物车商品集合

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shoppingcar);
		initView();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		back_tv = (ImageView) findViewById(R.id.back_tv);
		name_tv = (TextView) findViewById(R.id.name_tv);
		name_tv.setText("购物车");
		btn_tv = (TextView) findViewById(R.id.btn_tv);
		shoppingcar_selectall = (CheckBox) findViewById(R.id.shoppingcar_selectall);
		clearing_layout = (LinearLayout) findViewById(R.id.clearing_layout);
		shoppingcar_total = (TextView) findViewById(R.id.shoppingcar_total);
		shoppingcar_freeshipping = (TextView) findViewById(R.id.shoppingcar_freeshipping);
		shoppingcar_lv = (ListView) findViewById(R.id.shoppingcar_lv);
		shoppingcar_load=(LinearLayout) findViewById(R.id.shoppingcar_load);
		click();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloading in onStart refreshes the cart each time the screen becomes visible again, for
		// example after returning from order confirmation.
		AimiThread.getShoppingCarHttp(handler, 0);
	}

	private void click() {
		back_tv.setOnClickListener(this);
		btn_tv.setOnClickListener(this);
		shoppingcar_selectall.setOnClickListener(this);
		clearing_layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == back_tv) {
			finish();
		} else if (v == shoppingcar_selectall) {
			// 全选按钮
			if (adapter != null) {
				adapter.setChecked();
			}
		} else if (v == clearing_layout) {
			// 结算
			ArrayList<Product> checkList = new ArrayList<Product>();
			if (adapter != null) {
				// Relies on isCheck having one entry per row of list, in the same order.
				for (int i = 0; i < list.size(); i++) {
					if (adapter.isCheck.get(i)) {
						checkList.add(list.get(i));
					}
				}
			}
			// Also reached when no data has arrived yet and the adapter is null, since checkList
			// then stays empty.
			if (checkList.size() <= 0) {
				Utils.showToast(this, "请选择商品");
			} else {
				Intent intent = new Intent(this, ConfirmOrderActivity.class);
				// The ArrayList is passed as a Serializable extra, together with a flag marking
				// the order as coming from the cart.
				intent.putExtra("product", checkList);
				intent.putExtra("isShoppingcar", true);
				startActivity(intent);
			}
		}
	}

	Handler handler = new BaseHandler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			shoppingcar_load.setVisibility(View.GONE);
			shoppingcar_lv.setVisibility(View.VISIBLE);
			// Dismisses the popup that deleteProduct shows while the delete request runs.
			Utils.disPop(loadPop);
			if (msg.what == 0) {
				list.clear();
				list.addAll((Collection<? extends Product>) msg.obj);
				if (adapter == null) {
					adapter = new ShopCarAdapter(ShopCarActiviy.this, list);
					shoppingcar_lv.setAdapter(adapter);
					shoppingcar_total.setText("0");
				} else {
					// A reload starts with nothing checked, so the total and select-all start over.
					adapter.seCheck();
					adapter.isAllCheck = true;
					shoppingcar_selectall.setChecked(false);
					shoppingcar_total.setText("0");
					adapter.notifyDataSetChanged();
				}
			} else if (msg.what == 1) {
				list.clear();
				list.addAll((Collection<? extends Product>) msg.obj);
				if (adapter != null) {
					// Total in whole points over checked rows only: with checked rows of 2 × 30
					// and 1 × 15, sum is 75.
					int sum = 0;
					for (int i = 0; i < list.size(); i++) {
						if (adapter.isCheck.get(i)) {
							int wanbi_points_one = list.get(i)
									.getWanbi_points_one();
							sum = sum
									+ (list.get(i).getQuantity() * wanbi_points_one);
						}
					}
					shoppingcar_total.setText(sum + "");
					adapter.notifyDataSetChanged();
				} else {
					adapter = new ShopCarAdapter(ShopCarActiviy.this, list);
					shoppingcar_lv.setAdapter(adapter);
					shoppingcar_total.setText("0");
				}
			}
		}
	};

	public void deleteProduct(Product product) {
		// The product's check flag goes with it, so the flags stay matched to the rows by index.
		adapter.isCheck.remove(this.list.indexOf(product));
		// Removed before the request is sent, so the request carries only the products that
		// remain.
		this.list.remove(product);
		loadPop.showAtLocation(
				this.getLayoutInflater().inflate(R.layout.shoppingcar, null),
				Gravity.CENTER, 0, 0);
		Utils.showToast(this, "正在删除");
		// The reply comes back as what 1, which replaces the list and recomputes the total for the
		// rows still checked.
		AimiThread.updeleteShoppingCarHttp(handler, 1, this.list);
	}
}

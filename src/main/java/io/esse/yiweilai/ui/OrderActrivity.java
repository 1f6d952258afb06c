/*
 * Lists the user's orders. Each onStart asks AimiThread for the order list with what 0, and the
 * handler replaces the list and attaches a new OrderAdapter. Tapping a row passes that Order as a
 * serializable extra to OrderDetailActivity. Load-more is turned off.
 */
package io.esse.yiweilai.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import io.esse.yiweilai.R;
import io.esse.yiweilai.adapter.OrderAdapter;
import io.esse.yiweilai.entity.Order;
import io.esse.yiweilai.thread.AimiThread;
import io.esse.yiweilai.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class OrderActrivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener,AdapterView.OnItemClickListener{
	private ImageView left_img;
	private TextView title_img;
	private ImageView right_img;
	private XListView orderform_lv;
	/**
	 * Replaced as a whole by each reply from the handler and never changed in place.
	 */
	List<Order> list = new ArrayList<Order>();

	Handler handler = new BaseHandler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A reply that is not what 0, or whose obj is null, leaves the current adapter on
			// screen.
			if(msg.what == 0 && msg.obj !=null){
				list = (List<Order>) msg.obj;
				OrderAdapter adapter = new OrderAdapter(OrderActrivity.this, list);
				orderform_lv.setAdapter(adapter);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_form);
		initView();
	}
	private void initView(){
		left_img = (ImageView) findViewById(R.id.left_img);
		left_img.setImageResource(R.drawable.ic_arrow_back_orange_n);
		left_img.setOnClickListener(this);
		title_img = (TextView) findViewById(R.id.title_img);
		title_img.setText("我的订单");
		right_img = (ImageView) findViewById(R.id.right_img);
		right_img.setImageResource(R.drawable.act_search);
		right_img.setOnClickListener(this);
		orderform_lv = (XListView) findViewById(R.id.orderform_lv);
		orderform_lv.setPullLoadEnable(false);
		orderform_lv.setOnItemClickListener(this);
	}
	@Override
	protected void onStart() {
		super.onStart();
		// The list is fetched in onStart rather than onCreate, so returning from the detail screen
		// reloads it and shows any status changes made there.
		AimiThread.getOrderHttp(handler, 0);
	}
	@Override
	public void onClick(View v) {
		if(v == left_img){
			finish();
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item is read through parent.getAdapter() at the reported position, and a null item
		// opens nothing.
		Order order = (Order) parent.getAdapter().getItem(position);
		if(order != null){
			Intent intent = new Intent(this, OrderDetailActivity.class);
			intent.putExtra("order", order);
			startActivity(intent);
		}
	}
}

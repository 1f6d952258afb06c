/*
 * Shows one order in detail. The Order passed in the "order" extra supplies the id for a detail
 * request with what 0, whose reply replaces the order and fills the views through setData. The
 * action button's label and request depend on the status: a confirmed order sends a cancel request
 * and a delivered one a sign request, and both reply with what 1. That reply's JSON "status"
 * updates the order, which is then drawn again. The delete button stays hidden.
 */
package io.esse.yiweilai.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import io.esse.yiweilai.R;
import io.esse.yiweilai.adapter.OrderProductAdapter;
import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.entity.Order;
import io.esse.yiweilai.thread.AimiThread;
import io.esse.yiweilai.view.NoScrollListview;

import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
	/**alart and title msg*/
	private ImageView back_none;
	private TextView name_none;
	/**order detail msg*/
	private ImageView orderdetail_status_img;
	private TextView orderdetail_status;
	private TextView orderdetail_receiver_name;
	private TextView orderdetail_receiver_phone;
	private TextView orderdetail_receiver_address;
	private NoScrollListview order_product_list;
	private TextView orderdetail_order_num;
	private TextView orderdetail_order_time;
	private Button cancle_order_btn;
	private Button delete_order_btn;
	/**
	 * Starts as the intent extra and is replaced by the fetched detail; both the handler's what 1
	 * branch and onClick read it.
	 */
	private Order order;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderfrom_detail);
		initView();
	}
	private void initView(){
		// The extra may be absent, and then no detail request is made.
		order = (Order) getIntent().getSerializableExtra("order");
		back_none = (ImageView) findViewById(R.id.back_none);
		name_none = (TextView) findViewById(R.id.name_none);
		name_none.setText("订单详情");
		orderdetail_status_img = (ImageView) findViewById(R.id.orderdetail_status_img);
		orderdetail_status = (TextView) findViewById(R.id.orderdetail_status);
		orderdetail_receiver_name = (TextView) findViewById(R.id.orderdetail_receiver_name);
		orderdetail_receiver_phone = (TextView) findViewById(R.id.orderdetail_receiver_phone);
		orderdetail_receiver_address = (TextView) findViewById(R.id.orderdetail_receiver_address);
		order_product_list = (NoScrollListview) findViewById(R.id.order_product_list);
		orderdetail_order_num = (TextView) findViewById(R.id.orderdetail_order_num);
		orderdetail_order_time = (TextView) findViewById(R.id.orderdetail_order_time);
		cancle_order_btn = (Button) findViewById(R.id.cancle_order_btn);
		delete_order_btn = (Button) findViewById(R.id.delete_order_btn);
		delete_order_btn.setVisibility(View.GONE);
		if(order != null){
			AimiThread.getOrderDetailHttp(handler, 0, order.getId());
		}
		click();
	}
	Handler handler = new BaseHandler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 0){
				if(msg.obj != null){
					// The fetched detail replaces the passed-in order, so later button taps act on
					// the server's version.
					order = (Order) msg.obj;
					setData(order);
				}
			}else if(msg.what == 1){
				if(msg.obj != null){
					JSONObject jsonObject = (JSONObject) msg.obj;
					// optString gives an empty string instead of throwing when "status" is
					// missing. Only the status changes, and the rest of the order is kept.
					order.setStatus(jsonObject.optString("status"));
					setData(order);
				}
			}
		}
	};
	/**
	 * Fills every view from the order. Each known status sets a matching pair of labels, and an
	 * unknown status leaves both labels as they were.
	 */
	private void setData(Order order){
		orderdetail_receiver_name.setText(order.getReciever_name());
		orderdetail_receiver_phone.setText(order.getReciever_phone());
		orderdetail_receiver_address.setText(order.getReciever_address());
		orderdetail_order_num.setText(order.getId());
		orderdetail_order_time.setText(order.getCreated_at());
		if(order.getStatus().equals(Constants.ORDER_STATUS_CONFIRMED)){
			orderdetail_status.setText("已下单");
			cancle_order_btn.setText("取消订单");
		}else if(order.getStatus().equals(Constants.ORDER_STATUS_DELIVERED)){
			orderdetail_status.setText("已发货");
			cancle_order_btn.setText("确认收货");
		}else if(order.getStatus().equals(Constants.ORDER_STATUS_FINISHED)){
			orderdetail_status.setText("已签收");
			cancle_order_btn.setText("已完成");
		}else if(order.getStatus().equals(Constants.ORDER_STATUS_CANCEL_PENDING)){
			orderdetail_status.setText("取消中");
			cancle_order_btn.setText("取消中");
		}else if(order.getStatus().equals(Constants.ORDER_STATUS_CANCELED)){
			orderdetail_status.setText("已取消");
			cancle_order_btn.setText("已取消");
		}
		// A new product adapter is built on every call, so each status change also redraws the
		// product list.
		OrderProductAdapter adapter = new OrderProductAdapter(this, order.getProducts());
		order_product_list.setAdapter(adapter);
	}
	private void click(){
		back_none.setOnClickListener(this);
		cancle_order_btn.setOnClickListener(this);
		delete_order_btn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		if(v == back_none){
			finish();
		}else if(v == delete_order_btn){
		}else if(v == cancle_order_btn){
			// Only a confirmed order (cancel) or a delivered order (sign) sends a request, both
			// with what 1. Taps in the other statuses do nothing.
			if(order.getStatus().equals(Constants.ORDER_STATUS_CONFIRMED)){
				AimiThread.cancelOrderHttp(handler, 1, order.getId());
			}else if(order.getStatus().equals(Constants.ORDER_STATUS_DELIVERED)){
				AimiThread.signOrderHttp(handler, 1, order.getId());
			}else if(order.getStatus().equals(Constants.ORDER_STATUS_FINISHED)){

			}else if(order.getStatus().equals(Constants.ORDER_STATUS_CANCEL_PENDING)){

			}else if(order.getStatus().equals(Constants.ORDER_STATUS_CANCELED)){

			}
		}
	}
}

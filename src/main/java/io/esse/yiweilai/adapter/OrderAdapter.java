/*
 * Fills an orderfrom_item row for each Order with its creation time, id, total points and a status
 * label, and wires a button that opens LogisticActivity. The row's image view is hidden for every
 * order.
 */
package io.esse.yiweilai.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import io.esse.yiweilai.R;
import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.entity.Order;
import io.esse.yiweilai.ui.LogisticActivity;

import java.util.List;

public class OrderAdapter extends BaseArrayListAdapter<Order>{

	private Context mContext;
	private Bitmap bit;

	public OrderAdapter(Context context,List<Order> list) {
		this.mContext=context;
		this.data=list;
		bit=BitmapFactory.decodeResource(mContext.getResources(), R.drawable.loading120_03);
	}
	
	@Override
	public ViewHolder getViewHolder(final View convertView, ViewGroup parent,
			int position) {
		Order order = data.get(position);
		ViewHolder mViewHolder = ViewHolder.get(mContext, convertView, parent,R.layout.orderfrom_item);
		TextView orderfrom_item_time=mViewHolder.findViewById(R.id.orderfrom_item_time);
		orderfrom_item_time.setText(order.getCreated_at());
		ImageView orderfrom_item_img=mViewHolder.findViewById(R.id.orderfrom_item_img);
		// GONE, not INVISIBLE, so the image also takes no space in the row.
		orderfrom_item_img.setVisibility(View.GONE);
		TextView orderfrom_item_number=mViewHolder.findViewById(R.id.orderfrom_item_number);
		// Fixed label texts are joined with the raw values, e.g. a total of 300 points gives
		// "订单积分：300积分".
		orderfrom_item_number.setText("订单编号："+order.getId());
		TextView orderfrom_item_mibi=mViewHolder.findViewById(R.id.orderfrom_item_mibi);
		orderfrom_item_mibi.setText("订单积分："+order.getTotal_wanbi_points()+"积分");
		TextView orderfrom_item_status=mViewHolder.findViewById(R.id.orderfrom_item_status);
		// The status is compared by calling equals on the order's value, so a null status throws
		// NullPointerException here. A status that matches none of the five constants leaves the
		// text view as it was.
		if(order.getStatus().equals(Constants.ORDER_STATUS_CONFIRMED)){
			orderfrom_item_status.setText("已下单");
		}else if(order.getStatus().equals(Constants.ORDER_STATUS_DELIVERED)){
			orderfrom_item_status.setText("已发货");
		}else if(order.getStatus().equals(Constants.ORDER_STATUS_FINISHED)){
			orderfrom_item_status.setText("已签收");
		}else if(order.getStatus().equals(Constants.ORDER_STATUS_CANCEL_PENDING)){
			orderfrom_item_status.setText("取消中");
		}else if(order.getStatus().equals(Constants.ORDER_STATUS_CANCELED)){
			orderfrom_item_status.setText("已取消");
		}
		Button logistic_btn=mViewHolder.findViewById(R.id.logistic_btn);
		// A new listener is attached on every bind, replacing the one from the row's previous
		// order. The Intent carries no order data, so LogisticActivity is started the same way
		// from every row.
		logistic_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext, LogisticActivity.class);
				mContext.startActivity(intent);
			}
		});
		return mViewHolder;
	}

}

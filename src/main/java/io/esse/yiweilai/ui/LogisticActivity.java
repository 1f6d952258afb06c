/*
 * Sets up the logistics-detail screen: a title bar whose back icon closes the page, and a list
 * whose rows come from LogisticAdapter.
 */
package io.esse.yiweilai.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import io.esse.yiweilai.R;
import io.esse.yiweilai.adapter.LogisticAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 物流详情：由订单列表每行的“查看物流”按钮打开（OrderAdapter），意图里不带订单，
 * 也没有查询物流的接口，所以只显示一行固定的 logistic_item（LogisticAdapter 不绑定数据，列表每个元素一行）
 */
public class LogisticActivity extends BaseActivity implements View.OnClickListener {
	private ImageView back_none;
	private TextView name_none;
	private ListView logistics_lv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logisticsdetail);
		back_none = (ImageView) findViewById(R.id.back_none);
		name_none = (TextView) findViewById(R.id.name_none);
		name_none.setText("物流详情");
		back_none.setOnClickListener(this);

		logistics_lv = (ListView) findViewById(R.id.logistics_lv);
		// 一个元素 = 一行固定的提示
		List<Integer> list = new ArrayList<Integer>();
		list.add(1);
		logistics_lv.setAdapter(new LogisticAdapter(this, list));
	}

	@Override
	public void onClick(View v) {
		// The back icon is the only view registered with this listener, so every click that
		// reaches here is compared against it alone.
		if (v == back_none) {
			finish();
		}
	}
}

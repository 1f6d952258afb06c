/*
 * Shows the account home screen: the logged-in family's avatar, nickname, phone and two point
 * balances, with links to the order list and the shopping cart. Views are bound once in onCreate,
 * but the values are read from the Family singleton in onResume, so the screen shows current data
 * each time it comes back to the front.
 */
package io.esse.yiweilai.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.esse.yiweilai.R;
import io.esse.yiweilai.entity.Family;
import io.esse.yiweilai.utils.Utils;

public class AimiHomeActivity extends Activity implements View.OnClickListener {

	private ImageView back_none, aimi_ava;

	private RelativeLayout my_order, my_shopcar;
	private Bitmap bit;
	private TextView name_none, aimi_family_name, aimi_family_phone,
			my_aimibi_tv, my_wanbi_tv;

	@Override
	public void onClick(View v) {
		if (v == back_none) {
			finish();
		} else if (v == my_order) {
			Intent intent = new Intent(this, OrderActrivity.class);
			startActivity(intent);
		} else if (v == my_shopcar) {
			Intent intent = new Intent(this, ShopCarActiviy.class);
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aimi_home);
		initView();
	}

	private void initView() {
		// Decoded once and passed to Utils.loadImg on every resume together with the avatar URL.
		bit = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.family_ava);
		back_none = (ImageView) findViewById(R.id.back_none);
		name_none = (TextView) findViewById(R.id.name_none);
		name_none.setText("我的商城");
		aimi_ava = (ImageView) findViewById(R.id.aimi_ava);
		my_order = (RelativeLayout) findViewById(R.id.my_order);
		my_shopcar = (RelativeLayout) findViewById(R.id.my_shopcar);
		aimi_family_name = (TextView) findViewById(R.id.aimi_family_name);
		aimi_family_phone = (TextView) findViewById(R.id.aimi_family_phone);
		my_aimibi_tv = (TextView) findViewById(R.id.my_aimibi_tv);
		my_wanbi_tv = (TextView) findViewById(R.id.my_wanbi_tv);
		click();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Data is read again on each resume, so changes made in other screens appear when the user
		// returns here.
		Utils.loadImg(aimi_ava, Family.getInstance().getAvatar(), bit);
		aimi_family_name.setText(Family.getInstance().getNickname());
		aimi_family_phone.setText(Family.getInstance().getPhone());
		my_aimibi_tv.setText(Family.getInstance().getAmy_points() + "");
		my_wanbi_tv.setText(Family.getInstance().getWanbi_points() + "");
	}

	private void click() {
		back_none.setOnClickListener(this);
		my_order.setOnClickListener(this);
		my_shopcar.setOnClickListener(this);
	}
}

/*
 * Shows the static about screen: onCreate inflates the aboutus layout and titles the shared
 * header, and tapping the header's back image closes it.
 */
package io.esse.yiweilai.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.esse.yiweilai.R;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {
	private ImageView back_none;
	private TextView name_none;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus);
		back_none = (ImageView) findViewById(R.id.back_none);
		name_none = (TextView) findViewById(R.id.name_none);
		name_none.setText("关于我们");
		back_none.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only back_none is registered with this listener, so other views never arrive here.
		if (v == back_none) {
			finish();
		}
	}
}

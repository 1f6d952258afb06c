/*
 * Shows a feedback form with a content field and a phone field, and the back icon closes the
 * screen.
 */
package io.esse.yiweilai.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import io.esse.yiweilai.R;

public class FeedBackActivity extends Activity implements View.OnClickListener {
	private ImageView back_none;
	private TextView name_none;
	private EditText feedback_con;
	private EditText feedback_phone;
	private Button feedback_confirm;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		iniView();
	}

	private void iniView() {
		back_none = (ImageView) findViewById(R.id.back_none);
		name_none = (TextView) findViewById(R.id.name_none);
		feedback_con = (EditText) findViewById(R.id.feedback_con);
		feedback_phone = (EditText) findViewById(R.id.feedback_phone);
		feedback_confirm = (Button) findViewById(R.id.feedback_confirm);

		// Back and confirm share this activity's listener, and onClick tells them apart by
		// comparing the view with each field.
		back_none.setOnClickListener(this);
		feedback_confirm.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Only the back icon has a branch, so a click on the confirm button passes through with no
		// effect.
		if (v == back_none) {
			finish();
		}
	}
}

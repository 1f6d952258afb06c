/*
 * Edits one text value for a member or child form and returns it to the caller. initView reads the
 * mode ("member" or "children"), the field key and its current value from the launching intent. It
 * picks the title and index from the key's position in the matching field table. On save, member
 * mode checks phone and email by that index, then the new value is put into the launching intent
 * and returned as the result.
 */
package io.esse.yiweilai.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import io.esse.yiweilai.R;
import io.esse.yiweilai.utils.Utils;

public class AdddateActivity extends BaseActivity implements View.OnClickListener {

	private ImageView back_tv;
	private TextView name_tv, btn_tv;
	private EditText update_edit;
	private ImageView update_cl;

	private Intent intent;
	private String children, member;
	private String field, fieldvalue;

	private String[] childrenField = { "children_add_name",
			"children_add_nickname" };
	private String[] childrenFieldC = { "填写姓名", "填写昵称" };
	/**
	 * Titles in memberFieldC are matched to these keys by position.
	 */
	private String[] memberField = { "member_name", "member_nickname",
			"member_phone", "member_qq", "member_wechat", "member_email",
			"member_job" };
	private String[] memberFieldC = { "填写姓名", "填写昵称", "填写手机号", "填写QQ", "填写微信",
			"填写邮箱", "填写工作" };

	@Override
	public void onClick(View v) {
		if (v == back_tv) {
			finish();
		} else if (v == btn_tv) {
			if (member != null) {// 成员
				String value = update_edit.getText().toString();
				// Index 2 is member_phone and 5 is member_email in memberField; an unmatched key
				// leaves index at -1 and skips both checks.
				if (index == 2 && !Utils.isMobile(value)) {
					Utils.showToast(mContext, "请输入正确的手机号");
					return;
				}
				if (index == 5 && !Utils.isEmail(value)) {
					Utils.showToast(mContext, "请输入正确的邮箱");
					return;
				}
				// Reusing the launching intent returns its "field" extra unchanged, which the
				// caller uses to find the view to update.
				intent.putExtra("fieldvalue", value);
				setResult(RESULT_OK, intent);
			} else if (children != null) {// 小孩
				String value = update_edit.getText().toString();
				intent.putExtra("fieldvalue", value);
				setResult(RESULT_OK, intent);
			}

			// Without either mode extra, the screen finishes with no result set here.
			finish();
		} else if (v == update_cl) {
			update_edit.setText("");
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updatepage);
		initView();
	}

	private int index = -1;

	private void initView() {
		intent = getIntent();
		children = intent.getStringExtra("children");
		member = intent.getStringExtra("member");
		field = intent.getStringExtra("field");
		fieldvalue = intent.getStringExtra("fieldvalue");

		back_tv = (ImageView) this.findViewById(R.id.back_tv);
		name_tv = (TextView) this.findViewById(R.id.name_tv);
		btn_tv = (TextView) this.findViewById(R.id.btn_tv);
		btn_tv.setText("保存");

		update_cl = (ImageView) this.findViewById(R.id.update_cl);
		update_edit = (EditText) this.findViewById(R.id.update_edit);
		update_edit.setText(fieldvalue);

		if (member != null) {// 成员
			for (int i = 0; i < memberField.length; i++) {
				if (field.equals(memberField[i])) {
					name_tv.setText(memberFieldC[i]);
					index = i;
					break;
				}
			}
		} else if (children != null) {// 小孩
			for (int i = 0; i < childrenField.length; i++) {
				if (field.equals(childrenField[i])) {
					name_tv.setText(childrenFieldC[i]);
					index = i;
					break;
				}
			}
		}

		back_tv.setOnClickListener(this);
		btn_tv.setOnClickListener(this);
		update_cl.setOnClickListener(this);
	}

}

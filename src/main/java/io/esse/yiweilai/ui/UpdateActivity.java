/*
 * Edits one field of the family account, a contact (member) or a child, and saves it to the
 * server. initView reads the intent to pick which record is being edited. It finds the field's
 * position in the matching key array and fills the title and the editor. onClick checks the text,
 * stores it at that position and starts the update request. The shared handler then chains
 * follow-up requests by message code and closes the screen, returning the refreshed member or
 * child as the result when one was edited.
 */
package io.esse.yiweilai.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import io.esse.yiweilai.R;
import io.esse.yiweilai.entity.Children;
import io.esse.yiweilai.entity.Member;
import io.esse.yiweilai.thread.ChildrenThread;
import io.esse.yiweilai.thread.LoginThread;
import io.esse.yiweilai.thread.MemberThread;
import io.esse.yiweilai.utils.Utils;

public class UpdateActivity extends BaseActivity implements View.OnClickListener {

	private ImageView back_tv, update_cl;
	private TextView name_tv, btn_tv;
	private EditText update_edit;
	private String family = null, field;
	/**
	 * Parallel arrays: the key is in familyField, the title at the same position in familyFieldC,
	 * and the value in familyValue; slots not filled in initView or onClick stay null and are sent
	 * as null.
	 */
	private String familyField[] = { "user_nickname", "user_phone", "user_qq",
			"user_wechat", "user_email", "user_address" };
	private String familyFieldC[] = { "修改昵称", "修改手机号", "修改QQ", "修改微信", "修改邮箱",
			"修改详细地址" };
	private String familyValue[] = new String[6];

	private String childrenField[] = { "children_name", "children_nickname" };
	private String childrenFieldC[] = { "修改姓名", "修改昵称" };
	private String childrenValue[] = new String[2];

	/**
	 * Contacts use the same position scheme: position 0 must not be blank, 2 and 5 are checked as
	 * phone and email, and 3 to 5 are prefilled from the Member object.
	 */
	private String memberField[] = { "parent_name", "parent_nickname",
			"parent_phone", "parent_qq", "parent_wechat", "parent_email",
			"parent_job" };
	private String memberFieldC[] = { "修改姓名", "修改昵称", "修改手机号", "修改QQ", "修改微信",
			"修改邮箱", "修改工作" };
	private String memberValue[] = new String[7];
	private Children children;
	private Member member;
	private LoginThread loginThread;
	private Intent intent;
	private ChildrenThread childrenThread;
	private MemberThread memberThread;
	/**
	 * Position of the edited field in whichever key array applies; if field matches no key it
	 * stays -1, and the value lookups after the loops then throw ArrayIndexOutOfBoundsException.
	 */
	private int index = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updatepage);
		initView();
	}

	private void initView() {
		loginThread = new LoginThread();
		memberThread = new MemberThread();
		childrenThread = new ChildrenThread();
		intent = getIntent();
		family = intent.getStringExtra("family");
		children = (Children) intent.getSerializableExtra("children");
		member = (Member) intent.getSerializableExtra("member");
		field = intent.getStringExtra("field");
		back_tv = (ImageView) findViewById(R.id.back_tv);
		name_tv = (TextView) findViewById(R.id.name_tv);
		btn_tv = (TextView) findViewById(R.id.btn_tv);
		btn_tv.setText("保存");
		update_cl = (ImageView) findViewById(R.id.update_cl);
		update_edit = (EditText) findViewById(R.id.update_edit);

		// A non-blank family extra takes precedence over member, and member over children. field
		// must be non-null, since equals is called on it.
		if (Utils.isNotBlank(family)) {
			for (int i = 0; i < familyField.length; i++) {
				if (field.equals(familyField[i])) {
					name_tv.setText(familyFieldC[i]);
					index = i;
					familyValue[i] = intent.getStringExtra("fieldvalue");
					// QQ、微信、邮箱用这个接口返回的
					if (index == 2 || index == 3 || index == 4) {
						familyValue[2] = intent.getStringExtra("qq");
						familyValue[3] = intent.getStringExtra("wechat");
						familyValue[4] = intent.getStringExtra("email");

					}

					break;
				}
			}

			update_edit.setText(familyValue[index]);

		} else if (member != null) {
			for (int i = 0; i < memberField.length; i++) {
				if (field.equals(memberField[i])) {
					name_tv.setText(memberFieldC[i]);
					index = i;
					memberValue[i] = intent.getStringExtra("fieldvalue");

					// 联系人QQ、微信、邮箱用这个接口返回的
					if (index == 3 || index == 4 || index == 5) {
						memberValue[3] = member.getQq();
						memberValue[4] = member.getWechat();
						memberValue[5] = member.getEmail();
					}
					break;
				}
			}

			update_edit.setText(memberValue[index]);

		} else if (children != null) {
			for (int i = 0; i < childrenField.length; i++) {

				if (field.equals(childrenField[i])) {
					name_tv.setText(childrenFieldC[i]);
					index = i;
					childrenValue[i] = intent.getStringExtra("fieldvalue");
					break;
				}
			}

			update_edit.setText(childrenValue[index]);
		}

		back_tv.setOnClickListener(this);
		btn_tv.setOnClickListener(this);
		update_cl.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		if (v == back_tv) {

			finish();

		} else if (v == btn_tv) {

			// 更新家长信息
			if (Utils.isNotBlank(family)) {
				String value = update_edit.getText().toString();
				// Phone (position 1) and email (position 4) are checked only when not blank, so
				// clearing them is accepted.
				if (index == 1 && Utils.isNotBlank(value)
						&& !Utils.isMobile(value)) {
					Utils.showToast(mContext, "请输入正确的手机号");
				} else if (index == 4 && Utils.isNotBlank(value)
						&& !Utils.isEmail(value)) {
					Utils.showToast(mContext, "请输入正确的邮箱");
				} else {
					familyValue[index] = value;

					loadPop.showAtLocation(getLayoutInflater().inflate(
							R.layout.updatepage, null), Gravity.CENTER, 0, 0);
					// Sends all six family slots in one request. The handler's code 0 branch reads
					// an Integer status, and 0 triggers a family data reload under code 2.
					loginThread.perfectUserInfoHttp(handler, familyValue[1],
							familyValue[0], familyValue[2], familyValue[3],
							familyValue[4], null, familyValue[5], null, null);
				}

			}
			// 更新联系人信息
			else if (member != null) {
				String value = update_edit.getText().toString();
				if (index == 0 && Utils.isBlank(value)) {
					Utils.showToast(mContext, "姓名不能为空");
				} else if (index == 2 && Utils.isNotBlank(value)
						&& !Utils.isMobile(value)) {
					Utils.showToast(mContext, "请输入正确的手机号");
				} else if (index == 5 && Utils.isNotBlank(value)
						&& !Utils.isEmail(value)) {
					Utils.showToast(mContext, "请输入正确的邮箱");
				} else {
					memberValue[index] = value;

					loadPop.showAtLocation(getLayoutInflater().inflate(
							R.layout.updatepage, null), Gravity.CENTER, 0, 0);
					// Slots are passed in the order 0, 1, 2, 5, 4, 3, 6 with nulls between them;
					// this order is tied to updateMemberInfoHttp's parameter list, so change both
					// together.
					memberThread.updateMemberInfoHttp(handler, member.getId(),
							memberValue[0], memberValue[1], null,
							memberValue[2], memberValue[5], memberValue[4],
							null, memberValue[3], memberValue[6], null, null,
							null);
				}
			}
			// 更新小孩信息
			else if (children != null) {
				String value = update_edit.getText().toString();
				childrenValue[index] = value;

				if (index == 0 && Utils.isBlank(value)) {
					Utils.showToast(mContext, "姓名不能为空");
				} else {
					loadPop.showAtLocation(getLayoutInflater().inflate(
							R.layout.updatepage, null), Gravity.CENTER, 0, 0);
					// Code 3 reports this update, and the handler then requests the child's
					// details under code 5.
					childrenThread.updateChildrenInfoHttp(handler, 3,
							children.getId(), childrenValue[0],
							childrenValue[1], null, null, null, -1.0, -1.0, null,
							null, null);
				}
			}
		} else if (v == update_cl) {
			update_edit.setText("");
		}
	}

	/**
	 * Chains the saves: family status 0 leads to a reload under 2, then a success toast and
	 * finish; a member update (1) leads to details (4); a child update (3) leads to details (5).
	 * Codes 4 and 5 put the fresh object back into the launching intent and return it with
	 * RESULT_OK.
	 */
	Handler handler = new BaseHandler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			if (msg.what == 0) {

				// msg.obj must be an Integer here. A non-zero status hides the loading popup and
				// reports failure, leaving the screen open for another try.
				if ((Integer) msg.obj == 0) {
					loginThread.getFamilyDataHttp(handler, 2);
				} else {
					Utils.disPop(loadPop);
					Utils.showToast(UpdateActivity.this, "保存失败");
				}

			} else if (msg.what == 1) {

				if (msg.obj != null) {

					memberThread.getMemberDetailHttp(handler, 4,
							member.getId());
				}

			} else if (msg.what == 2) {

				Utils.disPop(loadPop);
				Utils.showToast(UpdateActivity.this, "保存成功");
				finish();

			} else if (msg.what == 3) {

				if (msg.obj != null) {

					childrenThread.getChildrenDetailHttp(handler, 5,
							children.getId());
				}

			} else if (msg.what == 4) {
				if (msg.obj != null) {
					member = (Member) msg.obj;
					intent.putExtra("member", member);
					setResult(RESULT_OK, intent);
					finish();
				}

			} else if (msg.what == 5) {

				if (msg.obj != null) {

					children = (Children) msg.obj;
					intent.putExtra("children", children);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// All three helpers are created in initView, so each is stopped here no matter which
		// record was edited.
		childrenThread.stopRunnable();
		memberThread.stopRunnable();
		loginThread.stopRunnable();
	}
}

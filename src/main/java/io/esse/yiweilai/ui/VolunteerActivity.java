/*
 * Collects a volunteer's name and phone for an activity and submits the application. It sends a
 * fresh application, or an edit prefilled from the JSON when a jsonString extra is present.
 * initView starts two requests: the family's children arrive under handler code 0 and fill a
 * selectable list, and the contacts arrive under code 2. The code 2 reply also reveals the form
 * and fills a contact picker popup. Picking a contact copies its name and phone into the fields;
 * the apply button checks them and submits under code 1, and a success reply closes the screen.
 */
package io.esse.yiweilai.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.esse.yiweilai.R;
import io.esse.yiweilai.adapter.ActRegistaChildrenAdapter;
import io.esse.yiweilai.adapter.ContactsAdapter;
import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.entity.ActivityInfo;
import io.esse.yiweilai.entity.Children;
import io.esse.yiweilai.entity.Family;
import io.esse.yiweilai.entity.Member;
import io.esse.yiweilai.thread.SignUpThread;
import io.esse.yiweilai.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VolunteerActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		PopupWindow.OnDismissListener {

	private ActivityInfo activityInfo;
	private ImageView back_none, clean_volun_name, clean_volun_phone,
			volu_children_img;
	private Button apply_vo;
	private EditText volun_name, volun_phone;
	private LinearLayout volu_choose_children, volu_load, volu_name_layout;
	private ListView aci_volu_lv, contacts_lv;
	private RelativeLayout volu_layout;
	private ActRegistaChildrenAdapter adapter;
	private ContactsAdapter contactsAdapter;
	/**
	 * IDs of the children chosen in the application being edited; used only to pre-tick entries
	 * when the children list arrives.
	 */
	private JSONArray child_ids;

	private SignUpThread signUpThread;
	private PopupWindow memberPop;
	/**
	 * Children shown in aci_volu_lv; the first entry is the added "无" item meaning no child, and
	 * the loaded children follow it.
	 */
	List<Children> allList = new ArrayList<Children>();
	/**
	 * Contacts for the picker; after loading, the last entry is a placeholder with role "其他" that
	 * lets the user type a name freely.
	 */
	private List<Member> memberList = new ArrayList<Member>();
	private JSONObject signObject;
	private String jsonString;
	private TextView name_none;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.volunteersign);
		initView();

	}

	private void initView() {
		signUpThread = new SignUpThread();
		activityInfo = (ActivityInfo) getIntent().getSerializableExtra(
				"activity");
		jsonString = getIntent().getStringExtra("jsonString");
		back_none = (ImageView) findViewById(R.id.back_none);
		name_none = (TextView) findViewById(R.id.name_none);
		apply_vo = (Button) findViewById(R.id.apply_vo);
		volun_name = (EditText) findViewById(R.id.volun_name);
		volun_phone = (EditText) findViewById(R.id.volun_phone);
		clean_volun_name = (ImageView) findViewById(R.id.clean_volun_name);
		volu_name_layout = (LinearLayout) findViewById(R.id.volu_name_layout);
		clean_volun_phone = (ImageView) findViewById(R.id.clean_volun_phone);
		volu_choose_children = (LinearLayout) findViewById(R.id.volu_choose_children);
		volu_children_img = (ImageView) findViewById(R.id.volu_children_img);
		aci_volu_lv = (ListView) findViewById(R.id.aci_volu_lv);
		volu_load = (LinearLayout) findViewById(R.id.volu_load);
		volu_layout = (RelativeLayout) findViewById(R.id.volu_layout);
		volu_load.setVisibility(View.VISIBLE);
		volu_layout.setVisibility(View.GONE);
		View memberView = getLayoutInflater().inflate(R.layout.filter_time,
				null);
		contacts_lv = (ListView) memberView.findViewById(R.id.filter_time_lv);
		// The popup is four fifths of the screen width, e.g. a 1080 px display gives 1080 - 216 =
		// 864 px; its height wraps its content.
		memberPop = Utils.getPopupWindow5(memberView, mContext,
				Constants.displayWidth - Constants.displayWidth / 5,
				LayoutParams.WRAP_CONTENT);

		click();
		// A non-null jsonString switches the screen into edit mode: the title, the button text and
		// the prefilled fields come from it.
		if (jsonString != null) {
			name_none.setText("修改申请信息");
			setData();
		} else
			name_none.setText("志愿者申请");
		// The loading layout stays until contacts arrive under code 2; the children reply (code 0)
		// does not change it.
		signUpThread.getChildrenHttp(handler, 0);
		signUpThread.getMemberHttp(handler, 2);

	}

	private void setData() {

		signObject = Utils.string2JsonObject(jsonString);
		// optJSONArray yields null when child_ids is missing, which leaves every child unticked.
		child_ids = signObject.optJSONArray("child_ids");
		volun_name.setText(signObject.optString("contact_name_vol"));
		volun_phone.setText(signObject.optString("contact_phone_vol"));
		apply_vo.setText("确认修改");

	}

	private void click() {
		back_none.setOnClickListener(this);
		apply_vo.setOnClickListener(this);
		aci_volu_lv.setOnItemClickListener(this);
		contacts_lv.setOnItemClickListener(this);
		volu_choose_children.setOnClickListener(this);
		clean_volun_name.setOnClickListener(this);
		clean_volun_phone.setOnClickListener(this);
		memberPop.setOnDismissListener(this);

		volun_name
				.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							// More than one contact means at least one real contact besides the
							// placeholder. In that case typing is blocked and the picker opens
							// instead; input is restored when the placeholder is chosen or the
							// popup is dismissed.
							if (memberList != null && memberList.size() > 1) {
								volun_name
										.setInputType(InputType.TYPE_NULL);// 关掉软键盘
								Utils.collapseSoftInputMethod(mContext,
										volun_name);
								memberPop.showAsDropDown(volun_name, 0, 20);
							}

						}

					}
				});
	}

	Handler handler = new BaseHandler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			// 获得孩子列表
			if (msg.what == 0) {
				if (msg.obj != null) {
					// 加入不选孩子的选项
					Children children = new Children();
					children.setName("无");
					allList.add(children);
					allList.addAll((List<Children>) msg.obj);

					adapter = new ActRegistaChildrenAdapter(
							VolunteerActivity.this, allList);
					aci_volu_lv.setAdapter(adapter);
					Utils.setListViewHeightBasedOnChildren(aci_volu_lv);

					// 选中这个志愿者选中的人
					if (child_ids != null && child_ids.length() > 0) {
						for (int i = 0; i < allList.size(); i++) {

							for (int j = 0; j < child_ids.length(); j++) {
								if (child_ids.optString(j).equals(
										allList.get(i).getId())) {
									adapter.isSign.set(i, true);
								}
							}
						}
						adapter.notifyDataSetChanged();
					}
				}
			} else if (msg.what == 1) {

				if (msg.obj != null) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					if (jsonObject.optInt("retcode") == 0) {

						// 志愿者提交成功
						if (Utils.isNotBlank(jsonString)) {
							Utils.showToast(VolunteerActivity.this, "修改成功");
						} else
							Utils.showToast(VolunteerActivity.this, "申请成功");

						finish();

					} else {
						// 志愿者提交失败
						if (Utils.isNotBlank(jsonString)) {
							Utils.showToast(VolunteerActivity.this, "修改失败");
						} else
							Utils.showToast(VolunteerActivity.this, "申请失败");

					}
				}
			} else if (msg.what == 2) {

				// The form becomes visible only once contacts are in, and the placeholder is
				// appended as the last picker entry, which onItemClick relies on.
				volu_load.setVisibility(View.GONE);
				volu_layout.setVisibility(View.VISIBLE);
				memberList = (List<Member>) msg.obj;
				Member member = new Member();
				member.setRole("其他");
				memberList.add(member);
				contactsAdapter = new ContactsAdapter(mContext, memberList);
				contacts_lv.setAdapter(contactsAdapter);
			}

		}
	};

	private boolean isShow = false;

	@Override
	public void onClick(View v) {

		if (v == back_none) {

			finish();

		} else if (v == volu_choose_children) {

			// isShow tracks whether the children list is expanded; each tap flips it together with
			// the arrow icon and the background.
			if (!isShow) {
				isShow = true;
				volu_children_img.setImageResource(R.drawable.icon_up);
				volu_choose_children
						.setBackgroundResource(R.drawable.signup_down_abovebg);
				aci_volu_lv.setVisibility(View.VISIBLE);
			} else {
				isShow = false;
				volu_children_img.setImageResource(R.drawable.sigan_down);
				volu_choose_children
						.setBackgroundResource(R.drawable.sigan_children_lv_bg);
				aci_volu_lv.setVisibility(View.INVISIBLE);
			}

		} else if (v == clean_volun_name) {

			// The icon beside the name field opens the contact picker below the field rather than
			// clearing it.
			Utils.collapseSoftInputMethod(mContext, volun_name);
			memberPop.showAsDropDown(volun_name, 0, 20);

		} else if (v == clean_volun_phone) {

			volun_phone.setText("");

		} else if (v == apply_vo) {

			String name = volun_name.getText().toString();
			String phone = volun_phone.getText().toString();
			// The name must be non-blank and the phone must pass Utils.isMobile; otherwise a toast
			// is shown and nothing is sent.
			if (Utils.isBlank(name)) {
				Utils.showToast(this, "请填写姓名");
			} else if (Utils.isBlank(phone) || !Utils.isMobile(phone)) {
				Utils.showToast(this, "请填写正确的手机号");
			} else {

				// Without an activity extra the screen closes without sending; otherwise the
				// family id and the typed values go out under code 1.
				if (activityInfo == null) {
					finish();
				} else

					signUpThread.signUpVolHttp(handler, 1,
							activityInfo.getId(), Family.getInstance().getId(),
							name, phone);
			}

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		if (parent == contacts_lv) {
			// The last position is the placeholder added under code 2; e.g. with three contacts,
			// position 3 closes the picker and re-enables typing instead of copying a contact.
			if (position != memberList.size() - 1) {
				Member member = (Member) parent.getAdapter()
						.getItem(position);

				if (member != null) {
					volun_name.setText(member.getName());
					volun_phone.setText(member.getPhone());
				}

				// Clears every tick, then marks only the chosen row, so the picker shows a single
				// selection.
				for (int i = 0; i < contactsAdapter.isSign.size(); i++) {
					contactsAdapter.isSign.set(i, false);
				}
				contactsAdapter.isSign.set(position, true);

				contactsAdapter.notifyDataSetChanged();
				Utils.disPop(memberPop);
				Utils.disPop(memberPop);
			} else {
				Utils.disPop(memberPop);
				volun_name.setInputType(InputType.TYPE_CLASS_TEXT);
			}
		}

	}

	@Override
	public void onDismiss() {
		// Any dismissal restores text input on the name field and full window opacity, undoing the
		// keyboard block set on focus.
		volun_name.setInputType(InputType.TYPE_CLASS_TEXT);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 1f;
		getWindow().setAttributes(lp);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only one request helper is used on this screen, so it is the only one stopped.
		signUpThread.stopRunnable();
	}
}

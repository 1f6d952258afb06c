/*
 * Builds the sign-up screen for an activity, with a contact name, a contact phone and a
 * collapsible list of children to pick. initView reads the "activity" and "jsonString" extras, and
 * a non-null jsonString switches to edit mode, which prefills the contact fields and the chosen
 * child ids. When an activity is present, SignUpThread fetches the children (what 0) and the
 * family members (what 2), and the shared handler fills the children list and the contacts popup
 * from them. Submitting posts the checked children and the result comes back as what 1. Selection
 * is kept in the adapter's isSign list, whose indices must stay aligned with allList.
 */
package io.esse.yiweilai.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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
import io.esse.yiweilai.adapter.ActSignChildrenAdapter;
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

/**
 * @ClassName: SignUpActivity
 * @Description: 报名界面
 *
 */
public class SignUpActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {

	private ListView aci_sign_lv;
	/**
	 * Created only once the children arrive, so it stays null until then; the submit loop and
	 * onItemClick both check for that.
	 */
	private ActSignChildrenAdapter adapter;
	private ImageView back_none;
	private Button confirm_sign;
	private TextView name_none;
	// 填写家长姓名和号码
	private EditText parents_name, parents_phone;
	private ImageView clean_parents_phone;	//清除电话输入框
	private ImageView clean_parents_name;	//弹出联系人选择
	private SignUpThread signUpThread;
	/**
	 * Sign-up JSON passed in for editing; null means a new sign-up, and it also chooses the title,
	 * the button text and the result toasts.
	 */
	private String jsonString;
	private JSONObject signObject;
	private LinearLayout choose_children;	// 选择孩子LinearLayout
	private ImageView choose_children_img;	//箭头
	private LinearLayout sign_child_layout;
	private LinearLayout sign_load;
	private RelativeLayout sign_layout;
	private ListView contacts_lv;
	private PopupWindow memberPop;
	private ContactsAdapter contactsAdapter;
	/**
	 * Children from the latest what-0 message; index i here matches adapter.isSign index i.
	 */
	List<Children> allList = new ArrayList<Children>();
	/**
	 * Replaced by the what-2 list, which gets one extra "其他" member appended as its last row.
	 */
	private List<Member> memberList = new ArrayList<Member>();
	/**
	 * Dispatches on msg.what (0 children, 1 sign-up result, 2 members); every message first swaps
	 * the loading view for the form.
	 */
	Handler handler = new BaseHandler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			sign_load.setVisibility(View.GONE);
			sign_layout.setVisibility(View.VISIBLE);
			if(msg.what == 0){	//拿到所有的孩子数据
				if(msg.obj != null){
					allList.clear();
					allList.addAll((List<Children>) msg.obj);
					// With no children, AddChildrenActivity opens with request code 0, and
					// onActivityResult refetches the children when it returns result code 10.
					if(allList.size() <= 0){
						Utils.showToast(SignUpActivity.this, "请添加孩子");
						Intent intent = new Intent(SignUpActivity.this,AddChildrenActivity.class);
						startActivityForResult(intent, 0);
					}else{
						adapter = new ActSignChildrenAdapter(SignUpActivity.this,allList);
						aci_sign_lv.setAdapter(adapter);
						// A new sign-up preselects the first child. In edit mode only the children
						// in child_ids below are selected.
						if (jsonString == null) {
							adapter.isSign.set(0, true); //默认选中第一个孩子
						}
						adapter.notifyDataSetChanged();
						Utils.setListViewHeightBasedOnChildren(aci_sign_lv);
						
						// child_ids is set only by setData in edit mode; each listed id marks the
						// matching child, e.g. ["5"] with ids "3","5" selects index 1.
						if(child_ids != null && child_ids.length() > 0){
							for (int i = 0; i < allList.size(); i++) {
								for(int j = 0;j < child_ids.length(); j++){
									String id = child_ids.optString(j);
									if(id.equals(allList.get(i).getId())){
										adapter.isSign.set(i, true);
									}
								}
							}
							adapter.notifyDataSetChanged();
						}
					}
				}
			}else if(msg.what == 1){	//报名结果
				// Closes the loading popup that onClick showed before submitting.
				Utils.disPop(loadPop);
				if(msg.obj != null){
					JSONObject json = (JSONObject) msg.obj;
					// A retcode of 0 closes the screen; any other code keeps the form open so it
					// can be resubmitted.
					if(json.optInt("retcode") == 0){
						if(Utils.isNotBlank(jsonString)){
							Utils.showToast(SignUpActivity.this, "修改成功");
						}else {
							Utils.showToast(SignUpActivity.this, "报名成功");
						}
						finish();
					}else {
						if(Utils.isNotBlank(jsonString)){
							Utils.showToast(SignUpActivity.this, "修改失败");
						}else {
							Utils.showToast(SignUpActivity.this, "报名失败");
						}
					}
				}
			} else if(msg.what == 2){
				// The appended member has only a role, so it shows as the last row, which
				// onItemClick treats as "type the name by hand".
				memberList = (List<Member>) msg.obj;
				Member member = new Member();
				member.setRole("其他");
				memberList.add(member);
				
				contactsAdapter = new ContactsAdapter(mContext, memberList);
				contacts_lv.setAdapter(contactsAdapter);
			}
		}
	};
	private ActivityInfo activityInfo;
	/**
	 * Array of child ids taken from the edit JSON; it stays null for a new sign-up.
	 */
	private JSONArray child_ids;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activitysignup);
		initView();
	}
	/**
	 * Whether the children list is expanded; onClick flips it.
	 */
	private boolean isShow = false;
	private void initView() {
		signUpThread = new SignUpThread();
		// Either extra may be absent; without "activity" nothing is fetched and submitting only
		// closes the screen.
		activityInfo = (ActivityInfo) getIntent().getSerializableExtra("activity");
		jsonString = getIntent().getStringExtra("jsonString");
		back_none = (ImageView) findViewById(R.id.back_none);
		name_none = (TextView) findViewById(R.id.name_none);
		parents_name = (EditText) findViewById(R.id.parents_name);
		parents_phone = (EditText) findViewById(R.id.parents_phone);
		confirm_sign = (Button) findViewById(R.id.confirm_sign);
		choose_children = (LinearLayout) findViewById(R.id.choose_children);
		choose_children_img = (ImageView) findViewById(R.id.choose_children_img);
		sign_child_layout = (LinearLayout) findViewById(R.id.sign_child_layout);
		
		clean_parents_name = (ImageView) findViewById(R.id.clean_parents_name);
		clean_parents_phone = (ImageView) findViewById(R.id.clean_parents_phone);
		
		aci_sign_lv = (ListView) findViewById(R.id.aci_sign_lv);
		
		View memberView = getLayoutInflater().inflate(R.layout.filter_time, null);
		contacts_lv = (ListView) memberView.findViewById(R.id.filter_time_lv);
		// Popup width is four fifths of the screen, e.g. 1080 px gives 864 px.
		memberPop = Utils.getPopupWindow5(memberView, mContext, Constants.displayWidth - Constants.displayWidth / 5, ViewGroup.LayoutParams.WRAP_CONTENT);

		sign_load = (LinearLayout) findViewById(R.id.sign_load);
		sign_layout = (RelativeLayout) findViewById(R.id.sign_layout);
		sign_load.setVisibility(View.VISIBLE);
		sign_layout.setVisibility(View.GONE);
		click();
		// setData writes into the name, phone and button views, so it must run after they are
		// looked up.
		if(jsonString != null){
			name_none.setText("报名修改");
			setData();
		}else {
			name_none.setText("报名");
		}
		if(activityInfo != null){
			signUpThread.getChildrenHttp(handler, 0);	//获取所有的孩子
			signUpThread.getMemberHttp(handler, 2);
			sign_child_layout.setVisibility(View.VISIBLE);
		}
		
	}
	
	
	private void setData() {	// 设置数据，针对报名修改
		// Missing keys give empty strings from optString, so an edit JSON without a contact leaves
		// the fields blank.
		signObject = Utils.string2JsonObject(jsonString);
		child_ids = signObject.optJSONArray("child_ids");
		parents_name.setText(signObject.optString("contact_name"));
		parents_phone.setText(signObject.optString("contact_phone"));
		confirm_sign.setText("确认修改");
	}
	private void click(){
		aci_sign_lv.setOnItemClickListener(this);
		contacts_lv.setOnItemClickListener(this);
		back_none.setOnClickListener(this);
		confirm_sign.setOnClickListener(this);
		choose_children.setOnClickListener(this);
		clean_parents_name.setOnClickListener(this);
		clean_parents_phone.setOnClickListener(this);
		memberPop.setOnDismissListener(this);
		parents_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// A size above 1 means at least one real member besides the "其他" row; typing is
				// blocked with TYPE_NULL until onDismiss or the "其他" row restores text input.
				if(hasFocus && memberList != null && memberList.size() > 1){
					parents_name.setInputType(InputType.TYPE_NULL);
					Utils.collapseSoftInputMethod(mContext, parents_name);
					memberPop.showAsDropDown(parents_name, 20, 20);	//自定义布局

				}
			}
		});
	};

	@Override
	public void onClick(View v) {
		if(v == back_none){	//退出
			finish();
		} else if(v == choose_children){	//展开或收起孩子列表
			if(isShow){
				isShow = false;
				choose_children_img.setImageResource(R.drawable.sigan_down);
				choose_children.setBackgroundResource(R.drawable.sigan_children_lv_bg);
				aci_sign_lv.setVisibility(View.INVISIBLE);
			}else {
				isShow = true;
				choose_children_img.setImageResource(R.drawable.icon_up);
				choose_children.setBackgroundResource(R.drawable.signup_down_abovebg);
				aci_sign_lv.setVisibility(View.VISIBLE);
			}
		}else if(v == clean_parents_name){
			memberPop.showAsDropDown(parents_name, 20, 20);	//自定义布局
		} else if(v == clean_parents_phone){
			parents_phone.setText("");
		} else if(v == confirm_sign){	//确认提交  而且isSign下标与请求返回的list一致
			String phone = parents_phone.getText().toString();
			String parents = parents_name.getText().toString();
			
			// The phone is checked first, so with a bad phone only the phone toast appears even if
			// the name is blank.
			if(!Utils.isBlank(phone) && Utils.isMobile(phone)){
				if (Utils.isBlank(parents)) {
					Utils.showToast(this, "请填写家长姓名");
				}else {
					if(activityInfo == null){	//不需要报名走此功能
						finish();
					}else {
						List<Children> list = new ArrayList<Children>();
						// With no adapter the loop runs zero times, the list stays empty and the
						// "select a child" toast is shown.
						for (int i=0;adapter != null && i < adapter.isSign.size();i++) {
							if (adapter.isSign.get(i)) {
								list.add(allList.get(i));
							}
						}
						if(list.size() == 0){ //未选择任何小孩
							Utils.showToast(this, "请选择要参加活动的孩子");
						}else {
							// The popup is anchored to a freshly inflated copy of the layout only
							// to get a window token, and it is centered.
							loadPop.showAtLocation(getLayoutInflater().inflate(R.layout.activitysignup, null), Gravity.CENTER, 0, 0);
							// The family id comes from the Family singleton; the server reply
							// comes back to the handler as what 1.
							signUpThread.signUpActivityHttp(handler, 1, activityInfo.getId(), Family.getInstance().getId(), parents, phone, list);
						}
					}
					
				}
			}else {	//电话号码不对
				Utils.showToast(this, "请填写正确的手机号");
			}

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(parent == aci_sign_lv){
			if (adapter != null) {
				// Each tap flips that child's selection.
				if (adapter.isSign.get(position)) {
					adapter.isSign.set(position, false);
				}else {
					adapter.isSign.set(position, true);
				}
				adapter.notifyDataSetChanged();
			}
		} else if(parent == contacts_lv){
			// The last row is the appended "其他" entry; other rows copy name and phone and become
			// the only marked contact.
			if(position != memberList.size() - 1){
				Member member = (Member) parent.getAdapter().getItem(position);
				if(member != null){
					parents_name.setText(member.getName());
					parents_phone.setText(member.getPhone());
				}
				for(int i = 0;i < contactsAdapter.isSign.size();i++){
					contactsAdapter.isSign.set(i, false);
				}
				contactsAdapter.isSign.set(position, true);
				contactsAdapter.notifyDataSetChanged();
				Utils.disPop(memberPop);
			} else {
				Utils.disPop(memberPop);
				parents_name.setInputType(InputType.TYPE_CLASS_TEXT);
			}
		}
		
	}
	
	/**
	 * 添加孩子
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 with result code 10 refetches the children.
		if(requestCode == 0 && resultCode == 10){
			signUpThread.getChildrenHttp(handler, 0);
		}
	};
	@Override
	public void onDismiss() {
		// Gives back normal typing after the contacts popup and resets the window alpha to fully
		// opaque.
		parents_name.setInputType(InputType.TYPE_CLASS_TEXT);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 1f;
		getWindow().setAttributes(lp);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		signUpThread.stopRunnable();
	}
}

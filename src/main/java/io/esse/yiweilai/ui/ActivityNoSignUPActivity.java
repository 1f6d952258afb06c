/*
 * Screen for signing in to, or registering for, the activity passed in the intent under
 * "activity", by entering a parent name and a mobile number and optionally picking children. On
 * create it requests the family's children, and the handler builds the selectable list from the
 * reply, with a leading "无" row. Taps on rows toggle flags in adapter.isSign, and the sign and
 * regista buttons send those picks through signUp. All server replies come back to the one
 * handler, keyed by msg.what: 0 for children, 1 for the registration result, 1005 to log in again
 * from stored credentials, and 101 and -1 for errors.
 */
package io.esse.yiweilai.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.esse.yiweilai.R;
import io.esse.yiweilai.adapter.ActRegistaChildrenAdapter;
import io.esse.yiweilai.entity.ActivityInfo;
import io.esse.yiweilai.entity.Children;
import io.esse.yiweilai.entity.Family;
import io.esse.yiweilai.thread.ActivityRegistationThread;
import io.esse.yiweilai.thread.LoginThread;
import io.esse.yiweilai.thread.SignUpThread;
import io.esse.yiweilai.utils.DataSplice;
import io.esse.yiweilai.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

public class ActivityNoSignUPActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageView back_none;
	private TextView name_none;

	private TextView actticity_nosign_name;
	private TextView actticity_nosign_phone;

	private LinearLayout actnosign_choose_children;
	private ListView actticity_nosign_lv;

	private Button actticity_nosign_sign;
	private Button actticity_nosign_regista;

	private ImageView clean_nosign_name;
	private ImageView clean_nosign_phone;
	private ImageView nosignchoose_children_img;

	private SharedPreferences preferences;
	private String phone;
	private String pass;
	private SignUpThread signUpThread;
	private LoginThread loginThread;
	private ActivityInfo activityInfo;
	/**
	 * Row order matches the adapter.isSign indices: index 0 is the placeholder and the fetched
	 * children follow in reply order, so signUp can map a selected index straight back to a
	 * Children object.
	 */
	List<Children> allList = new ArrayList<Children>();// 所有孩子集合
	private ActRegistaChildrenAdapter adapter;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds this activity, the UI
	 * thread, so every branch below may touch views directly.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == -1) {
				Utils.showToast(ActivityNoSignUPActivity.this, msg.obj + "");
			} else if (msg.what == 0) {
				if (msg.obj != null) {
					// The placeholder is added first so that position 0 always means no child,
					// which both onItemClick and signUp depend on.
					Children children = new Children();
					children.setName("无");
					allList.add(children);
					allList.addAll((Collection<Children>) msg.obj);
					adapter = new ActRegistaChildrenAdapter(ActivityNoSignUPActivity.this, allList);
					actticity_nosign_lv.setAdapter(adapter);
					Utils.setListViewHeightBasedOnChildren(actticity_nosign_lv);
				}
			} else if (msg.what == 1005) {
				// Reads the credentials saved under loginShare; if either is blank, no retry is
				// made and the message is dropped without any notice to the user.
				preferences = getSharedPreferences("loginShare", Activity.MODE_PRIVATE);
				phone = preferences.getString("phone", "");// 获取手机号码
				pass = preferences.getString("pass", "");// 获取密码
				if (Utils.isNotBlank(phone) && Utils.isNotBlank(pass)) {
					// 102：重新登录成功，不必提示（101 是网络错误）
					LoginThread.loginHttp(handler, 102, DataSplice.loginSplice(phone, pass)); // 发送登陆请求
				}
			} else if (msg.what == 101) {
				Utils.showToast(ActivityNoSignUPActivity.this, "请检查您的网络");
			} else if (msg.what == 1) {
				if (msg.obj != null) {
					JSONObject obj = (JSONObject) msg.obj;
					// optInt returns 0 when retcode is absent as well, so a reply without that key
					// also counts as success and closes the screen.
					if (obj.optInt("retcode") == 0) {
						Utils.showToast(ActivityNoSignUPActivity.this, "签到成功");
						finish();
					} else {
						Utils.showToast(ActivityNoSignUPActivity.this, "签到失败");
					}

				}
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nosign);
		initView();
	}

	private void initView() {
		signUpThread = new SignUpThread();
		loginThread = new LoginThread();
		// Null when the intent lacks the extra; signUp then passes validation but sends nothing.
		activityInfo = (ActivityInfo) getIntent().getSerializableExtra("activity");

		back_none = (ImageView) findViewById(R.id.back_none);
		name_none = (TextView) findViewById(R.id.name_none);
		actticity_nosign_name = (TextView) findViewById(R.id.actticity_nosign_name);
		actticity_nosign_phone = (TextView) findViewById(R.id.actticity_nosign_phone);
		actnosign_choose_children = (LinearLayout) findViewById(R.id.actnosign_choose_children);
		actticity_nosign_lv = (ListView) findViewById(R.id.actticity_nosign_lv);
		actticity_nosign_sign = (Button) findViewById(R.id.actticity_nosign_sign);
		actticity_nosign_regista = (Button) findViewById(R.id.actticity_nosign_regista);
		clean_nosign_name = (ImageView) findViewById(R.id.clean_nosign_name);
		clean_nosign_phone = (ImageView) findViewById(R.id.clean_nosign_phone);
		nosignchoose_children_img = (ImageView) findViewById(R.id.nosignchoose_children_img);

		click();
		// The reply arrives as what 0. Until it is handled, adapter stays null, so row taps are
		// ignored and signUp sends an empty child list.
		signUpThread.getChildrenHttp(handler, 0);
	}

	private void click() {
		back_none.setOnClickListener(this);
		actticity_nosign_sign.setOnClickListener(this);
		actticity_nosign_regista.setOnClickListener(this);
		actnosign_choose_children.setOnClickListener(this);
		actticity_nosign_lv.setOnItemClickListener(this);
		clean_nosign_name.setOnClickListener(this);
		clean_nosign_phone.setOnClickListener(this);
		actticity_nosign_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon is visible only while the field holds text; the same rule applies
				// to the phone field below.
				if (s.length() > 0) {
					clean_nosign_name.setVisibility(View.VISIBLE);
				} else {
					clean_nosign_name.setVisibility(View.GONE);
				}
			}
		});

		actticity_nosign_phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					clean_nosign_phone.setVisibility(View.VISIBLE);
				} else {
					clean_nosign_phone.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		if (adapter != null) {
			// 修改选择后的状态
			if (adapter.isSign.get(position)) {
				adapter.isSign.set(position, false);
			} else {
				adapter.isSign.set(position, true);
			}

			// Example: with rows 无, A and B, and A already selected, tapping B leaves A and B set
			// and clears 无. Tapping 无 flips its own flag and then hands the other rows to
			// uncheckAllButFirst.
			if (position == 0) { // 如果选择的是第一个
				adapter.uncheckAllButFirst();
			} else {
				adapter.isSign.set(0, false); // 其他选择， 第一个就设为false
				adapter.notifyDataSetChanged(); // 刷新状态
			}
		}

	}

	/**
	 * Tracks whether the children list is open. It starts false, so the first tap on the chooser
	 * opens the list.
	 */
	private boolean isShow = false;

	@Override
	public void onClick(View v) {
		if (v == back_none) {
			finish();
		} else if (v == clean_nosign_name) {
			actticity_nosign_name.setText("");
		} else if (v == clean_nosign_phone) {
			actticity_nosign_phone.setText("");
		} else if (v == actticity_nosign_sign) {
			signUp("0");
		} else if (v == actticity_nosign_regista) {
			signUp("1");
		} else if (v == actnosign_choose_children) {
			if (isShow) {
				isShow = false;
				nosignchoose_children_img.setImageResource(R.drawable.sigan_down);
				actnosign_choose_children.setBackgroundResource(R.drawable.sigan_children_lv_bg);
				actticity_nosign_lv.setVisibility(View.INVISIBLE);

			} else {
				isShow = true;
				nosignchoose_children_img.setImageResource(R.drawable.icon_up);
				actnosign_choose_children.setBackgroundResource(R.drawable.signup_down_abovebg);
				actticity_nosign_lv.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * isVolunteer is "0" from the sign button and "1" from the regista button.
	 */
	private void signUp(String isVolunteer) {
		// This local variable shadows the phone field, which holds the stored login number used
		// only for re-login.
		String phone = actticity_nosign_phone.getText().toString();
		String parents = actticity_nosign_name.getText().toString();
		// The phone is checked before the name, so when both are wrong only the phone toast
		// appears.
		if (Utils.isBlank(phone) == false && Utils.isMobile(phone)) {
			if (Utils.isBlank(parents)) {
				Utils.showToast(ActivityNoSignUPActivity.this, "请填写家长姓名");
			} else {
				if (activityInfo != null) {// 如果活动信息不为空
					List<Children> list = new ArrayList<Children>();
					// Selected rows map by index into allList; with no adapter the list sent is
					// empty. Row 0, "无", is no child and is never sent.
					for (int i = 1; adapter != null && i < adapter.isSign.size(); i++) {
						if (adapter.isSign.get(i)) {
							list.add(allList.get(i));
						}
					}
					// The reply returns to the handler as what 1, where retcode 0 finishes this
					// screen and anything else shows a failure toast.
					ActivityRegistationThread.registationActivityHttp(handler, 1, activityInfo.getId(), Family.getInstance().getId(), isVolunteer,
							parents, phone, list);
				}
			}

		} else {
			Utils.showToast(ActivityNoSignUPActivity.this, "请填写正确的手机号");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Calls stopRunnable on both helper instances created in initView when the activity is
		// torn down.
		loginThread.stopRunnable();
		signUpThread.stopRunnable();
	}
}

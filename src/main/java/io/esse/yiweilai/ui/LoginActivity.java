/*
 * Signs a user in with phone and password, prefilling both fields from the loginShare preferences.
 * login validates the input, shows the loading popup and sends the request. The handler's message
 * 0 then asks for the family data, whose reply comes back as message 1, and saves the credentials;
 * message 1 closes the screen with result 0. The register and password-reset screens open from
 * here, and returning from registration reloads the saved fields.
 */
package io.esse.yiweilai.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import io.esse.yiweilai.R;
import io.esse.yiweilai.thread.LoginThread;
import io.esse.yiweilai.utils.DataSplice;
import io.esse.yiweilai.utils.PasswordEncryption;
import io.esse.yiweilai.utils.Utils;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private ImageView back_none;
	private TextView name_none, to_register, forget_pass;
	private EditText login_phone, login_pass;
	private Button login_btn;
	private LoginThread loginThread;
	private SharedPreferences preferences;
	private String phone, pass;

	Handler handler = new BaseHandler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed on every reply, so the popup is gone after either step.
			Utils.disPop(loadPop);
			if (msg.what == 0) {
				// The family data request is chained after message 0, and the screen closes only
				// when its reply, message 1, arrives.
				loginThread.getFamilyDataHttp(handler, 1);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("phone", phone);
				// pass holds the value that was sent, already encrypted by login, so the next
				// prefill matches the saved string and is not encrypted twice.
				editor.putString("pass", pass);
				editor.putBoolean("isLogin", true);
				editor.commit();
			} else if (msg.what == 1) {
				Utils.showToast(LoginActivity.this, "登录成功");
				LoginActivity.this.setResult(0);
				LoginActivity.this.finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.login_a);
		initView();
	}

	// 初始化
	private void initView() {
		loginThread = new LoginThread();
		back_none = (ImageView) findViewById(R.id.back_none);
		name_none = (TextView) findViewById(R.id.name_none);
		name_none.setText("登录");
		login_phone = (EditText) findViewById(R.id.login_phone);
		login_pass = (EditText) findViewById(R.id.login_pass);
		to_register = (TextView) findViewById(R.id.to_register);
		login_btn = (Button) findViewById(R.id.login_btn);
		forget_pass = (TextView) findViewById(R.id.forget_pass);
		preferences = this.getSharedPreferences("loginShare", MODE_PRIVATE);
		// Empty defaults leave the fields blank on first use.
		String phonec = preferences.getString("phone", "");
		String passc = preferences.getString("pass", "");
		login_phone.setText(phonec);
		login_pass.setText(passc);
		click();
	}

	private void click() {
		back_none.setOnClickListener(this);
		to_register.setOnClickListener(this);
		login_btn.setOnClickListener(this);
		forget_pass.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == back_none) {
			this.finish();
		} else if (v == to_register) {
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivityForResult(intent, 0);
		} else if (v == login_btn) {
			login();
		} else if (v == forget_pass) {
			Intent intent = new Intent(this, FindPsdActivity.class);
			startActivity(intent);
		}
	}

	private void login() {
		phone = login_phone.getText().toString();
		pass = login_pass.getText().toString();
		// The phone must be non-blank and pass Utils.isMobile; the password only needs to be
		// non-blank here.
		if (Utils.isBlank(phone) || !Utils.isMobile(phone)) {
			Utils.showToast(this, "请输入正确的手机号");
			return;
		}
		if (Utils.isBlank(pass)) {
			Utils.showToast(this, "请输入密码");
			return;
		}
		loadPop.showAtLocation(
				getLayoutInflater().inflate(R.layout.login_a, null),
				Gravity.CENTER, 0, 0);
		Utils.showToast(this, "正在登录");

		// The saved password that prefills the field is already encrypted; only a typed one is.
		if (!pass.equals(preferences.getString("pass", ""))) {
			pass = PasswordEncryption.encryptPassword(pass);
		}
		// loginHttp is called on the class, not on loginThread. DataSplice builds the request body
		// from the phone and the password, encrypted here if it was typed in.
		LoginThread.loginHttp(handler, 0,
				DataSplice.loginSplice(phone, pass));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the loading popup is up, back only closes it; super is skipped, so the screen
		// stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK && loadPop.isShowing()) {
			Utils.disPop(loadPop);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	// 重新注册登陆
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode 0 is also Activity.RESULT_CANCELED, so the saved fields are reloaded whenever
		// the register screen returns, whether or not it saved anything.
		if (requestCode == 0 && resultCode == 0) {
			String phonec = preferences.getString("phone", "");
			String passc = preferences.getString("pass", "");
			login_phone.setText(phonec);
			login_pass.setText(passc);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		loginThread.stopRunnable();
	}
}

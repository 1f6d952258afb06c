/*
 * Collects a phone number and a new password, checks them, and requests an SMS code before handing
 * off to FindPsdActivity_b, where the code is entered. The shared time field is the resend
 * cooldown. sendCode starts a request only when time is 0. The handler's message 0 sets the
 * cooldown and starts a single countdown thread that lowers it each second, and message 1 opens
 * the second screen with the seconds left. That screen returns its own remaining time as timeBack,
 * so the cooldown carries over when the user comes back.
 */
package io.esse.yiweilai.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import io.esse.yiweilai.R;
import io.esse.yiweilai.thread.RegisterThread;
import io.esse.yiweilai.utils.Utils;

// 通过短信验证重置密码
@SuppressLint("WrongViewCast")
public class FindPsdActivity extends BaseActivity implements View.OnClickListener {
	private ImageView back_none;
	private TextView name_none;
	private EditText findpsd_phone, findpsd_pass, findpsd_passt;
	private Button findpsd_btn;
	private RegisterThread registerThread;
	/**
	 * Seconds left before another code may be requested; 0 means a new request is allowed.
	 * sendCode, the handler, the countdown thread and onActivityResult all write it.
	 */
	private int time = 0;
	private String phone, pass;

	/**
	 * Cleared in onDestroy so the countdown loop ends the next time it wakes, at most a second
	 * later.
	 */
	private boolean isSend = true;
	private Thread countdown;
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				while (isSend) {
					Thread.sleep(1000);
					// Stops at 0 instead of going negative, so between sends the thread just keeps
					// sleeping.
					if (time > 0) {
						time--;
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		};
	};
	Handler handler = new BaseHandler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// A -1 message clears the cooldown so the next tap sends a fresh request.
			case -1:
				time = 0;
				break;
			case 0:
				time = 100;
				// One countdown serves every send; it runs until the screen is destroyed.
				if (countdown == null) {
					countdown = new Thread(runnable);
					countdown.start();
				}
			// Case 0 has no break, so a successful send also falls into case 1 and opens the code
			// screen with the new time.
			case 1:
				Intent intent = new Intent(FindPsdActivity.this,
						FindPsdActivity_b.class);
				intent.putExtra("phone", phone);
				intent.putExtra("pass", pass);
				intent.putExtra("time", time);
				startActivityForResult(intent, 1);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.findpsd);
		initView();
	}

	// 初始化
	private void initView() {
		registerThread = new RegisterThread();
		back_none = (ImageView) findViewById(R.id.back_none);
		name_none = (TextView) findViewById(R.id.name_none);
		name_none.setText("找回密码");
		findpsd_phone = (EditText) findViewById(R.id.findpsd_phone);
		findpsd_pass = (EditText) findViewById(R.id.findpsd_pass);
		findpsd_passt = (EditText) findViewById(R.id.findpsd_passt);
		findpsd_btn = (Button) findViewById(R.id.findpsd_btn);
		click();
	}

	private void click() {
		back_none.setOnClickListener(this);
		findpsd_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == back_none) {
			this.finish();
		} else if (v == findpsd_btn) {
			next();
		}
	}

	// 发送验证码
	private void sendCode() {
		if (time == 0) {
			// Set before the request so a second tap while it is pending takes the else branch
			// instead of sending again. It is reset to 0 below if the number is rejected.
			time = 120;
			String phonec = findpsd_phone.getText().toString();
			if (!Utils.isBlank(phonec) && Utils.isMobile(phonec)) {
				registerThread.sendCodeHttp(handler, 0, phonec);
			} else {
				Utils.showToast(this, "请输入正确的手机号");
				time = 0;
			}
		} else {
			// During the cooldown no SMS is sent; the code screen just opens with the seconds
			// still left.
			handler.sendMessage(handler.obtainMessage(1));
		}
	}

	// 验证输入
	private void next() {
		phone = findpsd_phone.getText().toString();
		pass = findpsd_pass.getText().toString();
		String passt = findpsd_passt.getText().toString();
		if (Utils.isBlank(phone) || !Utils.isMobile(phone)) {
			Utils.showToast(this, "请输入正确的手机号");
			return;
		}
		if (Utils.isBlank(pass)) {
			Utils.showToast(this, "请输入密码");
			return;
		}
		// Passwords shorter than six characters are rejected here; for example "12345" stops at
		// this check.
		if (pass.length() < 6) {
			Utils.showToast(this, "密码长度为六位以上");
			return;
		}
		if (!pass.equals(passt)) {
			Utils.showToast(this, "两次输入密码不同");
			return;
		}
		sendCode();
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// FindPsdActivity_b always finishes with result code 0, so success is recognised by the ok
		// extra, and timeBack restores the cooldown where that screen left it.
		if (resultCode == 0 && data != null) {
			time = data.getIntExtra("timeBack", 0);
			if (data.getBooleanExtra("ok", false)) {
				this.finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isSend = false;
		registerThread.stopRunnable();
	}
}

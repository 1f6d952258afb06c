/*
 * Shows the SMS-code step of password reset for the phone and new password passed from
 * FindPsdActivity, sending the code if no cooldown remains and then submitting code and password.
 * A worker thread ticks once a second. Each tick posts message 9, which lowers time and relabels
 * the resend link, and the end of the run posts message 10, which restores the label. Messages 0
 * and 1 carry the server replies for the reset and for the code request. On leaving, the launch
 * intent goes back as the result with timeBack or ok added, so the first screen can keep the
 * cooldown or close too.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import io.esse.yiweilai.R;
import io.esse.yiweilai.thread.FindPsdThread;
import io.esse.yiweilai.thread.RegisterThread;
import io.esse.yiweilai.utils.Utils;

import org.json.JSONObject;

// 找回密码
public class FindPsdActivity_b extends BaseActivity implements View.OnClickListener {
	private ImageView back_none;
	private TextView name_none, findpsd_code_phone;
	private EditText findpsd_code;
	private Button findpsd_end;
	private TextView findpsd_getcode;
	private RegisterThread registerThread;
	private FindPsdThread findPsdThread;
	private LinearLayout findcode_layout;
	private SharedPreferences preferences;
	/**
	 * Cooldown seconds shown on the resend link. Only the handler on the main thread changes it;
	 * the worker thread just reads it.
	 */
	private int time = 0;
	/**
	 * Upper bound on ticks for one countdown run. When resuming it is set to the carried-over
	 * time, so the loop ends just as time reaches 0.
	 */
	private int num = 120;
	private String phone, pass;
	private Intent intent;

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				// Checks time after each sleep. If a -1 reply has already cleared it, the run ends
				// early with message 10; otherwise message 9 lowers it by one. For example,
				// resuming at time 3 posts 9 three times (3→2→1→0) and then 10 after the loop.
				for (int i = 0; i < num; i++) {
					Thread.sleep(1000);
					if (time == 0) {
						handler.sendMessage(handler.obtainMessage(10));
						return;
					}
					handler.sendMessage(handler.obtainMessage(9));
				}
				handler.sendMessage(handler.obtainMessage(10));
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		};
	};
	Handler handler = new BaseHandler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every reply or tick dismisses the loading popup, so it never outlives the request
			// that showed it.
			Utils.disPop(loadPop);
			if (msg.what == -1) {
				time = 0;
				return;
			}
			if (msg.what == 0) {
				JSONObject registerRst = (JSONObject) msg.obj;
				int ret = registerRst.optInt("retcode");
				// Only retcode 0 counts as success; any other code leaves the screen open with no
				// message.
				if (ret == 0) {
					Utils.showToast(FindPsdActivity_b.this, "重置成功");
					SharedPreferences.Editor editor = preferences.edit();
					// Stores the phone and password received from the first screen under
					// loginShare with isLogin set, the same keys LoginActivity reads to prefill
					// its fields.
					editor.putString("phone", phone);
					editor.putString("pass", pass);
					editor.putBoolean("isLogin", true);
					editor.commit();
					// ok makes FindPsdActivity finish as well, so the user leaves both screens at
					// once.
					intent.putExtra("ok", true);
					FindPsdActivity_b.this.setResult(0, intent);
					FindPsdActivity_b.this.finish();
				}
			} else if (msg.what == 1) {
				if (msg.obj != null) {
					JSONObject registerRst = (JSONObject) msg.obj;
					int ret = registerRst.optInt("retcode");
					if (ret == 0) {
						findpsd_code_phone.setText(phone);
						findcode_layout.setVisibility(View.GONE);
						// The countdown starts only once the server accepts the send; time was
						// already set to 120 in sendCode.
						findpsd_getcode.setText(time + "秒后再次发送");
						new Thread(runnable).start();
					}
				}
			} else if (msg.what == 9) {
				time--;
				findpsd_getcode.setText(time + "秒后再次发送");
			} else if (msg.what == 10) {
				findpsd_getcode.setText("发送验证码");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.findpsd_b);
		initView();
	}

	private void initView() {
		findPsdThread = new FindPsdThread();
		registerThread = new RegisterThread();
		intent = getIntent();

		phone = intent.getStringExtra("phone");
		pass = intent.getStringExtra("pass");
		time = intent.getIntExtra("time", 0);
		back_none = (ImageView) findViewById(R.id.back_none);
		name_none = (TextView) findViewById(R.id.name_none);
		name_none.setText("找回密码");
		findpsd_code = (EditText) findViewById(R.id.findpsd_code);
		findpsd_getcode = (TextView) findViewById(R.id.findpsd_getcode);
		findpsd_code_phone = (TextView) findViewById(R.id.findpsd_code_phone);
		findpsd_end = (Button) findViewById(R.id.findpsd_end);
		findcode_layout = (LinearLayout) findViewById(R.id.findcode_layout);
		// 没有剩余倒计时则发送验证码，否则继续倒计时
		if (time == 0) {
			sendCode();
		} else {
			num = time;
			findpsd_code_phone.setText(phone);
			findcode_layout.setVisibility(View.GONE);
			findpsd_getcode.setText(time + "秒后再次发送");
			new Thread(runnable).start();
		}
		preferences = this.getSharedPreferences("loginShare", MODE_PRIVATE);
		back_none.setOnClickListener(this);
		findpsd_end.setOnClickListener(this);
		findpsd_getcode.setOnClickListener(this);
	}

	// 发送验证码
	private void sendCode() {
		// Does nothing while a cooldown is running, so taps on the resend label during the
		// countdown are ignored.
		if (time == 0) {
			time = 120;
			num = 120;
			loadPop.showAtLocation(
					getLayoutInflater().inflate(R.layout.findpsd_b, null),
					Gravity.CENTER, 0, 0);
			Utils.showToast(this, "正在发送验证码短信");
			registerThread.sendCodeHttp(handler, 1, phone);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == back_none) {
			// Hands the remaining seconds back so FindPsdActivity resumes the same cooldown.
			intent.putExtra("timeBack", time);
			this.setResult(0, intent);
			this.finish();
		} else if (v == findpsd_getcode) {
			sendCode();
		} else if (v == findpsd_end) {
			findPsd();
		}
	}

	private void findPsd() {
		String code = findpsd_code.getText().toString();
		if (Utils.isBlank(code)) {
			Utils.showToast(this, "请输入验证码");
			return;
		}
		loadPop.showAtLocation(
				getLayoutInflater().inflate(R.layout.register, null),
				Gravity.CENTER, 0, 0);
		Utils.showToast(this, "正在重置");
		findPsdThread.findPsdHttp(handler, phone, code, pass);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key reports the remaining time just like the back arrow, then lets super close
		// the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			intent.putExtra("timeBack", time);
			this.setResult(0, intent);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		findPsdThread.stopRunnable();
		registerThread.stopRunnable();
	}
}

/*
 * Registers an account by phone number in two steps: a verification code request, then a form with
 * code, password, repeated password and an agreement box. Both go through RegisterThread and come
 * back as handler messages: 1 for the code request, 2 for code verification, which on success
 * starts registerHttp, and 0, handled as the registration result. A resend countdown runs on its
 * own thread and posts messages 9 and 10, so the shared time field and the label change on the
 * handler's thread. On success the phone, password and login flag go into the loginShare
 * preferences, and the screen closes with result 0.
 */
package io.esse.yiweilai.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import io.esse.yiweilai.R;
import io.esse.yiweilai.thread.RegisterThread;
import io.esse.yiweilai.utils.DataSplice;
import io.esse.yiweilai.utils.Utils;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private ImageView back_none;// 返回
	private TextView name_none;// 标题
	private TextView getcode;//获取验证码
	private EditText register_phone;// 电话
	private EditText register_code; // 验证码
	private EditText register_pass;// 密码
	private EditText register_passt; // 密码
	private Button register_btn;// 注册
	private TextView services_protocol;// 服务协议
	private CheckBox agree;  // 是否同意服务协议
	private RegisterThread registerThread;
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);

		initView();

	}
	//调用此函数初始化组件
	private void initView() {
		registerThread = new RegisterThread();
		back_none = (ImageView) findViewById(R.id.back_none);
		name_none = (TextView) findViewById(R.id.name_none);
		name_none.setText("注册");
		getcode = (TextView) findViewById(R.id.getcode);
		register_phone = (EditText) findViewById(R.id.register_phone);
		register_code = (EditText) findViewById(R.id.register_code);
		register_pass = (EditText) findViewById(R.id.register_pass);
		register_passt = (EditText) findViewById(R.id.register_passt);
		register_btn = (Button) findViewById(R.id.register_btn);
		agree = (CheckBox) findViewById(R.id.agree);
		services_protocol = (TextView) findViewById(R.id.services_protocol);
		preferences = getSharedPreferences("loginShare", MODE_PRIVATE);
		click();

	}

	//调用次函数给需要点击事件的组件添加其监听器
	private void click() {
		back_none.setOnClickListener(this);
		getcode.setOnClickListener(this);
		register_btn.setOnClickListener(this);
		services_protocol.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		if(v == back_none){  //返回
			finish();
		}else if(v == getcode ){  //发送验证码
			sendCode();
		}else if(v == register_btn){  //注册
			register();
		}else if(v == services_protocol){  //点击服务协议

			Intent intent = new Intent(this,ServicesProtocolActivity.class);
			startActivity(intent);
		}

	}

	/**
	 * Seconds left before another code may be requested, where 0 allows a request; the countdown
	 * thread reads it, but only message 9 on the handler lowers it.
	 */
	private int time = 0;
	private Thread countdown;
	//点击获取验证码
	private void sendCode(){
		// time is set to 120 before the request goes out, so repeated taps do nothing while a
		// request is pending or the countdown runs. An invalid phone number puts it back to 0, and
		// so does message -1.
		if(time == 0){
			time = 120;
			String phone=register_phone.getText().toString();

			if(!Utils.isBlank(phone)&&Utils.isMobile(phone)){
				LayoutInflater inflater=getLayoutInflater();
				// A freshly inflated copy of the register layout is used only as the anchor view
				// for centering the loading popup.
				View v=inflater.inflate(R.layout.register, null);
				loadPop.showAtLocation(v, Gravity.CENTER, 0, 0);
				Utils.showToast(RegisterActivity.this, "正在发送验证码");
				registerThread.sendCodeHttp(handler,1,phone);

			}else{
				Utils.showToast(RegisterActivity.this, "请输入正确的手机号");
				time = 0;
			}
		}
	}

	/**
	 * Kept in fields because the handler reads them after the asynchronous verification and
	 * registration replies.
	 */
	private String phone,pass;
	private String code;
	//点击注册
	private void register(){

		phone=register_phone.getText().toString();
		code=register_code.getText().toString();
		pass=register_pass.getText().toString();
		String passt=register_passt.getText().toString();
		// Checks run in a fixed order and stop at the first failure with a toast: phone, code,
		// password present, password at least 6 characters ("12345" fails, "123456" passes),
		// matching repeat, then the agreement box.
		if(!Utils.isBlank(phone)&&Utils.isMobile(phone)){
			if(Utils.isBlank(code)){
				Utils.showToast(RegisterActivity.this, "请输入验证码");
			}else{
				if(Utils.isBlank(pass)){
					Utils.showToast(RegisterActivity.this, "请输入密码");
				}else{
					if(pass.length() < 6){
						Utils.showToast(RegisterActivity.this, "密码长度为六位以上");
					}else{
						if(!pass.equals(passt)){
							Utils.showToast(RegisterActivity.this, "两次输入密码不同");
						}else{
							if(!agree.isChecked()){
								Utils.showToast(RegisterActivity.this, "请同意憶未来服务协议");
							}else{
								LayoutInflater inflater=getLayoutInflater();
								View v=inflater.inflate(R.layout.register, null);
								loadPop.showAtLocation(v, Gravity.CENTER, 0, 0);
								Utils.showToast(RegisterActivity.this, "正在注册");
								// Only the code is verified here; message 2 then starts the actual
								// registration with the same phone, password and code.
								registerThread.veriCodeHttp(handler,2,phone, code);
							}

						}
					}

				}
			}
		}else{
			Utils.showToast(RegisterActivity.this, "请输入正确的手机号");
		}
	}

	Runnable runnable = new Runnable() {

		@Override
		public void run() {

				// 发送验证码倒计时
			try {
				// Runs at most 120 one-second ticks. Starting from time 120, each tick posts 9,
				// which lowers time by one, so after the 120th tick time is 0 and the loop ends by
				// posting 10. If time reaches 0 earlier, the next tick posts 10 and returns.
				for (int i = 0; i < 120; i++) {
					Thread.sleep(1000);
					if (time == 0) {

						handler.sendMessage(handler
									.obtainMessage(10));

						return;
					} else {
						handler.sendMessage(handler
									.obtainMessage(9));
					}
				}
				handler.sendMessage(handler.obtainMessage(10));
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};
	//消息处理
	Handler handler=new BaseHandler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message, countdown ticks 9 and 10 included, first dismisses the loading popup.
			Utils.disPop(loadPop);

			if(msg.what == -1){
				time = 0;
			}else if(msg.what==0){
				// Only retcode 0 counts as success. It saves the phone, the password and
				// isLogin=true with commit, which writes at once, then returns result 0 to the
				// caller.
				if(((JSONObject)msg.obj).optInt("retcode") == 0){
					Utils.showToast(RegisterActivity.this, "注册成功");
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("phone", phone);
					editor.putString("pass", pass);
					editor.putBoolean("isLogin", true);
					editor.commit();
					setResult(0);
					finish();
				}
			}else if(msg.what == 1){

				if(msg.obj != null){
					if(((JSONObject)msg.obj).optInt("retcode") == 0){
						// The label shows the full 120 seconds at once, before the first tick
						// lowers it.
						getcode.setText(time+"秒后再次发送");
						countdown = new Thread(runnable);
						countdown.start();
					}
				}
			}else if(msg.what == 2){
				if(msg.obj != null){
					if(((JSONObject)msg.obj).optInt("retcode") == 0){
						// Registration is sent only after the code check returns retcode 0, using
						// the phone, password and code kept by register().
						registerThread.registerHttp(handler,DataSplice.registerSplice(phone, pass, code));
					}
				}
			}else if(msg.what ==9){
				time = time-1;
				getcode.setText(time+"秒后再次发送");
			}else if(msg.what==10){
				getcode.setText("发送验证码");
			}
		};
	};





	/**
	 *
	 * 当按下回退按钮时，首先判断PopWindow是否显示，如果显示的话先影藏
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Skipping super while the popup shows means the back key only closes the popup and the
		// screen stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK && loadPop.isShowing()) {
			Utils.disPop(loadPop);
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 键盘弹出和收起时移动页面
	 * @param root 最外层的布局
	 * @param scrollToView 需要完整显示的视图
	 */
	private void controlKeyboardLayout(final View root, final View scrollToView) {
		root.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Rect rect = new Rect();
						// 获取root的可见区域
						root.getWindowVisibleDisplayFrame(rect);
						// root被遮挡的高度
						int rootInvisibleHeight = root.getRootView().getHeight()
								- rect.bottom;
						// 被遮挡高度超过100时认为键盘已弹出
						if (rootInvisibleHeight > 100) {
							int[] location = new int[2];
							// 获取scrollToView在窗口中的位置
							scrollToView.getLocationInWindow(location);
							// 计算需要滚动的高度
							int srollHeight = (location[1] + scrollToView
									.getHeight()) - rect.bottom;
							root.scrollTo(0, srollHeight);
						} else {
							// 键盘已收起，滚动回原位
							root.scrollTo(0, 0);
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		registerThread.stopRunnable();
		// The countdown ends with the screen.
		if (countdown != null) {
			// The interrupt wakes the thread from its sleep, and the caught exception ends run
			// without posting any more messages.
			countdown.interrupt();
		}
	}

}

/*
 * Settings screen: it shows the size of the app's folder on external storage, the app version, an
 * about link and an update check through the Umeng update agent, and it shows a logout button only
 * when a session id is present. Clearing the cache asks for confirmation in a popup, then a worker
 * thread deletes and recreates the folder and posts message 1 to the handler, which refreshes the
 * size. Logout passes the handler to LogOutThread, and a message with what 0 clears the session,
 * sets result 1 and finishes, which MyPageActivity turns into a logged-out header. onDestroy stops
 * the logout thread.
 */
package io.esse.yiweilai.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import io.esse.yiweilai.R;
import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.entity.Family;
import io.esse.yiweilai.thread.LogOutThread;
import io.esse.yiweilai.utils.Utils;

import java.io.File;

/**
 * 我的设置
 *
 */
public class MySetActivity extends BaseActivity implements View.OnClickListener, PopupWindow.OnDismissListener{
	private ImageView back_none;
	private TextView name_none;
	private RelativeLayout cache_layout;
	private TextView cache_num;
	private RelativeLayout update_layout;
	private TextView version_num;
	private RelativeLayout phone_layout;
	private TextView set_phone;
	private RelativeLayout about_layout;
	private Button logout;
	/**
	 * Root of the app's files on external storage; both the size shown and the cache deletion use
	 * this folder.
	 */
	private String path = Environment.getExternalStorageDirectory().toString() + "/yiweilai/";
	private View deleteView;
	private PopupWindow deletePop;
	private LinearLayout undelete,delete;
	/**
	 * Created in initView and stopped in onDestroy.
	 */
	private LogOutThread logOutThread;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mysetpage);
		initView();
	}
	private void initView(){
		logOutThread = new LogOutThread();
		back_none = (ImageView) findViewById(R.id.back_none);
		name_none = (TextView) findViewById(R.id.name_none);
		name_none.setText("设置");
		cache_layout = (RelativeLayout) findViewById(R.id.cache_layout);
		cache_num = (TextView) findViewById(R.id.cache_num);
		// The size is computed once here and again after clearing, with "MB" added to the number
		// Utils returns.
		cache_num.setText(Utils.getFileOrFilesSize(path)+"MB");
		update_layout = (RelativeLayout) findViewById(R.id.update_layout);
		version_num = (TextView) findViewById(R.id.version_num);
		version_num.setText(Utils.getVersionName(this));
		phone_layout = (RelativeLayout) findViewById(R.id.phone_layout);
		set_phone = (TextView) findViewById(R.id.set_phone);
		// The phone row is hidden, so its dial action is only reachable if it is made visible.
		phone_layout.setVisibility(View.GONE);
		about_layout = (RelativeLayout) findViewById(R.id.about_layout);
		logout = (Button) findViewById(R.id.logout);
		logout.setVisibility(View.GONE);
		deleteView = getLayoutInflater().inflate(R.layout.deletepop, null);
		undelete = (LinearLayout) deleteView.findViewById(R.id.undelete);
		delete = (LinearLayout) deleteView.findViewById(R.id.delete);
		// The popup width is four fifths of the screen: with displayWidth 1080, that is 1080 - 216
		// = 864 pixels.
		deletePop = Utils.getPopupWindow5(deleteView, this, Constants.displayWidth - Constants.displayWidth/5, WindowManager.LayoutParams.WRAP_CONTENT);
		// The logout button is shown only when the singleton holds a non-blank session id.
		if(Utils.isNotBlank(Family.getInstance().getSid())){
			logout.setVisibility(View.VISIBLE);
		}
		click();
	}
	
	private void click(){
		back_none.setOnClickListener(this);
		cache_layout.setOnClickListener(this);
		update_layout.setOnClickListener(this);
		phone_layout.setOnClickListener(this);
		about_layout.setOnClickListener(this);
		logout.setOnClickListener(this);
		undelete.setOnClickListener(this);
		delete.setOnClickListener(this);
		// When the confirm popup closes, onDismiss sets the window alpha back to 1.
		deletePop.setOnDismissListener(this);
	}
	@Override
	public void onClick(View v) {
		if(v == back_none){
			this.finish();
		}else if(v == cache_layout){
			Utils.showPop(deletePop, this, R.layout.mysetpage);
		}else if(v == update_layout){
			Utils.showToast(mContext, "正在获取最新版本信息");
			// The listener below chooses a dialog or a toast by status; statuses other than 0 to 3
			// match no case and show nothing.
			UmengUpdateAgent.forceUpdate(this);
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				@Override
				public void onUpdateReturned(int updateStatus,
						UpdateResponse updateInfo) {
					switch (updateStatus) {
					case 0: // has update
						UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
						break;
					case 1: // has no update
						Utils.showToast(mContext, "当前版本为最新版本");
						break;
					case 2: // none wifi
						Utils.showToast(mContext, "没有wifi连接， 只在wifi下更新");
						break;
					case 3: // time out
						Utils.showToast(mContext, "超时");
						break;
					}
				}
			});	
		}else if(v == phone_layout){
			Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel://"+set_phone.getText()));
			startActivity(intent);
		}else if(v == about_layout){
			Intent intent = new Intent(this, AboutUsActivity.class);
			startActivity(intent);	
		}else if(v == logout){
			// loadPop comes from BaseActivity and is anchored on a freshly inflated copy of this
			// layout while the logout request runs.
			loadPop.showAtLocation(getLayoutInflater().inflate(R.layout.mysetpage, null), Gravity.CENTER, 0, 0);
			Utils.showToast(this, "正在退出");
			logOutThread.logOutHttp(handler, Family.getInstance().getSid());
		}else if(v == undelete){
			Utils.disPop(deletePop);
		}else if(v == delete){
			Utils.disPop(deletePop);
			Utils.showToast(this, "正在清除");
			loadPop.showAtLocation(getLayoutInflater().inflate(R.layout.mysetpage, null), Gravity.CENTER, 0, 0);
			// Deletion runs off the UI thread. The folder is recreated when deletion removed it,
			// so the following size read still finds a directory.
			new Thread(new Runnable() {
				@Override
				public void run() {
					File file = new File(path);
					Utils.delete(file);
					if(!file.exists()){
						file.mkdirs();
					}
					// The handler is created with the activity, so message 1 is handled on the
					// main thread, where it may touch views.
					handler.sendMessage(handler.obtainMessage(1));
				}
			}).start();
		}
	}
	/**
	 * what 0 is handled as a completed logout, and what 1 as a finished cache clear.
	 */
	Handler handler = new BaseHandler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 0){
				Utils.showToast(MySetActivity.this, "退出成功");
				Family family = Family.getInstance();
				family.setSid("");
				family.setLogin(false);
				logout.setVisibility(View.GONE);
				// Setting result 1 before finish is what makes MyPageActivity clear its stored
				// login flag and reset its header.
				MySetActivity.this.setResult(1);
				MySetActivity.this.finish();
			}else if(msg.what == 1){
				Utils.showToast(MySetActivity.this, "清除完成");
				cache_num.setText(Utils.getFileOrFilesSize(path)+"MB");
				// Hides the loading popup that was shown when deletion began.
				Utils.disPop(loadPop);
			}
		}
	};
	@Override
	public void onDismiss() {
		// Puts the window alpha back to fully opaque when the confirm popup is dismissed.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 1f;
		getWindow().setAttributes(lp);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the logout work so it does not run on after this screen is gone.
		logOutThread.stopRunnable();
	}
}

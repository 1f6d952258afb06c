/*
 * Base for the app's activities. Each subclass gets a loading pop-up and the login preferences in
 * onCreate, slide animations on finish and on entering another activity, and BaseHandler, which
 * handles the error, re-login and network-failure messages shared by every screen.
 */
package io.esse.yiweilai.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.PopupWindow;
import android.widget.Toast;

import io.esse.yiweilai.R;
import io.esse.yiweilai.thread.LoginThread;
import io.esse.yiweilai.utils.DataSplice;
import io.esse.yiweilai.utils.Utils;

public class BaseActivity extends Activity{
	
    /**
     * Created in onCreate, so super.onCreate must have run before BaseHandler receives any message
     * that dismisses it.
     */
    public PopupWindow loadPop;
    
    private String phone;
    private String pass;
    private SharedPreferences preferences;
	protected Context mContext = this;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadPop = Utils.getLoadPop(this);
        preferences = this.getSharedPreferences("loginShare", Activity.MODE_PRIVATE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // A null bundle is swapped for an empty one before the framework saves state.
        super.onSaveInstanceState(outState == null ? new Bundle() : outState);
    }
    
    @Override
    public void finish()
    {
    	super.finish();
    	overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_right_exit);
    }
    
    protected void enterActivityWithoutFinish(Intent intent)
    {
    	startActivity(intent);
    	overridePendingTransition(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_left_exit);
    }
    
    @SuppressLint("HandlerLeak")
	public class BaseHandler extends Handler {
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		// For -1 the message object is shown as text; concatenating it with an empty string
    		// turns a null object into the word null instead of failing.
    		if (msg.what==-1) {
    			Utils.disPop(loadPop);
    			Utils.showToast(BaseActivity.this,msg.obj+"");
    		}else if (msg.what==1005) {
    			// 使用保存的账号重新登录
    			preferences = getSharedPreferences("loginShare", Activity.MODE_PRIVATE);
    			phone = preferences.getString("phone", "");
    			pass = preferences.getString("pass", "");
    			if (Utils.isNotBlank(phone)&&Utils.isNotBlank(pass)) {
    				// 102：重新登录成功，不必提示（101 是网络错误）
    				LoginThread.loginHttp(this,102, DataSplice.loginSplice(phone, pass));
    			}
    		}else if (msg.what==101) {
    			Utils.disPop(loadPop);
    			Utils.showToast(BaseActivity.this,"请检查您的网络");
    		}
    	}
    }
    
    /**
     * Bound to the looper it is given; what 0 and 1 show connected or not-ready toasts, and any
     * other value is ignored.
     */
    private class CheckWebserver_Handler extends Handler {
        public CheckWebserver_Handler(Looper mainLooper) {
			super(mainLooper);
		}
        @Override
        public void handleMessage(Message msg) {
        	switch (msg.what) {		
    		case 0:
    			Toast.makeText(BaseActivity.this, "网络连接成功！", Toast.LENGTH_SHORT).show();
			break;
    		case 1:
    			Toast.makeText(BaseActivity.this, "网络未准备好 ！", Toast.LENGTH_SHORT).show();				
			break;
    		default:
    			break;
    		}
        }
    }
}

/*
 * Lists the children already signed up for one activity. initView reads the "activityId" extra and
 * asks ActivityInFoThread for the sign-ups, with the reply posted to the handler as what 0. The
 * handler then hides the loading view and shows the list through a SignChildAdapter, and onDestroy
 * calls stopRunnable on the thread.
 */
package io.esse.yiweilai.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.esse.yiweilai.R;
import io.esse.yiweilai.adapter.SignChildAdapter;
import io.esse.yiweilai.entity.SignUpChild;
import io.esse.yiweilai.thread.ActivityInFoThread;

import java.util.List;

/**
 * 报名孩子展示界面 
**/
public class SignUpChildActivity extends BaseActivity {

	private ImageView back_none;
	private TextView name_none;
	private ListView signup_child_lv;
	private ActivityInFoThread activityInFoThread;
	private String activityId;
	private LinearLayout signup_child_load;
	/**
	 * Any message reveals the list and hides the loading view, even when obj is null and no
	 * adapter is set.
	 */
	Handler handler = new BaseHandler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			signup_child_lv.setVisibility(View.VISIBLE);
			signup_child_load.setVisibility(View.GONE);
			if(msg.what == 0 && msg.obj != null){
				@SuppressWarnings("unchecked")
				List<SignUpChild> resultlist = (List<SignUpChild>) msg.obj;
				SignChildAdapter adapter = new SignChildAdapter(mContext,resultlist);
				signup_child_lv.setAdapter(adapter);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signupchildlist);
		initView();
		
	}

	private void initView() {
		activityInFoThread = new ActivityInFoThread();
		// The id is passed unchanged to getSignUpChild; a missing extra leaves it null.
		activityId = getIntent().getStringExtra("activityId");
		back_none = (ImageView) findViewById(R.id.back_none);
		name_none = (TextView) findViewById(R.id.name_none);
		signup_child_lv = (ListView) findViewById(R.id.signup_child_lv);
		signup_child_load = (LinearLayout) findViewById(R.id.signup_child_load);
		name_none.setText("已报名孩子");
		click();
		getData();
	}
	private void getData(){
		activityInFoThread.getSignUpChild(handler, 0, activityId);
	}
	private void click(){
		back_none.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityInFoThread.stopRunnable();
	}

}

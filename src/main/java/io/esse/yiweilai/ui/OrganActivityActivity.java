/*
 * Lists every activity of one organization. The organization and its icon bitmap arrive as intent
 * extras. onCreate builds the views and, if the organization id is not blank, asks
 * OrganizationThread for the activities, passing the handler and request code 0. The handler hides
 * the loading layout, shows the list and, for what 0 with a non-null list, builds an
 * OrganActivityAdapter. Tapping a row opens ActivityDetailActivity with that activity, and
 * onDestroy calls stopRunnable on the thread.
 */
package io.esse.yiweilai.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.esse.yiweilai.R;
import io.esse.yiweilai.adapter.OrganActivityAdapter;
import io.esse.yiweilai.entity.ActivityInfo;
import io.esse.yiweilai.entity.Organization;
import io.esse.yiweilai.thread.OrganizationThread;
import io.esse.yiweilai.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 
 * 描述：组织的所有活动了
 *
 */
public class OrganActivityActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/** 返回 **/
	private ImageView back_none;
	/** 名字 **/
	private TextView name_none;
	/** 列表控件 **/
	private ListView organ_act_lv ;

	/** 组织信息 **/
	private Organization organization ;
	/** 组织id **/
	private String organId;
	/** 组织图标 **/
	private Bitmap organ_activity ;
	/** 组织活动list时加载 **/
	private LinearLayout organ_activitylist_load ;
	/**
	 * Created in initView before any request is sent, so it is non-null by the time onDestroy uses
	 * it.
	 */
	private OrganizationThread organizationThread ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.organ_activitylist);
		initView();
	}

	private void initView() {
		organizationThread = new OrganizationThread();
		back_none = (ImageView)findViewById(R.id.back_none);
		back_none.setOnClickListener(this);

		name_none = (TextView)findViewById(R.id.name_none);
		name_none.setText("组织全部活动");

		organ_act_lv = (ListView)findViewById(R.id.organ_act_lv);
		organ_act_lv.setOnItemClickListener(this);

		Intent intent = getIntent();
		organization = (Organization) intent.getSerializableExtra("organization");
		// The intent must carry an "organization" extra, because getId is called on it with no
		// null check.
		organId = organization.getId();
		organ_activity = intent.getParcelableExtra("bitmap");
		organ_activitylist_load = (LinearLayout)findViewById(R.id.organ_activitylist_load);

		//请求组织活动信息
		if(Utils.isNotBlank(organId))
			organizationThread.getActivityHttp(handler, 0, organId);

	}

	Handler handler = new BaseHandler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs for every message whatever its what, so the loading layout gives way to the
			// list even when no adapter gets set.
			organ_activitylist_load.setVisibility(View.GONE);
			organ_act_lv.setVisibility(View.VISIBLE);
			switch (msg.what) {
			case 0://活动信息
				List<ActivityInfo> activityList = new ArrayList<ActivityInfo>();
				// With a null obj no adapter is set and the list stays empty.
				if(msg.obj != null){
					activityList.addAll((Collection<? extends ActivityInfo>) msg.obj);
					OrganActivityAdapter activityAdapter = new OrganActivityAdapter(OrganActivityActivity.this, 
							activityList, organization, organ_activity);
					organ_act_lv.setAdapter(activityAdapter);

				}
				break;
			}
		};
	};
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Reads the row's item from the list's adapter and casts it to ActivityInfo; a null item
		// opens nothing.
		ActivityInfo activityInfo = (ActivityInfo) arg0.getAdapter().getItem(arg2);
		if(activityInfo != null){
			Intent intent = new Intent(OrganActivityActivity.this, ActivityDetailActivity.class);
			intent.putExtra("activity", activityInfo);//活动信息
			startActivity(intent);
		}
	}
	@Override
	public void onClick(View v) {
		if(v == back_none){
			finish();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		organizationThread.stopRunnable();
	}
}

/*
 * Lists the user's past activities and lets them cancel entries. MyActivityThread does the network
 * work and posts results to the single handler: what 0 carries the activity list, and what 1
 * carries the JSON reply to a cancel. A successful cancel calls getData again, so the list is
 * refetched rather than edited locally. cancelSign and cancelVol are public and index into
 * allList, so callers must pass positions from the list currently shown.
 */
package io.esse.yiweilai.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.esse.yiweilai.R;
import io.esse.yiweilai.adapter.MyActivityAdapter;
import io.esse.yiweilai.entity.ActivityInfo;
import io.esse.yiweilai.entity.MyActivityInfo;
import io.esse.yiweilai.thread.MyActivityThread;
import io.esse.yiweilai.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class MyActivityActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private MyActivityThread myActivityThread;
    private ImageView back_none;
    private TextView name_none;
    private ListView myactivity_lv;
    private LinearLayout myactivity_load,myactivity_nd;
    /**
     * One list instance is handed to the adapter; the handler refills it in place so
     * notifyDataSetChanged shows the new rows.
     */
    private List<MyActivityInfo> allList = new ArrayList<MyActivityInfo>();
    private TextView no_data_tv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myactivitylist);
        initView();
    }

    private void initView() {
        myActivityThread = new MyActivityThread();
        back_none = (ImageView) findViewById(R.id.back_none);
        back_none.setOnClickListener(this);
        name_none = (TextView) findViewById(R.id.name_none);
        name_none.setText("活动历史");
        myactivity_lv = (ListView) findViewById(R.id.myactivity_lv);
        myactivity_load = (LinearLayout) findViewById(R.id.myactivity_load);
        myactivity_lv.setOnItemClickListener(this);
        myactivity_nd = (LinearLayout) findViewById(R.id.myactivity_nd);
        no_data_tv = (TextView) findViewById(R.id.no_data_tv);
        getData();
    }

    private void getData() {
        // Code 0 makes the list result arrive in the what 0 branch of handler.
        myActivityThread.getActivityHttp(handler, 0);
    }
    @SuppressLint("HandlerLeak")
    Handler handler =new BaseHandler() {
        private MyActivityAdapter adapter;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every reply first hides the loading and no-data panels and shows the list; the
            // branches below re-show the no-data panel when needed.
            myactivity_load.setVisibility(View.GONE);
            myactivity_nd.setVisibility(View.GONE);
            myactivity_lv.setVisibility(View.VISIBLE);
            if (msg.what == 0) {
                if (msg.obj != null ) {
                    // loadPop from BaseActivity is dismissed only here, so after a cancel it stays
                    // up until the refetched list arrives.
                    Utils.disPop(loadPop);
                    // Clearing before adding keeps a refetch from duplicating rows.
                    allList.clear();
                    allList.addAll((Collection<? extends MyActivityInfo>) msg.obj);
                    if (allList.size() <=0){
                        myactivity_nd.setVisibility(View.VISIBLE);
                        no_data_tv.setText("您还没有参加过活动哦，快去参加吧！");
                    }
                    // The adapter is created on the first list reply and keeps allList, so later
                    // loads only notify it.
                    if (adapter == null) {
                        adapter = new MyActivityAdapter(MyActivityActivity.this,allList);
                        myactivity_lv.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    myactivity_nd.setVisibility(View.VISIBLE);
                    no_data_tv.setText("您还没有参加过活动哦，快去参加吧！");
                }
            } else if (msg.what == 1) {
                if (msg.obj != null) {
                    JSONObject json = (JSONObject) msg.obj;
                    // Only retcode 0 triggers the toast and refetch; any other reply leaves the
                    // list as it is.
                    if (json.optInt("retcode") == 0) {
                        Utils.showToast(MyActivityActivity.this, "取消成功, 正在更新列表。");
                        getData();
                    }
                }
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // The item comes from the adapter rather than allList; only its id is copied into a new
        // ActivityInfo, sent as the activity extra.
        MyActivityInfo mActivityInfo = (MyActivityInfo) arg0.getAdapter().getItem(arg2);
        if (mActivityInfo != null) {
            ActivityInfo activityInfo = new ActivityInfo() ;
            activityInfo.setId(mActivityInfo.getId());
            Intent intent = new Intent(this, ActivityDetailActivity.class);
            intent.putExtra("activity", activityInfo);
            startActivity(intent);
        }
        
    }

    @Override
    public void onClick(View v) {
        if (v == back_none) {
            finish();
        }
    }
    
    /**
     * Shows loadPop, then asks the thread to cancel using the activity id of allList at position;
     * the reply comes back as what 1, and position must be within allList.
     */
    public void cancelSign(int position) {
        loadPop.showAtLocation(getLayoutInflater().inflate(R.layout.myactivitylist, null),
                Gravity.CENTER, 0, 0);
        MyActivityInfo myActivityInfo = allList.get(position);
        myActivityThread.cancelSign(handler, 1, myActivityInfo.getActivity_id(), position);
    }

    /**
     * Same flow as cancelSign, but it calls the thread's cancelVol instead.
     */
    public void cancelVol(int position) {
        loadPop.showAtLocation(getLayoutInflater().inflate(R.layout.myactivitylist, null),
                Gravity.CENTER, 0, 0);
        MyActivityInfo myActivityInfo = allList.get(position);
        myActivityThread.cancelVol(handler, 1, myActivityInfo.getActivity_id(), position);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        myActivityThread.stopRunnable();
    }
}

/*
 * Shows the organizations the user follows and opens an organization's page when a row is tapped.
 * initView issues one request through MyAttenThread with code 0, and the handler fills the list,
 * builds the adapter and toggles the loading and no-data panels. The same MyAttenThread object is
 * passed to the adapter, so the adapter and this screen share the object that onDestroy stops.
 */
package io.esse.yiweilai.ui;

import android.content.Intent;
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
import io.esse.yiweilai.adapter.MyAttenAdapter;
import io.esse.yiweilai.entity.Organization;
import io.esse.yiweilai.thread.MyAttenThread;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MyAttenActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageView back_none;
    private TextView name_none;
    private ListView myattention_lv;
    private LinearLayout myattention_load,myattention_nd;
    private TextView no_data_tv;
    private MyAttenThread myAttenThread;
    /**
     * The adapter holds this instance, so appending to it and notifying is enough to update the
     * rows.
     */
    private List<Organization> list = new ArrayList<Organization>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myattention);
        initView();
    }

    private void initView() {
        myAttenThread = new MyAttenThread();
        back_none = (ImageView) findViewById(R.id.back_none);
        back_none.setOnClickListener(this);
        name_none = (TextView) findViewById(R.id.name_none);
        name_none.setText("我的关注");
        myattention_lv = (ListView) findViewById(R.id.myattention_lv);
        myattention_load = (LinearLayout) findViewById(R.id.myattention_load);
        myattention_lv.setOnItemClickListener(this);
        myattention_nd = (LinearLayout) findViewById(R.id.myattention_nd);
        no_data_tv = (TextView) findViewById(R.id.no_data_tv);
        // Code 0 must match the what 0 branch in handler.
        myAttenThread.getMyOrganzationHttp(handler, 0);
    }

    Handler handler = new BaseHandler() {
        private MyAttenAdapter adapter;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Panels are reset on every reply before the branch below decides whether the no-data
            // panel shows.
            myattention_load.setVisibility(View.GONE);
            myattention_nd.setVisibility(View.GONE);
            myattention_lv.setVisibility(View.VISIBLE);
            
            if (msg.what == 0) {
                if (msg.obj != null) {
                    // Appends without clearing, so each what-0 reply adds its rows to those
                    // already listed.
                    list.addAll((Collection<? extends Organization>) msg.obj);
                    if (list.size() <=0){
                        myattention_nd.setVisibility(View.VISIBLE);
                        no_data_tv.setText("您还没关注组织哦，快去关注吧！");
                    }
                    // The adapter is built on the first reply and reused afterwards.
                    if (adapter == null) {
                        adapter = new MyAttenAdapter(MyAttenActivity.this, list, myAttenThread);
                        myattention_lv.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    myattention_nd.setVisibility(View.VISIBLE);
                    no_data_tv.setText("您还没关注组织哦，快去关注吧！");
                }
            } 
        }
    };

    @Override
    public void onClick(View v) {
        if (v == back_none ){
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // The whole Organization object goes to OrganizationActivity under the organ extra.
        Organization organization = (Organization) arg0.getAdapter().getItem(arg2);
        if (organization != null ){
            Intent intent = new Intent(this,OrganizationActivity.class) ;
            intent.putExtra("organ", organization);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myAttenThread.stopRunnable();
    }
}

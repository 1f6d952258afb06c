/*
 * Shows a paged list of recommended activities loaded in the background through
 * ActivityInFoThread, with pull-to-refresh and pull-up loading. Each request names a message code
 * (0 first load, 1 refresh, 2 load more), and the result comes back under that code on the
 * handler. The handler merges the returned list into the shared allList and updates the adapter
 * built over it. A page shorter than the page size turns pull-up loading off, and the load-more
 * page number advances only after a page arrives.
 */
package io.esse.yiweilai.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.esse.yiweilai.R;
import io.esse.yiweilai.adapter.RecommendAdapter;
import io.esse.yiweilai.entity.ActivityInfo;
import io.esse.yiweilai.thread.ActivityInFoThread;
import io.esse.yiweilai.view.XListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RecommendActivity extends BaseActivity implements XListView.IXListViewListener,View.OnClickListener{

	private XListView activity_recom_lv;// 推荐活动列表

	/**
	 * Sent as the page size on every request, while the handler tests returned pages against the
	 * literal 10, so the two must change together.
	 */
	private String pageSize = "10"; // 每页的条数
	private String pageNo = "1"; // 页码

	private LinearLayout activity_recom_load;//正在加载
	private LinearLayout activity_recom_nd;
	private TextView no_data_tv;

	/**
	 * The one backing list for every adapter created here: first loads and load-more append to it,
	 * and refreshes prepend only items it does not already hold.
	 */
	private LinkedList<ActivityInfo> allList = new LinkedList<ActivityInfo>(); // 所有数据
	private ActivityInFoThread activityInFoThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);
		initView();
	}
	private TextView title_img;
	private ImageView left_img;
	private void initView(){

		activityInFoThread = new ActivityInFoThread();

		title_img=(TextView)findViewById(R.id.title_img);
		title_img.setText("你可能喜欢");
		left_img=(ImageView)findViewById(R.id.left_img);
		left_img.setImageResource(R.drawable.ic_arrow_back_orange_n);

		// The list stays hidden, with the loading panel shown instead, until the first handler
		// message arrives.
		activity_recom_lv = (XListView) findViewById(R.id.activity_recom_lv);
		activity_recom_lv.setVisibility(View.GONE);
		// A refresh or load-more after a failed first load updates this adapter.
		adapter = new RecommendAdapter(this, allList);
		activity_recom_lv.setAdapter(adapter);
		// The request goes out before the loading and empty views are looked up; its result comes
		// back later as a handler message, not during this call.
		getData(pageSize, pageNo);

		activity_recom_nd = (LinearLayout) findViewById(R.id.activity_recom_nd);
		no_data_tv = (TextView)findViewById(R.id.no_data_tv);
		activity_recom_nd.setVisibility(View.GONE);
		activity_recom_load = (LinearLayout) findViewById(R.id.activity_recom_load);
		activity_recom_load.setVisibility(View.VISIBLE);

		left_img.setOnClickListener(this);
		//是否开启上拉
		activity_recom_lv.setPullLoadEnable(true);
		//设置监听器
		activity_recom_lv.setXListViewListener(this);

	}

	private void getData(String pageSize, String pageNo){
		activityInFoThread.getRecommendActivity(handler, 0, pageSize, pageNo);
	}

	Handler handler = new BaseHandler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 停止刷新
			activity_recom_lv.stopRefresh();
			activity_recom_lv.stopLoadMore();
			// Every message, whatever its code, first ends the loading state and hides the empty
			// panel, so a case only has to show the empty panel again when it applies.
			activity_recom_lv.setVisibility(View.VISIBLE);
			activity_recom_load.setVisibility(View.GONE);
			activity_recom_nd.setVisibility(View.GONE);
			switch (msg.what) {
			case 0: // 填充适配器
				if (msg.obj != null) {
					allList.addAll((List<ActivityInfo>)msg.obj);
					if (allList == null || allList.size() <= 0) {
						activity_recom_nd
								.setVisibility(View.VISIBLE);
						no_data_tv.setText("没有活动哦！");
					}
					// A short page is treated as the last one: for example 7 items against a page
					// size of 10 turns pull-up loading off.
					if (((List<ActivityInfo>)msg.obj).size() < 10) {
						activity_recom_lv.setPullLoadEnable(false);
					}
					// The adapter is rebuilt over the same allList instead of being notified.
					adapter = new RecommendAdapter(RecommendActivity.this, allList);
					activity_recom_lv.setAdapter(adapter);
				}else{
					activity_recom_nd
							.setVisibility(View.VISIBLE);
					no_data_tv.setText("没有活动哦！");
				}
				break;
			case 1: // 刷新数据
				if (msg.obj != null) {
					List<ActivityInfo> RefList = (List<ActivityInfo>) msg.obj;
					ArrayList<ActivityInfo> containerList = new ArrayList<ActivityInfo>();
					// Keeps only returned items whose id is not yet in allList, in their returned
					// order; k becomes 0 on the first id match and stays -1 otherwise. E.g. ids
					// [5, 4, 3] against allList [3, 2, 1] give containerList [5, 4] and allList
					// [5, 4, 3, 2, 1].
					for (ActivityInfo activityInfoNew : RefList) {
						int k = -1;
						for (ActivityInfo activityInfo : allList) {
							if (activityInfoNew.getId().equals(
									activityInfo.getId())) {
								k = 0;
								break;
							} else {
								k = -1;
							}
						}
						if (k == -1)
							containerList.add(activityInfoNew);
					}
					allList.addAll(0, containerList);
					adapter.notifyDataSetChanged();
				}
				break;
			case 2: // 加载更多数据
				if (msg.obj != null) {
					// loadPage counts pages already shown: it starts at 1 for the first load, so
					// the first load-more asks for page 2 and this raises loadPage to 2.
					loadPage ++;
					allList.addAll((List<ActivityInfo>)msg.obj);
					if (((List<ActivityInfo>)msg.obj).size() < 10) {
						activity_recom_lv.setPullLoadEnable(false);
					}
					adapter.notifyDataSetChanged();
				}

				break;
			}
		}
	};
	private RecommendAdapter adapter;

	/**
	 * Refresh always asks for page 1 and leaves loadPage unchanged, because its results are only
	 * prepended.
	 */
	@Override
	public void onRefresh() {
		// 下拉刷新
        activityInFoThread.getRecommendActivity(handler, 1, pageSize, "1");
	}


	int loadPage = 1;
	@Override
	public void onLoadMore() {
		// 加载更多，页码在这一页到达后才加一，失败时再请求同一页
		activityInFoThread.getRecommendActivity(handler, 2, pageSize, (loadPage + 1)+"");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_img:
				finish();
				break;
		}

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityInFoThread.stopRunnable();
	}
}

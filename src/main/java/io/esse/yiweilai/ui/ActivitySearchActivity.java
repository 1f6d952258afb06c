/*
 * Shows a screen that searches activities by typed text, by a tapped tag, or both, and offers a
 * tag picker paged fifteen at a time. Every request goes through SearchThread, and each reply
 * comes back to the handler, which branches on msg.what: 0 is a new search, 1 a pull-to-refresh
 * merge, 2 the next page, and 3 the tag list. actAllList is the list the adapter shows. pageNo,
 * name and tagName carry the current query from one request to the next. Tags are fetched once
 * during setup. Tapping a tag sets tagName and starts a search.
 */
package io.esse.yiweilai.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.esse.yiweilai.R;
import io.esse.yiweilai.adapter.ActivityAdapterNew;
import io.esse.yiweilai.adapter.TagAdapter;
import io.esse.yiweilai.entity.ActivityInfo;
import io.esse.yiweilai.entity.TagEntity;
import io.esse.yiweilai.thread.SearchThread;
import io.esse.yiweilai.utils.Utils;
import io.esse.yiweilai.view.FlowLayout;
import io.esse.yiweilai.view.OnTagClickListener;
import io.esse.yiweilai.view.XListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ActivitySearchActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener{
	private ImageView search_act_back;
	private EditText search_act_edit;
	private TextView search_act_btn;
	private XListView search_lv;
	private LinearLayout searchact_load,searchact_nd;
	/**
	 * Page of the last result request. getData resets it to 1 and onLoadMore raises it.
	 */
	private int pageNo=1;
	/**
	 * Sent as a string. The handler compares each reply's size with 10 to judge whether more pages
	 * exist.
	 */
	private String pageSize="10";
	private ActivityAdapterNew activityAdapter;
	/**
	 * Backing list shared with the adapter. A new search replaces its contents, a refresh merges
	 * into it, and load-more appends to it.
	 */
	private List<ActivityInfo> actAllList=new ArrayList<ActivityInfo>();
	private SearchThread searchThread;
	/**
	 * Text of the last search, reused by onLoadMore.
	 */
	private String name;
	private TextView no_data_tv;
	
	private List<TagEntity> tagList=new ArrayList<TagEntity>();
	private LinearLayout tag_layout_act;
	private LinearLayout change_tag_act;
	private TextView change_tag_up;
	private TextView change_tag_next;
	private FlowLayout act_tag_act;
	private TagAdapter<TagEntity> tagAdapter;
	/**
	 * Set only by a tag tap and never cleared, so later text searches also send the last tapped
	 * tag.
	 */
	private String tagName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchactivity);
		initView();
	}

	private void initView() {
		search_act_back = (ImageView) findViewById(R.id.search_act_back);
		search_act_edit = (EditText) findViewById(R.id.search_act_edit);
		search_act_btn = (TextView) findViewById(R.id.search_act_btn);
		search_lv = (XListView) findViewById(R.id.search_lv);
		searchact_load = (LinearLayout) findViewById(R.id.searchact_load);
		searchact_load.setVisibility(View.GONE);
		searchact_nd = (LinearLayout) findViewById(R.id.searchact_nd);
		no_data_tv = (TextView) findViewById(R.id.no_data_tv);
		tag_layout_act = (LinearLayout) findViewById(R.id.tag_layout_act);
		tag_layout_act.setVisibility(View.GONE);
		change_tag_act = (LinearLayout) findViewById(R.id.change_tag_act);
		change_tag_up = (TextView) findViewById(R.id.change_tag_up);
		change_tag_up.setVisibility(View.INVISIBLE);
		change_tag_next = (TextView) findViewById(R.id.change_tag_next);
		act_tag_act = (FlowLayout) findViewById(R.id.act_tag_act);
		searchThread =new SearchThread();
		search_act_back.setOnClickListener(this);
		search_act_btn.setOnClickListener(this);
		change_tag_act.setOnClickListener(this);
		change_tag_up.setOnClickListener(this);
		change_tag_next.setOnClickListener(this);
		search_lv.setXListViewListener(this);
		search_lv.setPullLoadEnable(true);
		getTag();
	}
	
	private void getTag(){
		// Code 3 routes the reply into the tag branch of the handler.
		searchThread.getActTag(handler, 3,"activity");
	}
	@SuppressLint("HandlerLeak")
	Handler handler=new BaseHandler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every reply, whatever its code, ends both pull gestures, hides the loading and empty
			// views and shows the list.
			search_lv.stopRefresh();
			search_lv.stopLoadMore();
			searchact_load.setVisibility(View.GONE);
			searchact_nd.setVisibility(View.GONE);
			search_lv.setVisibility(View.VISIBLE);
			if (msg.obj!=null) {
				if (msg.what==0) {
					actAllList.clear();
					actAllList.addAll((Collection<? extends ActivityInfo>) msg.obj);
					if (actAllList.size()==0) {
						Utils.showToast(ActivitySearchActivity.this, "暂时没有活动");
						searchact_nd.setVisibility(View.VISIBLE);
						no_data_tv.setText("没有活动哦！");
					}
					// Fewer than 10 items marks the last page. For example, a reply of 7 turns
					// pull-to-load off.
					if (((List<ActivityInfo>) msg.obj).size()<10) {
						search_lv.setPullLoadEnable(false);
					}else{
						search_lv.setPullLoadEnable(true);
					}
					// A fresh adapter is built for each new search.
					activityAdapter = new ActivityAdapterNew(ActivitySearchActivity.this, actAllList);
					search_lv.setAdapter(activityAdapter);
				}else if(msg.what==1){
					// Each refreshed item whose id matches a listed one replaces it in place.
					// Unmatched items are collected and inserted at the top in reply order. For
					// example, [A,B] refreshed with [C,A'] gives [C,A',B].
					List<ActivityInfo> RefList = (List<ActivityInfo>) msg.obj;
					ArrayList<ActivityInfo> containerList = new ArrayList<ActivityInfo>();
					for (ActivityInfo activityInfoNew : RefList) {// 刷新后的数据，主要是取出最新的信息，和未刷新的数据的ID列表
						int k = -1;
						for (int i = 0; actAllList != null && i < actAllList.size(); i++) {
							if (activityInfoNew.getId().equals(actAllList.get(i).getId())) {
								actAllList.set(i, activityInfoNew);
								k = 0;
								break;// 如果一样就替换上去，回到上一个循环
							}
							k = -1;
						}
						if (k == -1) {// 如过没有就加到一个集合里面去
							containerList.add(activityInfoNew);
						}
					}
					// 为了保证顺序集合一定要在前面
					actAllList.addAll(0, containerList);
					activityAdapter.notifyDataSetChanged();
				}else if (msg.what==2) {
					// Appends the page after the items already listed.
					actAllList.addAll((Collection<? extends ActivityInfo>) msg.obj);
					if (((List<ActivityInfo>) msg.obj).size()<10) {
						// 如果没有10条，说明已经没有数据，禁掉上拉导入。
						search_lv.setPullLoadEnable(false);
					}else {
						search_lv.setPullLoadEnable(true);
					}
						activityAdapter.notifyDataSetChanged();
				}else if (msg.what==3) {
					tagList.clear();
					tagList.addAll((Collection<? extends TagEntity>) msg.obj);
					setTag(tagList);
				}
			}else {
				// A null result for a new search shows the empty state. For other codes, the list
				// simply stays as reset above.
				if (msg.what==0) {
					Utils.showToast(ActivitySearchActivity.this, "暂时没有活动");
					searchact_nd.setVisibility(View.VISIBLE);
					no_data_tv.setText("没有活动哦！");
				}
			}
		};
	};
	/**
	 * One-based page of the tag picker. Each page holds 15 tags.
	 */
	private int tagPage=1;
	@Override
	public void onClick(View v) {
		if (v==search_act_back) {
			finish();
		}else if (v==search_act_btn) {
			getData();
		}else if (v==change_tag_up) {
			// Stays on page 1 at least, and the previous button is hidden once page 1 is reached.
			if (tagPage>1) {
				tagPage--;
				setTag(tagList);
				if (tagPage==1) {
					change_tag_up.setVisibility(View.INVISIBLE);
				}
			}
		}else if (v==change_tag_next) {
			// Moving forward always allows going back. setTag decides whether next stays visible.
			change_tag_up.setVisibility(View.VISIBLE);
			tagPage++;
			setTag(tagList);
		}
	}
	
	private void getData(){
		name=search_act_edit.getText().toString();
		// Searching needs only one of the two: text or a tag.
		if (Utils.isBlank(name)&&Utils.isBlank(tagName)) {
			Utils.showToast(this, "请填写查询内容");
			return;
		}else{
			searchact_load.setVisibility(View.VISIBLE);
			searchact_nd.setVisibility(View.GONE);
			search_lv.setVisibility(View.GONE);
			// a new search always starts from the first page
			pageNo=1;
			searchThread.getActivityHttp(handler, 0, pageSize, pageNo+"", name,tagName);
		}
	}
	
	private void setTag(List<TagEntity> tagList){
		if (tagList!=null&&tagList.size()>0) {
			tag_layout_act.setVisibility(View.VISIBLE);
			act_tag_act.removeAllViews();
			// Example: with 32 tags on page 3, start is 30. Because 32 <= 45, num becomes 32 - 30
			// = 2 and next is hidden. On page 1, fifteen or fewer tags hide the whole change row.
			int num=15;
			int start=(tagPage-1)*num;
			if (tagList.size()<=(tagPage*num)) {
				num= tagList.size()-(tagPage-1)*num;
				if (tagPage==1) {
					change_tag_act.setVisibility(View.INVISIBLE);
				}
				change_tag_next.setVisibility(View.INVISIBLE);
			}else {
				change_tag_next.setVisibility(View.VISIBLE);
			}
			List<TagEntity> showList=new ArrayList<TagEntity>();
			for (int i = 0; i < num; i++) {
				TagEntity actTag = tagList.get(start + i);
				showList.add(actTag);
			}
			// A new adapter is made for each page. The click listener reads the tapped tag back
			// from it by position.
			tagAdapter=new TagAdapter<TagEntity>(this);
			act_tag_act.setAdapter(tagAdapter);
			act_tag_act.setOnTagClickListener(new OnTagClickListener() {
				@Override
				public void onItemClick(FlowLayout parent, View view, int position) {
					TagEntity tagEntity = (TagEntity) parent.getAdapter().getItem(position); 
					if (tagEntity!=null) {
						search_lv.setVisibility(View.GONE);
						tagName=tagEntity.getName();
						getData();
					}
				}
			});
			tagAdapter.onlyAddAll(showList);
			
		}else {
			tag_layout_act.setVisibility(View.GONE);
		}
	}

	@Override
	public void onRefresh() {
		name=search_act_edit.getText().toString();
		// Refresh is skipped, and the pull ended, when the text is blank, even if a tag search is
		// on screen. It always asks for page 1 and leaves pageNo as it is. Before any search has
		// listed results there is nothing to merge into, so the reply comes as a new search (0).
		if (Utils.isNotBlank(name)) {
			searchThread.getActivityHttp(handler, activityAdapter == null ? 0 : 1, pageSize, "1", name,tagName);
		} else {
			search_lv.stopRefresh();
		}
	}

	@Override
	public void onLoadMore() {
		// Raised before the request. The reply is appended as code 2 using the stored name and
		// tagName.
		pageNo++;
		searchThread.getActivityHttp(handler, 2, pageSize, pageNo+"", name,tagName);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the search thread's pending work when the screen closes.
		searchThread.stopRunnable();
	}
}

/*
 * A search screen with two tabs, activities and articles, each with its own keyword-or-tag search,
 * paged result list and paged tag cloud. Button clicks, tag taps and the list's pull-to-refresh
 * and load-more hooks all ask SearchThread for data, passing the shared handler and a request
 * code. The handler then updates the list or the tags that the code names. Codes 0, 1 and 2 are
 * the activity first page, refresh and next page; 3, 4 and 5 are the same for articles; 6 is a tag
 * list. tabNum, type and the page counters are shared by the click paths and the handler, so a
 * reply is applied to whichever tab is current when it arrives.
 */
package io.esse.yiweilai.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.esse.yiweilai.R;
import io.esse.yiweilai.adapter.ActivityAdapterNew;
import io.esse.yiweilai.adapter.NewsAdapterNew;
import io.esse.yiweilai.adapter.TagAdapter;
import io.esse.yiweilai.entity.ActivityInfo;
import io.esse.yiweilai.entity.Article;
import io.esse.yiweilai.entity.TagEntity;
import io.esse.yiweilai.thread.SearchThread;
import io.esse.yiweilai.utils.Utils;
import io.esse.yiweilai.view.FlowLayout;
import io.esse.yiweilai.view.OnTagClickListener;
import io.esse.yiweilai.view.XListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 搜索
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener,AdapterView.OnItemClickListener{

	private ImageView search_title_back;
	private EditText search_edit; 
	private TextView search_btn;
	private LinearLayout search_act,search_art;
	private XListView search_act_lv,search_art_lv;
	private LinearLayout searchlist_load,searchlist_nd,tag_layout,change_tag;
	private TextView tag_type,no_data_tv,change_tag_ups,change_tag_nexts;
	private ImageView serach_img_act,serach_img_art;
	private SearchThread searchThread;
	private FlowLayout act_tag;
	private String name; 
	private String type;
	/**
	 * tabNum is 0 for the activities tab and 1 for articles. The page numbers are set to 1 by a
	 * new search and raised by each load-more reply.
	 */
	private int tabNum = 0,actPageNo = 1,artPageNo = 1;
	/**
	 * Sent as a string. The handler compares reply sizes with a literal 10 to decide whether more
	 * pages exist, so change both together.
	 */
	private String pageSize = "10";
	private List<ActivityInfo> actAllList = new ArrayList<ActivityInfo>();
	private List<Article> artAllList = new ArrayList<Article>();
	private ActivityAdapterNew activityAdapter;
	private NewsAdapterNew newsAdapterNew;
	private List<TagEntity> actTagList = new ArrayList<TagEntity>();
	private List<TagEntity> artTagList = new ArrayList<TagEntity>();
	private TagAdapter<TagEntity> tagAdapter;
	/**
	 * Holds the last tag tapped on each tab. Nothing in this class clears it once set, so every
	 * later search on that tab sends it along with the typed keyword.
	 */
	private String actTagName,artTagName;//标签名
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		initView();
	}
	
	private void initView(){
		search_title_back = (ImageView) findViewById(R.id.search_title_back);
		search_edit = (EditText) findViewById(R.id.search_edit);
		search_btn = (TextView) findViewById(R.id.search_btn);
		search_act = (LinearLayout) findViewById(R.id.search_act);
		search_art = (LinearLayout) findViewById(R.id.search_art);
		search_act_lv = (XListView) findViewById(R.id.search_act_lv);
		search_art_lv = (XListView) findViewById(R.id.search_art_lv);
		searchlist_load = (LinearLayout) findViewById(R.id.searchlist_load);
		searchlist_load.setVisibility(View.GONE);
		serach_img_act = (ImageView) findViewById(R.id.serach_img_act);
		serach_img_art = (ImageView) findViewById(R.id.serach_img_art);
		serach_img_art.setVisibility(View.GONE);
		searchlist_nd = (LinearLayout) findViewById(R.id.searchlist_nd);
		no_data_tv = (TextView) findViewById(R.id.no_data_tv);
		tag_layout = (LinearLayout) findViewById(R.id.tag_layout);
		change_tag = (LinearLayout) findViewById(R.id.change_tag);
		change_tag_ups = (TextView) findViewById(R.id.change_tag_ups);
		change_tag_ups.setVisibility(View.GONE);
		change_tag_nexts = (TextView) findViewById(R.id.change_tag_nexts);
		act_tag = (FlowLayout) findViewById(R.id.act_tag);
		tag_type = (TextView) findViewById(R.id.tag_type);
		searchThread = new SearchThread();
		search_title_back.setOnClickListener(this);
		search_btn.setOnClickListener(this);
		search_act.setOnClickListener(this);
		search_art.setOnClickListener(this);
		change_tag_ups.setOnClickListener(this);
		change_tag_nexts.setOnClickListener(this);
		search_act_lv.setXListViewListener(this);
		search_act_lv.setPullLoadEnable(true);
		search_art_lv.setOnItemClickListener(this);
		search_art_lv.setXListViewListener(this);
		search_art_lv.setPullLoadEnable(true);
		// A refresh or load-more before the first search reply updates these adapters.
		activityAdapter = new ActivityAdapterNew(this, actAllList);
		search_act_lv.setAdapter(activityAdapter);
		newsAdapterNew = new NewsAdapterNew(this, artAllList);
		search_art_lv.setAdapter(newsAdapterNew);
		// Loads the activity tags first, matching the default tabNum of 0.
		getTag("activity");
	}
	
	/**
	 * type is stored before the request because the code 6 reply reads it to decide which tag list
	 * to fill.
	 */
	private void getTag(String type) {
		this.type = type;
		searchThread.getActTag(handler, 6, type);
	}
	
	@Override
	public void onClick(View v) {
		if (v ==  search_title_back) {
			finish();
		}else if (v == search_btn) {
			getData();
		}else if (v == search_act) {
			// Only acts when switching from the other tab; tapping the current tab does nothing.
			if (tabNum != 0) {
				// The up button reflects the tag page this tab was left on.
				if (actTagPage > 1) {
					change_tag_ups.setVisibility(View.VISIBLE);
				}else{
					change_tag_ups.setVisibility(View.GONE);
				}
				tag_type.setText("活动标签");
				// Cached tags are reused. Otherwise they are fetched and the tag area stays hidden
				// until the handler makes it visible.
				if(actTagList != null && actTagList.size() > 0){
					type = "activity";
					setTag(actTagList);
				}else{
					getTag("activity");
					tag_layout.setVisibility(View.GONE);
				}
				tabNum = 0;
				((TextView)search_act.getChildAt(0)).setTextColor(0xff6fb82c);
				((TextView)search_art.getChildAt(0)).setTextColor(0xff000000);
				serach_img_act.setVisibility(View.VISIBLE);
				serach_img_art.setVisibility(View.GONE);
				search_art_lv.setVisibility(View.GONE);
				// Earlier results are shown again without a request. An empty list calls getData,
				// which shows a toast if neither a keyword nor this tab's tag is set.
				if (actAllList != null && actAllList.size() > 0) {
					search_act_lv.setVisibility(View.VISIBLE);
				}else{
					actPageNo = 1;
					getData();
				}
				
			}
		}else if (v == search_art) {
			if (tabNum != 1) {
				tabNum = 1;
				if (artTagPage > 1) {
					change_tag_ups.setVisibility(View.VISIBLE);
				}else{
					change_tag_ups.setVisibility(View.GONE);
				}
				tag_type.setText("文章标签");
				if(artTagList != null && artTagList.size() > 0){
					type = "article";
					setTag(artTagList);
				}else{
					getTag("article");
					tag_layout.setVisibility(View.GONE);
				}
				((TextView)search_act.getChildAt(0)).setTextColor(0xff000000);
				((TextView)search_art.getChildAt(0)).setTextColor(0xff6fb82c);
				serach_img_art.setVisibility(View.VISIBLE);
				serach_img_act.setVisibility(View.GONE);
				 
				search_act_lv.setVisibility(View.GONE);
				if (artAllList != null && artAllList.size() > 0) {
					search_art_lv.setVisibility(View.VISIBLE);
				}else{
					artPageNo = 1;
					getData();
				}
				
			}
		}else if (v == change_tag_ups) {
			// type tells which tab's tag page to step back. INVISIBLE at page 1 keeps the button's
			// space in the layout.
			if(type.equals("activity")){
				if (actTagPage > 1) {
					actTagPage--;
					setTag(actTagList);
					if (actTagPage == 1) {
						change_tag_ups.setVisibility(View.INVISIBLE);
					}
				}
			}else {
				if (artTagPage > 1) {
					artTagPage--;
					setTag(artTagList);
					if (artTagPage == 1) {
						change_tag_ups.setVisibility(View.INVISIBLE);
					}
				}
			}
		}else if (v == change_tag_nexts) {
			// setTag hides the next button on the last tag page, so this increment is only
			// reachable while more tags remain.
			change_tag_ups.setVisibility(View.VISIBLE);
			if(type.equals("activity")){	
				actTagPage++;
				setTag(actTagList);
			}else{
				artTagPage++;
				setTag(artTagList);
			}
		}
	}
	
	/**
	 * 获取数据
	 */
	private void getData(){
		// Saves the box text into name, which onLoadMore later reuses. A search needs a keyword or
		// the current tab's tag, and it always restarts at page 1 with code 0 or 3, so the reply
		// replaces the list.
		Utils.collapseSoftInputMethod(mContext, search_edit);
		name = search_edit.getText().toString();
		String tagName;
		if(tabNum==0){
			tagName = actTagName;
		}else{
			tagName = artTagName;
		}
		if (Utils.isBlank(name)&&Utils.isBlank(tagName)) {
			Utils.showToast(this, "请填写搜索关键字");
		}else{
			searchlist_load.setVisibility(View.VISIBLE);
			if(tabNum==0){
				actPageNo = 1;
				searchThread.getActivityHttp(handler, 0, pageSize, actPageNo+"", name,tagName); 
			}else {
				artPageNo = 1;
				// getNewHttp takes the tag before the keyword, while getActivityHttp takes them in
				// the reverse order.
				searchThread.getNewHttp(handler, 3, pageSize, artPageNo+"",tagName,name);
			}
		}
				
	}
	

	/**
	 * Handles every SearchThread reply. It first hides the loading and empty views, shows the
	 * current tab's list and stops its refresh and load-more indicators, then dispatches on
	 * msg.what. A null obj counts as no data.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new BaseHandler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			searchlist_load.setVisibility(View.GONE);
			searchlist_nd.setVisibility(View.GONE);
			tag_layout.setVisibility(View.VISIBLE);
			if (tabNum == 0) {
				search_act_lv.setVisibility(View.VISIBLE);
				search_art_lv.setVisibility(View.GONE);	
				search_act_lv.stopRefresh();
	    		search_act_lv.stopLoadMore();
			}else {
				search_art_lv.setVisibility(View.VISIBLE);
				search_act_lv.setVisibility(View.GONE);
				search_art_lv.stopRefresh();
	    		search_art_lv.stopLoadMore();
			}
			if (msg.obj != null) {
				if (msg.what == 0) {
					actAllList.clear();
					actAllList.addAll((List<ActivityInfo>)msg.obj);
					if (actAllList.size() == 0) {
						Utils.showToast(SearchActivity.this, "暂时没有活动");
						search_act_lv.setVisibility(View.GONE);
						searchlist_nd.setVisibility(View.VISIBLE);
						no_data_tv.setText("没有活动哦！");
					}
					// A reply of fewer than 10 items is taken as the last page and turns load-more
					// off. For example, 7 results disable it, while exactly 10 keep it on.
					if (((List<ActivityInfo>)msg.obj).size()<10) {
						search_act_lv.setPullLoadEnable(false);
					}else{
						search_act_lv.setPullLoadEnable(true);
					}
					// A fresh adapter is created on each first-page reply, and the later notify
					// calls for codes 1 and 2 go to it.
					activityAdapter = new ActivityAdapterNew(SearchActivity.this, actAllList);
					search_act_lv.setAdapter(activityAdapter);
				}else if(msg.what == 1){
					// Refresh merge: a fetched item whose id matches a listed item replaces it in
					// place, and the rest are inserted at the top in fetched order. For example,
					// list [B, C] with reply [A, B] becomes [A, B, C], with B updated.
					List<ActivityInfo> RefList = (List<ActivityInfo>)msg.obj;
					ArrayList<ActivityInfo> containerList = new ArrayList<ActivityInfo>();
					for (ActivityInfo activityInfoNew : RefList){
						boolean hasExist;
						hasExist = false;
						for (int i = 0; actAllList != null && i<actAllList.size(); i++) {
							if (activityInfoNew.getId().equals(actAllList.get(i).getId())) {
								actAllList.set(i, activityInfoNew);
								hasExist = true;
								break;
							}
						}
						if (!hasExist) {
							containerList.add(activityInfoNew);
						}
					 }
					 actAllList.addAll(0,containerList);
					 activityAdapter.notifyDataSetChanged();
				}else if (msg.what == 2) {
					// The page counter advances only when a non-null page arrives.
					actPageNo ++;
					actAllList.addAll((List<ActivityInfo>)msg.obj);
					if (((List<ActivityInfo>)msg.obj).size()<10) {
						search_act_lv.setPullLoadEnable(false);
					}else{
						search_act_lv.setPullLoadEnable(true);
					}
					activityAdapter.notifyDataSetChanged();
				} else if (msg.what == 3) {
					artAllList.clear();
					artAllList.addAll((List<Article>)msg.obj);
					if (artAllList.size() == 0) {
						Utils.showToast(SearchActivity.this, "暂时没有文章");
						search_art_lv.setVisibility(View.GONE);
						searchlist_nd.setVisibility(View.VISIBLE);
						no_data_tv.setText("没有文章哦！");
					}
					if (((List<Article>)msg.obj).size()<10) {
						search_art_lv.setPullLoadEnable(false);
					}else{
						search_art_lv.setPullLoadEnable(true);
					}
					
					newsAdapterNew = new NewsAdapterNew(SearchActivity.this, artAllList);
					search_art_lv.setAdapter(newsAdapterNew);
				}else if(msg.what == 4){
					// Same id-based merge as code 1, applied to articles.
					List<Article> RefList = (List<Article>)msg.obj;
					ArrayList<Article> containerList = new ArrayList<Article>();
					for (Article articleNew : RefList){
						boolean hasExist;
						hasExist = false;
						for (int i = 0; artAllList != null && i<artAllList.size(); i++) {
							if (articleNew.getId().equals(artAllList.get(i).getId())) {
								artAllList.set(i, articleNew);
								hasExist = true;
								break;
							}
						}
						if (!hasExist) {
							containerList.add(articleNew);
						}
					 }
					 artAllList.addAll(0,containerList);	
					 newsAdapterNew.notifyDataSetChanged();						
				}else if (msg.what == 5) {
					artPageNo ++;
					artAllList.addAll((List<Article>)msg.obj);
					if (((List<Article>)msg.obj).size()<10) {
						search_art_lv.setPullLoadEnable(false);
					}else{
						search_art_lv.setPullLoadEnable(true);
					}
					newsAdapterNew.notifyDataSetChanged();
				}else if (msg.what == 6) {
					// The reply goes to the list that matches type at the time it arrives.
					if(type.equals("activity")){			
						actTagList.clear();
						actTagList.addAll((Collection<? extends TagEntity>) msg.obj);
						setTag(actTagList);
					}else {
						artTagList.clear();
						artTagList.addAll((Collection<? extends TagEntity>) msg.obj);
						setTag(artTagList);
					}
				}
			}else{	
				// Only the first-page codes show the empty message on null; a failed refresh or
				// load-more leaves the current list in place.
				if (msg.what==0) {
					searchlist_nd.setVisibility(View.VISIBLE);
					no_data_tv.setText("没有活动哦！");
				} else if(msg.what==3){
					searchlist_nd.setVisibility(View.VISIBLE);
					no_data_tv.setText("没有文章哦！");
				}
			}
		};	
	};
	/**
	 * Tag page per tab, counted from 1 at 15 tags per page, and kept across tab switches.
	 */
	private int actTagPage = 1,artTagPage = 1;
	/**
	 * Page p shows indexes (p-1)*15 up to p*15-1. On the last page num shrinks to the remainder;
	 * for example, 32 tags on page 3 give 32-30=2. The paging row is hidden when every tag fits on
	 * page 1, and next is hidden on the last page.
	 */
	private void setTag(List<TagEntity> tagList) {
		if (tagList != null && tagList.size() > 0) {
			tag_layout.setVisibility(View.VISIBLE);
			// Shown again for a tab whose tags need more than one page after one that needed one.
			change_tag.setVisibility(View.VISIBLE);
			act_tag.removeAllViews();
			List<TagEntity> showList = new ArrayList<TagEntity>();
			int perPage = 15;
			int num = perPage;
			if(type.equals("activity")){
				if (tagList.size() <= actTagPage*num) {
					num = tagList.size() - (actTagPage-1)*num;
					if (actTagPage == 1) {
						change_tag.setVisibility(View.INVISIBLE);
					}
					change_tag_nexts.setVisibility(View.INVISIBLE);
				}else{
					change_tag_nexts.setVisibility(View.VISIBLE);
				}
			}else{
				if (tagList.size() <= artTagPage*num) {
					num = tagList.size() - (artTagPage-1)*num;
					if (artTagPage == 1) {
						change_tag.setVisibility(View.INVISIBLE);
					}
					change_tag_nexts.setVisibility(View.INVISIBLE);
				}else{
					change_tag_nexts.setVisibility(View.VISIBLE);
				}
			}

			for (int i = 0; i < num; i++) {
				TagEntity actTag;
				if(type.equals("activity")){
					actTag = tagList.get((actTagPage-1)*perPage+i);
				}else {
					actTag = tagList.get((artTagPage-1)*perPage+i);
				}
				showList.add(actTag);
			}
			// A new adapter and listener are made on each call, and the listener reads type at tap
			// time.
			tagAdapter = new TagAdapter<TagEntity>(this);
			act_tag.setAdapter(tagAdapter);
			act_tag.setTagCheckedMode(FlowLayout.FLOW_TAG_CHECKED_NONE);
			
			act_tag.setOnTagClickListener(new OnTagClickListener() {
				@Override
				public void onItemClick(FlowLayout parent, View view, int position) {
					// Tapping a tag records it as that tab's tag and runs getData, which combines
					// it with any typed keyword.
					TagEntity tagEntity = (TagEntity) parent.getAdapter().getItem(position);
					if(tagEntity != null){
						search_act_lv.setVisibility(View.GONE);
						search_art_lv.setVisibility(View.GONE);
						if (type.equals("activity")) {
							tabNum = 0;
							actTagName = tagEntity.getName();
						}else {
							tabNum = 1;
							artTagName = tagEntity.getName();
						}
						getData();
					}
				}
			});
			tagAdapter.onlyAddAll(showList);
		}else{
			tag_layout.setVisibility(View.GONE);
		}
		
	}
	
	@Override
	public void onRefresh() {
		// Always asks for page 1 with code 1 or 4, so the reply is merged rather than replacing
		// the list, and the page counter is left unchanged. Nothing is requested without a keyword
		// or tag.
		name = search_edit.getText().toString();
		String tagName;
		if(tabNum==0){
			tagName = actTagName;
		}else{
			tagName = artTagName;
		}
		if (Utils.isNotBlank(name) || Utils.isNotBlank(tagName)) {
			if(tabNum==0){
				searchThread.getActivityHttp(handler, 1, pageSize, "1", name,actTagName);
			}else {
				searchThread.getNewHttp(handler, 4, pageSize, "1", artTagName, name);
			}
		}		
	}
	
	@Override
	public void onLoadMore() {
		// The next page is asked for and the page number goes up when it arrives, so a failed
		// request asks for the same page again. The keyword saved by the last search or refresh
		// is reused, not the current text in the box.
		if(tabNum==0){
			// The next page is requested, and the page number goes up only when it arrives, so a
			// failed request asks for the same page again. The keyword saved by the last search or
			// refresh is reused, not the current text in the box.
			searchThread.getActivityHttp(handler, 2, pageSize, (actPageNo + 1)+"", name,actTagName);
		}else {
			searchThread.getNewHttp(handler, 5, pageSize, (artPageNo + 1)+"", artTagName, name);
		}		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the article list registers this listener, so every item here is an Article and is
		// passed to the detail screen under "new".
		Article article = (Article) parent.getAdapter().getItem(position);
		if (article != null) {
			Intent intent = new Intent(SearchActivity.this, ArticleDetailActivity.class);
			intent.putExtra("new", article);
			startActivity(intent);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Calls stopRunnable on the search helper after the base class teardown.
		searchThread.stopRunnable();
		
	}
}

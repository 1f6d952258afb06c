/*
 * Shows a filterable, paged list of articles backed by a tag bar and a pop-up of further tags. On
 * creation it asks NewsThread for tags (reply code 3) and DataCache for cached articles (reply
 * code 99). The one handler receives every reply, keyed by msg.what: 0 replaces the list, 1 merges
 * refresh results at the front, 2 appends a page, 3 fills the tag bar, and 99 shows the cache and
 * then starts a live fetch. allList, tagName and pageNo are shared by the click, refresh and
 * load-more paths.
 */
package io.esse.yiweilai.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import io.esse.yiweilai.R;
import io.esse.yiweilai.adapter.NewsAdapterNew;
import io.esse.yiweilai.adapter.TagAdapter;
import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.entity.Article;
import io.esse.yiweilai.entity.TagEntity;
import io.esse.yiweilai.thread.NewsThread;
import io.esse.yiweilai.utils.DataCache;
import io.esse.yiweilai.utils.Utils;
import io.esse.yiweilai.view.FlowLayout;
import io.esse.yiweilai.view.OnTagClickListener;
import io.esse.yiweilai.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class ArticleActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener, XListView.IXListViewListener,
		PopupWindow.OnDismissListener {

	/** 选中文字颜色 */
	private static final int COLOR_SELECTED = 0xFF6FB82C;
	/** 未选中文字颜色 */
	private static final int COLOR_NORMAL = 0xFF000000;

	// 上部分
	private ImageView left_img, right_img;
	private TextView title_img;
	private XListView news_lv;

	// 弹窗
	private PopupWindow tag_more_pop;
	/**
	 * Flow layout inside the pop-up that lists the tags beyond the two bar buttons.
	 */
	private FlowLayout act_tag_art;
	private TextView change_tag_uppop, change_tag_nextpop;
	/**
	 * Paging row of the pop-up; setTag hides it when every tag fits on the first page.
	 */
	private LinearLayout change_tag_pop;

	/**
	 * Loading and no-data panels; getDataAll shows the loader and every handler reply hides both
	 * before choosing what to show.
	 */
	private LinearLayout newslist_load, newslist_nd;
	/**
	 * In each bar button, child 0 is the TextView whose colour marks the selection; in tag_more,
	 * child 1 is the arrow image.
	 */
	private LinearLayout all, tag_one, tag_two, tag_more, tag_layout_article;

	private TextView no_data_tv;

	private SharedPreferences cachePreferences;

	private NewsThread newsThread;

	// 数据
	private String pageSize = "10";
	/**
	 * Reset to 1 by getDataAll and raised only by a load-more reply. onRefresh requests page "1"
	 * without touching it.
	 */
	private int pageNo = 1;
	/**
	 * Backs the adapter built in cases 0 and 99; cases 1 and 2 change it in place and call
	 * notifyDataSetChanged, so it must keep the same instance.
	 */
	private List<Article> allList = new ArrayList<Article>();
	/**
	 * Full tag list from the server; setTag reads entries by index from it, with the first two
	 * belonging to the bar buttons.
	 */
	private List<TagEntity> tagList = new ArrayList<TagEntity>();
	/**
	 * Stays null until tag_more is clicked, and onDismiss reads its children.
	 */
	private LinearLayout popAnchor;

	/**
	 * Current filter, passed to refresh, load-more and the cache calls; it starts null, and the
	 * "all" button sets it to "".
	 */
	private String tagName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.articlepage);

		initView();
	}

	private void initView() {

		// 上部
		left_img = (ImageView) findViewById(R.id.left_img);
		left_img.setOnClickListener(this);
		title_img = (TextView) findViewById(R.id.title_img);
		title_img.setText("文章中心");
		right_img = (ImageView) findViewById(R.id.right_img);
		right_img.setImageResource(R.drawable.act_search);
		right_img.setVisibility(View.INVISIBLE);

		news_lv = (XListView) findViewById(R.id.news_lv);

		newslist_load = (LinearLayout) findViewById(R.id.newslist_load);

		newslist_nd = (LinearLayout) findViewById(R.id.newslist_nd);
		no_data_tv = (TextView) findViewById(R.id.no_data_tv);

		all = (LinearLayout) findViewById(R.id.all);
		tag_one = (LinearLayout) findViewById(R.id.tag_one);
		tag_two = (LinearLayout) findViewById(R.id.tag_two);
		tag_more = (LinearLayout) findViewById(R.id.tag_more);
		tag_layout_article = (LinearLayout) findViewById(R.id.tag_layout_article);

		// The pop-up is built here, before the tag request, so the code 3 reply can fill its
		// views.
		View view = getLayoutInflater().inflate(R.layout.articletagpop, null);
		change_tag_pop = (LinearLayout) view.findViewById(R.id.change_tag_pop);
		change_tag_uppop = (TextView) view.findViewById(R.id.change_tag_uppop);
		// Hidden because tagPage starts at 1.
		change_tag_uppop.setVisibility(View.INVISIBLE);
		change_tag_nextpop = (TextView) view
				.findViewById(R.id.change_tag_nextpop);
		act_tag_art = (FlowLayout) view.findViewById(R.id.act_tag_art);
		tag_more_pop = Utils.getPopupWindow2(view, mContext);

		// newsThread must exist before getTag, and cachePreferences must be set before getCache
		// and before any code 0 reply writes the cache.
		newsThread = new NewsThread();

		getTag();

		cachePreferences = getSharedPreferences("articleCache", Context.MODE_PRIVATE);
		
		getCache();
		
		click();
	}

	private void getTag() {
		newsThread.getActTag(handler, 3);
	}
	

	/** 从缓存获取数据 */
	private void getCache() {
		
		// tagName is still null here because onResume has not run yet; the reply comes back as
		// code 99.
		DataCache.getArticleCache(cachePreferences, handler, 99, tagName);
		
	}
	
	/*
	 * newsPage=1时重置标签，-1是不刷新
	 */
	@Override
	protected void onResume() {
		
		super.onResume();
		// Constants.newsPage acts as a shared flag: 1 clears the filter, -1 skips reloading, and
		// any other value reloads with the current filter. It is then set to -1, so a later resume
		// without a new flag does not fetch again.
		if (Constants.newsPage == 1) {
			tagName = "";
		}

		if (Constants.newsPage != -1) {
			getDataAll(tagName);
		}
		Constants.newsPage = -1;
		
	}

	private void click() {

		news_lv.setOnItemClickListener(this);
		// Turned on before the first reply; each reply with fewer than 10 items turns it off.
		news_lv.setPullLoadEnable(true);
		news_lv.setXListViewListener(this);

		// bar
		tag_one.setOnClickListener(this);
		all.setOnClickListener(this);
		tag_two.setOnClickListener(this);
		tag_more.setOnClickListener(this);

		change_tag_uppop.setOnClickListener(this);
		change_tag_nextpop.setOnClickListener(this);
		tag_more_pop.setOnDismissListener(this);
	}

	private void getDataAll(String input) {

		news_lv.setVisibility(View.GONE);
		newslist_load.setVisibility(View.VISIBLE);
		newslist_nd.setVisibility(View.GONE);
		// Paging restarts with every fresh query, so the next onLoadMore asks for page 2.
		pageNo = 1;
		newsThread.getNewHttp(handler, 0, pageSize, pageNo + "", input,null);
	}

	Handler handler = new BaseHandler(){
		private NewsAdapterNew adapter;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Runs for every reply, tag replies included, ending any spinner and showing the list
			// again.
			news_lv.stopRefresh();
			news_lv.stopLoadMore();
		newslist_load.setVisibility(View.GONE);
		newslist_nd.setVisibility(View.GONE);
		news_lv.setVisibility(View.VISIBLE);

			switch (msg.what) {
			case 0:
				if(msg.obj!=null){
					allList.clear();
					allList.addAll((List<Article>)msg.obj);
					
					if(allList.size() < 1){//没有返回数据
						newslist_nd.setVisibility(View.VISIBLE);
						no_data_tv.setText("没有文章哦！");
					}
					
					// A full page is 10 items, matching pageSize, so fewer means the last page;
					// for example, 7 items disable pull-to-load.
					if(((List<Article>)msg.obj).size() < 10){
						news_lv.setPullLoadEnable(false);
					}else{
						news_lv.setPullLoadEnable(true);
					}
					
					// Cases 1 and 2 use this adapter, which is set only here and in case 99.
					adapter = new NewsAdapterNew(ArticleActivity.this, allList);
					news_lv.setAdapter(adapter);
					//缓存数据
					DataCache.articleCache(cachePreferences, allList, tagName);
					
				}else{
					newslist_nd.setVisibility(View.VISIBLE);
					no_data_tv.setText("没有文章哦！");
				}
				break;
			case 1:
				
				//刷新时，添加新数据到前面
				
				if(msg.obj!=null){
					List<Article> RefList = (List<Article>) msg.obj;
		
					// 循环list判断
		
					ArrayList<Article> containerList = new ArrayList<Article>();
		
					// 循环获取的list，并进行对比
					for (Article newsInfoNew : RefList) {
						// k is 0 after the incoming article replaced an entry with the same id,
						// and -1 when it is new. Example: allList ids [5,4] and a refresh of
						// [6,5]; 5 replaces entry 0, 6 is collected, and the result is [6,5,4].
						int k = -1;
						for (int i = 0; allList != null && i < allList.size(); i++) {
		
							// 如果id相等，则证明有重复，进行覆盖
							if (newsInfoNew.getId().equals(allList.get(i).getId())) {
								allList.set(i, newsInfoNew);
								k = 0;
								break;
							}
							k = -1;
						}
		
						if (k == -1) {// 确定没有重复，,存入ContainerList
							containerList.add(newsInfoNew);
						}
		
					}
					// New articles go to the front in the order the server sent them.
					allList.addAll(0, containerList);
					adapter.notifyDataSetChanged();
				}
				
				break;

			case 2:
				
				//添加到后面
				
				if(msg.obj!=null){
					pageNo++;
					allList.addAll((List<Article>)msg.obj);
					
					if(((List<Article>)msg.obj).size() < 10){
						news_lv.setPullLoadEnable(false);
					}else{
						news_lv.setPullLoadEnable(true);
					}
					adapter.notifyDataSetChanged();
				}
				
				break;
			case 3:
				
				if(msg.obj!=null){
					tagList.clear();
					tagList.addAll((List<TagEntity>)msg.obj);
					
					// setTag takes the two entries for the bar buttons off the front of a copy, so
					// the field keeps every tag.
					setTag(new ArrayList<TagEntity>(tagList));
				}
				
				break;
			// Unlike case 0, this case has no null check, and it only ever turns pull-to-load off.
			case 99://缓存
				
				allList.clear();
				allList.addAll((List<Article>)msg.obj);
				
				if(((List<Article>)msg.obj).size() < 10){
					news_lv.setPullLoadEnable(false);
				}
				
				adapter = new NewsAdapterNew(ArticleActivity.this, allList);
				news_lv.setAdapter(adapter);
				
				// getDataAll hides the cached list again and shows the loader until the code 0
				// reply replaces it.
				getDataAll(tagName);
				
				break;
				
			default:
				break;
			}

		}

	};

	/**
	 * item跳转到详情界面
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		if (parent == news_lv) {
			Article info = ((Article) parent.getAdapter().getItem(position));
 
			if (info != null) {

				Intent intent = new Intent(ArticleActivity.this,
						ArticleDetailActivity.class);
				// Passed under the key "new"; this putExtra call needs Article to be Serializable
				// or Parcelable.
				intent.putExtra("new", info);
				startActivity(intent);
			}
		} 
	}

	@Override
	public void onClick(View v) {
		// tag_one and tag_two act only after setTag has attached a TagEntity to them; each
		// recolours the three labels and reloads with that tag.
		if (v == tag_one) {
			
			Utils.disPop(tag_more_pop);
			
			TagEntity tag = (TagEntity) tag_one.getTag();
			if (tag != null) {
				((TextView) all.getChildAt(0)).setTextColor(COLOR_NORMAL);
				((TextView) tag_one.getChildAt(0)).setTextColor(COLOR_SELECTED);
				((TextView) tag_two.getChildAt(0)).setTextColor(COLOR_NORMAL);

				tagName = tag.getName();
				
				getDataAll(tag.getName());
			}

			return;
		} else if (v == tag_two) {
			Utils.disPop(tag_more_pop);

			TagEntity tag = (TagEntity) tag_two.getTag();
			if (tag != null) {
				((TextView) all.getChildAt(0)).setTextColor(COLOR_NORMAL);
				((TextView) tag_one.getChildAt(0)).setTextColor(COLOR_NORMAL);
				((TextView) tag_two.getChildAt(0)).setTextColor(COLOR_SELECTED);

				tagName = tag.getName();
				
				getDataAll(tag.getName());
			}
			return;
		
		} else if (v == tag_more) {
			
			((TextView) all.getChildAt(0)).setTextColor(COLOR_NORMAL);
			((TextView) tag_one.getChildAt(0)).setTextColor(COLOR_NORMAL);
			((TextView) tag_two.getChildAt(0)).setTextColor(COLOR_NORMAL);
			// 查看全部
			((ImageView) tag_more.getChildAt(1)).setImageResource(R.drawable.icon_up);
			((TextView) tag_more.getChildAt(0)).setTextColor(COLOR_SELECTED);
			// Recorded before showing so that onDismiss can reset this button's arrow and colour.
			popAnchor = tag_more;
			tag_more_pop.showAsDropDown(tag_more, 0, 10);
		} else if (v == all) {
			((TextView) all.getChildAt(0)).setTextColor(COLOR_SELECTED);
			((TextView) tag_two.getChildAt(0)).setTextColor(COLOR_NORMAL);
			((TextView) tag_one.getChildAt(0)).setTextColor(COLOR_NORMAL);

			tagName = "";
			
			// Sends a null filter while tagName becomes "".
			getDataAll(null);
		}else if (v == change_tag_uppop) {
			// The up and next buttons move tagPage and rebuild the pop-up from a fresh copy of
			// tagList.
			if (tagPage > 1) {
				tagPage--;
				setTag(new ArrayList<TagEntity>(tagList));
				if (tagPage == 1) {

					change_tag_uppop.setVisibility(View.INVISIBLE);
				}
			}
		} else if (v == change_tag_nextpop) {
			change_tag_uppop.setVisibility(View.VISIBLE);
			tagPage++;
			setTag(new ArrayList<TagEntity>(tagList));
		}
		
	}
	
	@Override
	public void onRefresh() {
		
		// Always asks for page 1, whatever pageNo is, and the code 1 reply merges the results
		// instead of replacing the list.
		newsThread.getNewHttp(handler, 1, pageSize, "1",tagName,null);
	
	}
	
	private TagAdapter<TagEntity> tagAdapter;
	/**
	 * 1-based page number of the pop-up's tag list.
	 */
	private int tagPage = 1;
	
	/**
	 * Takes a copy and removes the two bar entries from its front. The pop-up page is then read
	 * from this.tagList, starting after those two entries.
	 */
	protected void setTag(List<TagEntity> tagList_pop) {
		if (tagList_pop != null && tagList_pop.size() > 0) {
			List<TagEntity> tagList = new ArrayList<TagEntity>();

			int perPage = 15;

			// The 2 subtracted matches the two entries shown in tag_one and tag_two. Example with
			// 20 tags on page 1: 18 is above 15, so perPage stays 15 and "next" is shown. With
			// 12 tags: 10 < 15, so perPage = 12 - 0 - 2 = 10, and both the pop-up trigger and
			// "next" are hidden.
			if (this.tagList.size() - 2 <= (tagPage * perPage)) {
				perPage = this.tagList.size() - (tagPage - 1) * perPage - 2;

				if (tagPage == 1) {
					change_tag_pop.setVisibility(View.INVISIBLE);
				}
				change_tag_nextpop.setVisibility(View.INVISIBLE);
			} else {

				change_tag_nextpop.setVisibility(View.VISIBLE);

			}

			// Both buttons are hidden first, so a list too short for them leaves them hidden.
			tag_one.setVisibility(View.GONE);
			tag_two.setVisibility(View.GONE);

			if (tagList_pop.size() > 0) {
				TextView tag_one_name = (TextView) tag_one.getChildAt(0);
				tag_one_name.setText(tagList_pop.get(0).getName());

				tag_one.setTag(tagList_pop.get(0));

				tag_one.setVisibility(View.VISIBLE);
				tagList_pop.remove(0);

			} else {
				tag_more.setVisibility(View.GONE);
			}
			if (tagList_pop.size() > 0) {
				TextView tag_two_name = (TextView) tag_two.getChildAt(0);
				tag_two_name.setText(tagList_pop.get(0).getName());

				tag_two.setTag(tagList_pop.get(0));

				tag_two.setVisibility(View.VISIBLE);
				tagList_pop.remove(0);
				tag_more.setVisibility(View.VISIBLE);
			} else {
				tag_more.setVisibility(View.GONE);
			}

			// With no tags left after the two bar entries, the pop-up trigger is hidden.
			if (tagList_pop.size() <= 0) {

				tag_more.setVisibility(View.GONE);
			}

			// The pages list this.tagList after the two bar entries, 15 to a page.
			for (int i = 0; i < perPage; i++) {

				// Example: page 2, i = 0 reads index 2 + 15 = 17, the first tag after page 1's
				// entries 2 to 16.
				TagEntity tag = this.tagList.get(2 + (tagPage - 1)
						* 15 + i);

				tagList.add(tag);

			}
			// A new adapter on every call replaces the pop-up's tags with the current page.
			tagAdapter = new TagAdapter<TagEntity>(this);
			act_tag_art.setAdapter(tagAdapter);
			// Picking a pop-up tag sets the filter, reloads and closes the pop-up; the bar labels
			// keep the colours set when tag_more was clicked.
			act_tag_art.setOnTagClickListener(new OnTagClickListener() {

				@Override
				public void onItemClick(FlowLayout parent, View view,
						int position) {
					TagEntity entity = (TagEntity) parent.getAdapter()
							.getItem(position);
					
					if(entity!=null){

						tagName = entity.getName();
						getDataAll(entity.getName());
						Utils.disPop(tag_more_pop);
					
					}
				}
			});
			tagAdapter.onlyAddAll(tagList);
		} else {

			// With no tags at all, the whole tag bar is hidden.
			tag_layout_article.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onLoadMore() {

		// Raised when the page arrives, so a failed request asks for the same page again.
		newsThread.getNewHttp(handler, 2, pageSize, (pageNo + 1) + "", tagName,null);//item直接添加到list

	}

	@Override
	public void onDismiss() {
		// 复位下拉箭头和文字颜色
		((ImageView) popAnchor.getChildAt(1)).setImageResource(R.drawable.ic_gray_down);
		((TextView) popAnchor.getChildAt(0)).setTextColor(COLOR_NORMAL);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.newsThread.stopRunnable();
	}

}

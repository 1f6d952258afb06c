/*
 * Lists the articles for one hot tag in an XListView with pull-to-refresh and load-more, ten per
 * page. Paged loads from onCreate and onLoadMore arrive as message 0 and are appended to allList.
 * A refresh asks for page 1 and arrives as message 1; its articles replace entries with the same
 * id in place or are put in front. The adapter is built on the first reply around allList itself,
 * so later replies only need notifyDataSetChanged. Tapping a row opens ArticleDetailActivity with
 * that article and the tag.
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
import android.widget.TextView;

import io.esse.yiweilai.R;
import io.esse.yiweilai.adapter.NewsAdapterNew;
import io.esse.yiweilai.entity.Article;
import io.esse.yiweilai.entity.TagEntity;
import io.esse.yiweilai.entity.Type;
import io.esse.yiweilai.thread.NewsThread;
import io.esse.yiweilai.utils.Utils;
import io.esse.yiweilai.view.XListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/*
 * 本模块说明： 首页订阅后  - 首页 文章展示）
 */
public class HomeArticleListActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {
	private ImageView back_none;
	private TextView name_none, no_data_tv;
	private XListView home_article_list;
	NewsAdapterNew adapter;
	private LinearLayout home_article_load, home_article_nd;
	private TagEntity tag;
	private NewsThread newsThread;
	/**
	 * Page last asked for by a paged load. Only onLoadMore advances it; refresh always asks for
	 * page 1.
	 */
	private int pageNo = 1;
	private int pageSize = 10;

	List<Article> allList = new ArrayList<Article>();

	Handler handler = new BaseHandler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every reply first hides the loading and empty panels. The empty panel is shown again
			// below only when page 1 comes back empty.
			home_article_load.setVisibility(View.GONE);
			home_article_nd.setVisibility(View.GONE);
			home_article_list.setVisibility(View.VISIBLE);
			if (msg.obj == null) {
				return;
			}
			if (msg.what == 0) {
				home_article_list.stopLoadMore();
				allList.addAll((Collection<? extends Article>) msg.obj);
				// An empty page ends paging; an empty first page means the tag has no articles at
				// all.
				if (((List<Article>) msg.obj).size() <= 0) {
					home_article_list.setPullLoadEnable(false);
					if (pageNo == 1) {
						Utils.showToast(HomeArticleListActivity.this, "没有文章");
						home_article_nd.setVisibility(View.VISIBLE);
						no_data_tv.setText("没有文章哦");
					} else {
						Utils.showToast(HomeArticleListActivity.this, "没有更多文章了");
					}
				}
				// A short page is taken as the last one. For example, seven articles on page 3 are
				// shown and load-more is turned off.
				if (((List<Article>) msg.obj).size() < 10) {
					home_article_list.setPullLoadEnable(false);
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				} else {
					adapter = new NewsAdapterNew(HomeArticleListActivity.this,
							allList);
					home_article_list.setAdapter(adapter);
				}
			} else if (msg.what == 1) {
				home_article_list.stopRefresh();
				List<Article> RefList = (List<Article>) msg.obj;
				ArrayList<Article> containerList = new ArrayList<Article>();

				for (Article newsInfoNew : RefList) {
					// 做去重处理，在List中查找是否存在同样id的文章，有则更新，没有新增
					boolean existFlag = false;
					// Matched by id: the newer copy replaces the old one at its position, so a
					// refreshed article never appears twice.
					for (int i = 0; allList != null && i < allList.size(); i++) {
						if (newsInfoNew.getId().equals(
								allList.get(i).getId())) {
							existFlag = true;
							allList.set(i, newsInfoNew);
							break;
						}
					}
					if (!existFlag) {
						containerList.add(newsInfoNew);
					}

				}
				// New articles go to the top in the order received. For example, allList [A, B, C]
				// refreshed with [D, A'] becomes [D, A', B, C].
				allList.addAll(0, containerList);

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				} else {
					adapter = new NewsAdapterNew(HomeArticleListActivity.this,
							allList);
					home_article_list.setAdapter(adapter);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.home_articlelistpage);
		initView();
	}

	// 初始化
	private void initView() {
		// Home sends the hot tag as a Type under "type"; its name is the articles' tag.
		Type type = (Type) this.getIntent().getSerializableExtra("type");
		if (type != null) {
			tag = new TagEntity();
			tag.setName(type.getName());
		}
		back_none = (ImageView) findViewById(R.id.back_none);
		back_none.setOnClickListener(this);
		name_none = (TextView) findViewById(R.id.name_none);

		home_article_load = (LinearLayout) findViewById(R.id.home_article_load);
		home_article_nd = (LinearLayout) findViewById(R.id.home_article_nd);
		home_article_nd.setVisibility(View.GONE);
		no_data_tv = (TextView) findViewById(R.id.no_data_tv);
		home_article_list = (XListView) findViewById(R.id.home_article_list);
		home_article_list.setPullLoadEnable(true);
		home_article_list.setOnItemClickListener(this);
		home_article_list.setXListViewListener(this);

		newsThread = new NewsThread();
		// Without a type extra no tag is built and nothing is requested.
		if (tag != null) {
			newsThread.getNewHttp(handler, 0, pageSize + "", pageNo + "",
					tag.getName(), null);
			name_none.setText(tag.getName());
		}
	}

	@Override
	public void onClick(View v) {
		if (v == back_none) {
			this.finish();
		}
	}

	@Override
	public void onRefresh() {
		newsThread.getNewHttp(handler, 1, pageSize + "", "1", tag.getName(), null);
	}

	@Override
	public void onLoadMore() {
		// Advanced before the request, so pageNo always names the page in flight or the last one
		// loaded.
		pageNo++;
		newsThread.getNewHttp(handler, 0, pageSize + "", pageNo + "",
				tag.getName(), null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Article item = (Article) parent.getAdapter().getItem(position);
		if (item != null) {
			Intent intent = new Intent(this, ArticleDetailActivity.class);
			intent.putExtra("new", item);
			// The detail screen receives the TagEntity built in initView, which holds only the
			// name.
			intent.putExtra("tag", tag);
			startActivity(intent);
		}
	}
}

/*
 * Shows one article. It first draws the article from a per-article SharedPreferences cache, then
 * refreshes it from the network, and renders the title, time, poster, tags and HTML body. Results
 * arrive as messages on handler: 99 for the cache, 0 for the network, and -1 for errors, which
 * BaseHandler also sees. setData passes the body to contentHandler, either directly or after a
 * background download. contentHandler loads the body into the WebView and writes the article back
 * to the cache. The share board's callback builds its content from articleDetail, which every step
 * shares.
 */
package io.esse.yiweilai.ui;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.utils.ShareBoardlistener;

import io.esse.yiweilai.R;
import io.esse.yiweilai.adapter.TagAdapter;
import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.entity.Article;
import io.esse.yiweilai.entity.TagEntity;
import io.esse.yiweilai.httpUtils.HttpUtils;
import io.esse.yiweilai.myApplication.ImageLoaderOptions;
import io.esse.yiweilai.myApplication.MyApplication;
import io.esse.yiweilai.thread.NewsThread;
import io.esse.yiweilai.utils.BitmapUtils;
import io.esse.yiweilai.utils.DataCache;
import io.esse.yiweilai.utils.Utils;
import io.esse.yiweilai.view.FlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * API level 11 is declared because the WebView setup calls setDisplayZoomControls, which that
 * level introduced.
 */
@TargetApi(11)
public class ArticleDetailActivity extends BaseActivity implements View.OnClickListener {
	private ImageView left_img, right_img, newsd_img;
	private TextView title_img, news_title, news_holder, news_time;
	private WebView news_con;
	private Article articleDetail;
	private NewsThread newsThread;
	private SharedPreferences cachePreferences;
	private LinearLayout articleDetail_layout,articledetail_load,articledetail_nd;
	private TagEntity tag;
	private TagAdapter<TagEntity> tagAdapter;
	private FlowLayout article_detail_tag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.articledetail);
		initView();
	}

	private void initView() {
		// 左侧图片
		left_img = (ImageView) this.findViewById(R.id.left_img);
		left_img.setImageResource(R.drawable.ic_arrow_back_orange_n);
		left_img.setOnClickListener(this);

		// 标题
		title_img = (TextView) this.findViewById(R.id.title_img);

		// 右侧图片
		right_img = (ImageView) this.findViewById(R.id.right_img);
		right_img.setImageResource(R.drawable.aimi_detail_share);
		right_img.setOnClickListener(this);

		// 获取文章信息、文章标签
		articleDetail = (Article) this.getIntent().getSerializableExtra("new");

		tag = (TagEntity) this.getIntent().getSerializableExtra("tag");

		// 轮廓图
		newsd_img = (ImageView) this.findViewById(R.id.newsd_img);

		// 标题
		news_title = (TextView) this.findViewById(R.id.news_title);
		// 发布人
		news_holder = (TextView) this.findViewById(R.id.news_holder);
		// 时间
		news_time = (TextView) this.findViewById(R.id.news_time);

		// 文章内容
		news_con = (WebView) this.findViewById(R.id.news_con);
		
		// The content and not-found panels start hidden, and handler swaps the loading panel for
		// the content panel on the first message of any kind.
		articleDetail_layout = (LinearLayout) findViewById(R.id.newsdetail_layout);
		articleDetail_layout.setVisibility(View.GONE);
		articledetail_load = (LinearLayout) findViewById(R.id.articledetail_load);
		
		article_detail_tag = (FlowLayout) findViewById(R.id.article_detail_tag);
		
		articledetail_nd = (LinearLayout) findViewById(R.id.articledetail_nd);
		articledetail_nd.setVisibility(View.GONE);

		newsThread = new NewsThread();
		// With no article extra, nothing is read or requested, so the loading panel stays on
		// screen.
		if (articleDetail != null) {
			// 初始化 cache
			cachePreferences = this.getSharedPreferences(articleDetail.getId(),
					MODE_PRIVATE);
			// 在缓存中拿数据
			DataCache.getArticleDetailCache(cachePreferences, handler, 99);
		}
		title_img.setText("文章详情");
	}

	Handler handler = new BaseHandler() {
		public void handleMessage(Message msg) {
			// BaseHandler runs first, so a -1 message has already dismissed the pop-up and shown
			// its text as a toast before the not-found panel appears below.
			super.handleMessage(msg);
			articledetail_load.setVisibility(View.GONE);
			articleDetail_layout.setVisibility(View.VISIBLE);
			if (msg.what == -1 && msg.obj instanceof String
					&& ((String) msg.obj).equals("文章不存在")) {
				right_img.setVisibility(View.INVISIBLE);
				articledetail_nd.setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.no_data_tv)).setText("抱歉，该文章不存在哦");
			}
			if (msg.what == 0) {
				setData((Article) msg.obj);
				// setData posts to contentHandler instead of running it inline, so by the time the
				// body is cached this assignment has already made articleDetail the network copy.
				articleDetail = (Article) msg.obj;
				loadImage();
			}

			// 缓存中的文章，显示后再从网络刷新
			if (msg.what == 99) {
				List<Article> list = (List<Article>) msg.obj;
				if (list != null && list.size() > 0) {
					articleDetail = list.get(0);
					setData(articleDetail);
					loadImage();
				}
				// The network request is made even when the cache is empty, using the id of the
				// intent's article in that case; its reply comes back here as what 0.
				newsThread.getNewsDetailHttp(handler, 0,
						articleDetail.getId());
			}
		}

		// Draws the poster only when its URL is not blank; the loaded bitmap is rescaled to the
		// full display width, so a width of 1080 gives 1080 by 720.
		private void loadImage() {
			if (!Utils.isBlank(articleDetail.getPoster())) {
				// 将图片加载到UI
				ImageLoader.getInstance().displayImage(
						articleDetail.getPoster(), newsd_img,
						ImageLoaderOptions.options_330_32,
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								// 图片压缩处理 : Width*2/3 => Height
								Bitmap afterCompression = BitmapUtils
										.bitmapCompress(loadedImage,
												Constants.displayWidth,
												Constants.displayWidth * 2 / 3);
								// 压缩后显示给UI
								newsd_img.setImageBitmap(afterCompression);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}
						});
			}
		}
	};
	/**
	 * Runs on the main thread for both downloaded and inline HTML, and clears the WebView's cache
	 * and history before loading, so each body starts from an empty history.
	 */
	Handler contentHandler = new Handler() {
		public void handleMessage(Message msg) {
			String con = (String) msg.obj;
			news_con.getSettings().setDefaultTextEncodingName("UTF-8");
			news_con.clearCache(true);
			news_con.clearHistory();
			news_con.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			news_con.getSettings().setLoadWithOverviewMode(true);
			news_con.getSettings().setJavaScriptEnabled(true); 
			news_con.getSettings().setBuiltInZoomControls(false);
			news_con.getSettings().setSupportZoom(false);
			news_con.getSettings().setDisplayZoomControls(false);
			news_con.loadDataWithBaseURL(null, con, "text/html", "UTF-8", null);
			// Storing the resolved HTML replaces a URL body with the downloaded text, so the next
			// cached copy takes the inline branch of setData unless that text itself begins with
			// http.
			articleDetail.setContent(con);
			DataCache.articleDetailCache(cachePreferences, articleDetail);
		};
	};

	/**
	 * Called for both the cached and the network copy, so it builds a fresh TagAdapter each time.
	 * An article with no tags gets a single placeholder tag, which is also stored into the article
	 * object.
	 */
	private void setData(Article newsDetail) {
		news_title.setText(newsDetail.getName());
		news_time.setText(newsDetail.getCreated_at());
		if (newsDetail.getTags()==null || newsDetail.getTags().size()<=0) {
			List<TagEntity> list = new ArrayList<TagEntity>();
			TagEntity tagEntity = new TagEntity();
			tagEntity.setName("暂无标签");
			list.add(tagEntity);
			newsDetail.setTags(list);
		}
		tagAdapter = new TagAdapter<TagEntity>(mContext);
		article_detail_tag.setAdapter(tagAdapter);
		tagAdapter.onlyAddAll(newsDetail.getTags());
		if(Utils.isNotBlank(newsDetail.getContent())){
			// 内容为链接时先下载正文
			if (newsDetail.getContent().startsWith("http")) {
				// The download runs off the main thread and hands its result back through
				// contentHandler, which makes all the WebView calls.
				new Thread(new Runnable() {
					@Override
					public void run() {
						String data = HttpUtils.getDataForGet(newsDetail.getContent());
						contentHandler.sendMessage(contentHandler.obtainMessage(0, data));
					};
				}).start();
			}else{
				contentHandler.sendMessage(contentHandler.obtainMessage(0, newsDetail.getContent()));
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == left_img) {
			finish();
		} else if (v == right_img) {
			// Turns on the share SDK's logging and toast tips, and gives it a title-less dialog
			// with a transparent background, built from the loadpop layout.
			Log.LOG = true;
			Config.IsToastTip = true;
			Dialog dialog =new Dialog(this);		
		    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);	 
		    Window window = dialog.getWindow();	 
		    window.setBackgroundDrawable(new BitmapDrawable());  
		    dialog.setContentView((this.getLayoutInflater().inflate(R.layout.loadpop,null)));  
		      Config.dialog  = dialog;
			new ShareAction(this)
					.setDisplayList(MyApplication.displaylist)
					.setShareboardclickCallback(shareBoardlistener).open();
		}
	}

	/**
	 * Builds the share once a platform is picked; every branch links to HTTP2 plus ARTICLE_SHARE
	 * plus the article id and a slash, so id 42 ends in 42/.
	 */
	private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
		@Override
		public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
			if (articleDetail == null) {
				Utils.showToast(mContext, "分享失败");
			} else {
				UMImage image = new UMImage(ArticleDetailActivity.this,
						articleDetail.getPoster());
				// For SINA the link is appended to the name as plain text; other platforms get the
				// summary as text, the name as title and the link as the target URL.
				if (share_media == SHARE_MEDIA.SINA) {
					new ShareAction(ArticleDetailActivity.this)
							.setPlatform(SHARE_MEDIA.SINA)
							.setCallback(umShareListener)
							.withText(
									articleDetail.getName()
											+ Constants.HTTP2
											+ Constants.ARTICLE_SHARE
											+ articleDetail.getId() + "/")
							.withMedia(image).share();
				} else {
					new ShareAction(ArticleDetailActivity.this)
							.setPlatform(share_media)
							.setCallback(umShareListener)
							.withText(articleDetail.getSummary())
							.withTitle(articleDetail.getName())
							.withTargetUrl(
									Constants.HTTP2
											+ Constants.ARTICLE_SHARE
											+ articleDetail.getId() + "/")
							.withMedia(image).share();
				}
			}
		}
	};

	/**
	 * Share results, errors and cancellations are all ignored.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
		}
	};
}

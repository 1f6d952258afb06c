/*
 * Runs the app's home screen: a banner pager of ads with indicator dots, a recommended-activities
 * section, a latest-activities section, a hot-articles section, shortcut tiles and a province/city
 * picker. On creation the views are bound and cached lists are requested through DataCache with
 * reply codes 999, 1000, 1001 and 1003. In handler, each cached reply draws its list and then asks
 * HomePageThread for fresh data with codes 3, 0, 1 and 4. Each fresh reply redraws its section and
 * writes the list back to the homeData preferences. Pull-to-refresh sends the same four network
 * requests directly, and the city code held in addrcode feeds the latest-activities request.
 */
package io.esse.yiweilai.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.esse.yiweilai.R;
import io.esse.yiweilai.adapter.CityAdapter;
import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.entity.ActivityInfo;
import io.esse.yiweilai.entity.AddressData;
import io.esse.yiweilai.entity.Advertising;
import io.esse.yiweilai.entity.Article;
import io.esse.yiweilai.entity.Family;
import io.esse.yiweilai.entity.Type;
import io.esse.yiweilai.myApplication.ImageLoaderOptions;
import io.esse.yiweilai.thread.HomePageThread;
import io.esse.yiweilai.thread.ImageLoder;
import io.esse.yiweilai.utils.BitmapUtils;
import io.esse.yiweilai.utils.DataCache;
import io.esse.yiweilai.utils.Utils;
import io.esse.yiweilai.view.AutoSlideViewPager;
import io.esse.yiweilai.view.RefreshableView;
import io.esse.yiweilai.view.RefreshableView.RefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 *
 */
public class HomePageActivity extends BaseActivity implements OnClickListener, OnItemClickListener, RefreshListener {
    // 顶部布局操作
    private LinearLayout address;
    /**
     * Shows the city name, which comes from Constants.MYADDRESS at start, from a picker selection
     * in onItemClick, or from LocationReceiver.
     */
    private TextView address_tv;
    /**
     * Opens the scanner when the family is logged in, otherwise the login screen.
     */
    private ImageView index_scan;
    /**
     * Title bar that opens search on click and also anchors the city picker popup.
     */
    private LinearLayout home_title_layout;

    // viewpager操作
    private AutoSlideViewPager home_adv;
    /**
     * Banner container, sized in initView to the full display width and two-thirds of that as
     * height.
     */
    private RelativeLayout home_adv_layout;
    /**
     * Holds the indicator dots, which getYuanDian clears and rebuilds for each new ad list.
     */
    private LinearLayout dian;
    private TextView adv_name;
    /**
     * One dot per ad, in the same order as advNames; setViewPagerAds replaces both arrays before
     * it attaches the page listener that indexes them.
     */
    private ImageView[] imgViews;
    private String[] advNames;
    /**
     * Banner pages handed to home_adv.init; a new list is built for each ad list.
     */
    private List<View> views;

    //店家推荐
    private LinearLayout activity_layout;

    //最新活动
    private LinearLayout activityn_layout;

    //热门文章
    private LinearLayout article_layout;

    //查看更多
    private LinearLayout more_live, more_live2, more_article;

    //快捷入口
    private LinearLayout yundong_layout;  //运动
    private LinearLayout jieqi_layout;    //节气
    private LinearLayout tuina_layout;    //推拿
    private LinearLayout huiben_layout;   //绘本

    //热门标签
    private LinearLayout answer_layout, youxi_layout, chengzhang_layout, chuantong_layout;

    //数据
    private HomePageThread homePageThread;
    //城市选择相关
    private ListView city_lv, province_lv;
    /**
     * Province/city picker built in initView from the citylist layout.
     */
    private PopupWindow cityPop;
    /**
     * provinceAdapter lists Constants.addressDatas; a new cityAdapter is created on every province
     * tap.
     */
    private CityAdapter cityAdapter, provinceAdapter;
    /**
     * Province last tapped in the picker; the non-municipality city branch of onItemClick looks up
     * the chosen city under it.
     */
    private AddressData pro;

    /**
     * Pull-to-refresh container; every handler message, cached or fresh, ends its refresh state.
     */
    private RefreshableView mRefreshableView;

    private ImageLoder imageLoder;

    /**
     * Registered in initView and unregistered in onDestroy.
     */
    private LocationReceiver locationReceiver;
    /**
     * True until the first window focus or the first handler message, whichever comes first; it
     * gates the one-time loading popup.
     */
    private boolean isShow = true;
    //缓存数据
    private SharedPreferences homePreferences;

    /**
     * Loading drawable, sampled to 300x200, passed as the second argument of
     * BitmapUtils.compressBit in every list image callback.
     */
    private Bitmap bit;

    /**
     * All four flags are cleared together at the start of onRefresh.
     */
    private boolean haveHotCache = false;
    private boolean haveNewActCache = false;
    private boolean haveAnnouncementsCache = false;
    private boolean haveArticlesCache = false;

    //当前城市编号
    private String addrcode = Constants.MYADDRESS.getCity_code();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homepage);
        initView();
        // Decoded after initView. The list image callbacks pass it to compressBit once an image
        // has finished loading.
        bit = BitmapUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.loading_300x200, 300, 200);
    }

    private void initView() {
        // Must exist before getCache runs, because the cache branches of handler call it to fetch
        // fresh data.
        homePageThread = new HomePageThread();
        mRefreshableView = (RefreshableView) findViewById(R.id.refresh_root);
        address = (LinearLayout) findViewById(R.id.address);
        address_tv = (TextView) findViewById(R.id.address_tv);
        // Until a city name is known, the title reads 正在定位. A location broadcast replaces it
        // later.
        if (Utils.isNotBlank(Constants.MYADDRESS.getCity_name())) {
            address_tv.setText(Constants.MYADDRESS.getCity_name());
        } else {
            address_tv.setText("正在定位");
        }
        index_scan = (ImageView) findViewById(R.id.index_scan);
        home_title_layout = (LinearLayout) findViewById(R.id.home_title_layout);
        home_adv = (AutoSlideViewPager) findViewById(R.id.home_adv);
        home_adv_layout = (RelativeLayout) findViewById(R.id.home_adv_layout);
        // Banner height is two-thirds of the display width. For example, a 1080-pixel-wide display
        // gives a 1080x720 banner.
        LayoutParams params = new LayoutParams(Constants.displayWidth, Constants.displayWidth * 2 / 3);
        home_adv_layout.setLayoutParams(params);
        dian = (LinearLayout) findViewById(R.id.dian);
        adv_name = (TextView) findViewById(R.id.adv_name);
        activity_layout = (LinearLayout) findViewById(R.id.activity_layout);
        activityn_layout = (LinearLayout) findViewById(R.id.activityn_layout);
        article_layout = (LinearLayout) findViewById(R.id.article_layout);
        more_live = (LinearLayout) findViewById(R.id.more_live);
        more_live2 = (LinearLayout) findViewById(R.id.more_live2);
        more_article = (LinearLayout) findViewById(R.id.more_article);
        yundong_layout = (LinearLayout) findViewById(R.id.yundong_layout);
        jieqi_layout = (LinearLayout) findViewById(R.id.jieqi_layout);
        tuina_layout = (LinearLayout) findViewById(R.id.tuina_layout);
        huiben_layout = (LinearLayout) findViewById(R.id.huiben_layout);
        answer_layout = (LinearLayout) findViewById(R.id.answer_layout);
        youxi_layout = (LinearLayout) findViewById(R.id.youxi_layout);
        chengzhang_layout = (LinearLayout) findViewById(R.id.chengzhang_layout);
        chuantong_layout = (LinearLayout) findViewById(R.id.chuantong_layout);
        imageLoder = new ImageLoder();
        // The picker layout is inflated detached and handed to Utils.getPopupWindow2. city_lv gets
        // no adapter until a province is tapped.
        View views = getLayoutInflater().inflate(R.layout.citylist, null);
        city_lv = (ListView) views.findViewById(R.id.city_lv);
        province_lv = (ListView) views.findViewById(R.id.province_lv);
        provinceAdapter = new CityAdapter(this, Constants.addressDatas);
        province_lv.setAdapter(provinceAdapter);
        cityPop = Utils.getPopupWindow2(views, this);
        // Private preferences file. getCache reads the cached lists from it, and the fresh-data
        // branches of handler write them back.
        homePreferences = this.getSharedPreferences("homeData", Context.MODE_PRIVATE);
        // No separate first network fetch is made here: each cached reply in handler triggers its
        // section's request, even when the cache is empty.
        getCache();
        click();
        locationReceiver = new LocationReceiver();
        // Only Constants.LOCATION broadcasts reach LocationReceiver; the matching unregister is in
        // onDestroy.
        IntentFilter intentFilter = new IntentFilter(Constants.LOCATION);
        this.registerReceiver(locationReceiver, intentFilter);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The loading popup is shown only on the first focus gain, and only if no handler message
        // has cleared isShow yet. Flipping isShow first keeps later focus changes from showing it
        // again.
        if (hasFocus && isShow) {
            isShow = false;
            // A fresh, unattached inflation of the home layout serves as the parent view for
            // centering the popup.
            View view = getLayoutInflater().inflate(R.layout.homepage, null);
            loadPop.showAtLocation(view, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * 获取缓存数据
     */
    private void getCache() {
        // Each section gets its own reply code. Those codes select the matching cache branch in
        // handler, which draws the section and then starts that section's network request.
        DataCache.getHomeAdv(homePreferences, handler, 999);
        DataCache.getHomeHotAct(homePreferences, handler, 1000);
        DataCache.getHomeNewAct(homePreferences, handler, 1001);
        DataCache.getHomeArticles(homePreferences, handler, 1003);
    }

    private void click() {
        // Every click and item click routes to this activity's onClick and onItemClick, which tell
        // the sources apart by reference.
        mRefreshableView.setRefreshListener(this);
        index_scan.setOnClickListener(this);
        address.setOnClickListener(this);
        province_lv.setOnItemClickListener(this);
        city_lv.setOnItemClickListener(this);
        more_live.setOnClickListener(this);
        more_live2.setOnClickListener(this);
        more_article.setOnClickListener(this);
        home_title_layout.setOnClickListener(this);
        answer_layout.setOnClickListener(this);
        youxi_layout.setOnClickListener(this);
        chengzhang_layout.setOnClickListener(this);
        chuantong_layout.setOnClickListener(this);
        yundong_layout.setOnClickListener(this);
        jieqi_layout.setOnClickListener(this);
        tuina_layout.setOnClickListener(this);
        huiben_layout.setOnClickListener(this);
    }

    @Override
    public void onRefresh(RefreshableView view) {
        // Clears the cache flags, then issues the same four requests that the cache branches of
        // handler issue, each with the reply code its fresh-data branch expects.
        haveHotCache = false;
        haveNewActCache = false;
        haveAnnouncementsCache = false;
        haveArticlesCache = false;
        homePageThread.getAdvHttp(handler, 3);
        homePageThread.getRecommendActivity(handler, 0);
        // Uses addrcode as it stands now, so a city picked or located since the last fetch takes
        // effect here.
        homePageThread.getActivityHttp(handler, 1, addrcode);
        homePageThread.getArticleHttp(handler, 4, null);
    }

    Handler handler = new BaseHandler() {
        @SuppressWarnings("unchecked")
        @Override
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            // Each reply, from any section, first clears isShow, dismisses loadPop and ends the
            // refresh. So the first section to answer hides the loading UI for all of them.
            super.handleMessage(msg);
            isShow = false;
            Utils.disPop(loadPop);
            mRefreshableView.finishRefresh();
            // Fresh replies (codes 0, 1, 3 and 4) redraw their section and then overwrite its
            // cache entry, so the next launch starts from this data.
            if (msg.what == 0) {//热门活动
                if (((List<ActivityInfo>) msg.obj).size() >= 0) {
                    addActivity((List<ActivityInfo>) msg.obj);
                    DataCache.homeHotActivityCache((List<ActivityInfo>) msg.obj, homePreferences);
                }
            } else if (msg.what == 1) {//最新活动
                if (((List<ActivityInfo>) msg.obj).size() >= 0) {
                    addActivityN((List<ActivityInfo>) msg.obj);
                    DataCache.homeNewActivityCache((List<ActivityInfo>) msg.obj, homePreferences);
                }
            } else if (msg.what == 3) {//广告
                if (((List<Advertising>) msg.obj).size() >= 0) {
                    setViewPagerAds((List<Advertising>) msg.obj);
                    DataCache.homeAdvCache((List<Advertising>) msg.obj, homePreferences);
                }
            } else if (msg.what == 4) {//热门文章
                if (((List<Article>) msg.obj).size() >= 0) {
                    addArticle((List<Article>) msg.obj);
                    DataCache.homeArticlesCache((List<Article>) msg.obj, homePreferences);
                }
            }
            //缓存数据显示
            else if (msg.what == 999) {//广告
                // Only a null check here, since setViewPagerAds itself ignores an empty list. The
                // ad request follows whether or not a cache existed.
                if (msg.obj != null)
                    setViewPagerAds((List<Advertising>) msg.obj);
                homePageThread.getAdvHttp(handler, 3);
            } else if (msg.what == 1000) {//热门活动
                // A cached list is drawn only when it is non-empty. An empty cache leaves the
                // section as laid out until the fresh reply with code 0 arrives.
                if (((List<ActivityInfo>) msg.obj).size() > 0) {
                    addActivity((List<ActivityInfo>) msg.obj);
                }
                homePageThread.getRecommendActivity(handler, 0);
            } else if (msg.what == 1001) {//最新活动
                if (((List<ActivityInfo>) msg.obj).size() > 0) {
                    addActivityN((List<ActivityInfo>) msg.obj);
                }
                // Sends addrcode as it is when the cache reply arrives, before any location
                // broadcast may have changed it.
                homePageThread.getActivityHttp(handler, 1, addrcode);
            } else if (msg.what == 1003) {//热门文章
                if (((List<Article>) msg.obj).size() > 0) {
                    addArticle((List<Article>) msg.obj);
                }
                homePageThread.getArticleHttp(handler, 4, null);
            }
        }
    };

    private OnPageChangeListener pageChangeListener = new OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        // 当新的页面被选中
        int currentPos;

        // Pager positions are reduced modulo the dot count, so with 3 ads page 7 selects dot 1 and
        // shows advNames[1]. The selected dot gets aimi_detail_dp and every other dot gets
        // aimi_detail_df, the same drawables getYuanDian starts with.
        @Override
        public void onPageSelected(int arg0) {
            // 设置底部小点选中状态
            currentPos = arg0 % imgViews.length;
            for (int i = 0; i < imgViews.length; i++) {
                if (currentPos != i) {
                    imgViews[i].setBackgroundResource(R.drawable.aimi_detail_df);
                } else {
                    adv_name.setText(advNames[i]);
                    imgViews[i].setBackgroundResource(R.drawable.aimi_detail_dp);
                }
            }
        }
    };

    /**
     * 热门文章相关
     */
    private void addArticle(List<Article> articles) {
        // Child 0 is the section header and is kept across rebuilds. Everything after it is
        // removed so that a cached reply followed by a fresh one does not stack rows. The layout
        // must already hold that header.
        View vi = article_layout.getChildAt(0);
        article_layout.removeAllViews();
        article_layout.addView(vi);
        // Caps the section at four rows: 6 articles give 4 rows, 3 give 3, and an empty list gives
        // only the header.
        int size = 4;
        if (articles.size() < 4) {
            size = articles.size();
        }
        for (int i = 0; i < size; i++) {
            View v = getLayoutInflater().inflate(R.layout.homenews_item_new, null);
            final ImageView news_img = (ImageView) v.findViewById(R.id.news_img);
            // An article with a blank poster ends the loop without adding its row. Rows already
            // added stay, but it and all later articles are dropped.
            if (Utils.isBlank(articles.get(i).getPoster())) {
                break;
            }
            ImageLoader.getInstance().displayImage(articles.get(i).getPoster(),
                    news_img, ImageLoaderOptions.list_options_3x2, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            // The loaded bitmap is passed with bit to compressBit, given corners
                            // of radius 10, and set on the captured news_img in place of what the
                            // loader displayed.
                            Bitmap bitmap_yuan = BitmapUtils.toRoundCorner(BitmapUtils.compressBit(bitmap, bit), 10);
                            news_img.setImageBitmap(bitmap_yuan);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
            TextView news_title = (TextView) v.findViewById(R.id.news_title);
            TextView news_syn = (TextView) v.findViewById(R.id.news_syn);
            TextView news_author = (TextView) v.findViewById(R.id.news_author);
            // Captured as final so each row's click listener opens its own article.
            final Article article = articles.get(i);
            news_title.setText(article.getName());
            news_syn.setText(article.getSummary());
            // The author field shows the creation time, not an author.
            news_author.setText(article.getCreated_at());
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(HomePageActivity.this, ArticleDetailActivity.class);
                    intent.putExtra("new", article);
                    // The detail screen receives the article plus a Type that holds only its
                    // category name, with no id.
                    Type type = new Type();
                    type.setName(article.getCategory());
                    intent.putExtra("type", type);
                    startActivity(intent);
                }
            });
            article_layout.addView(v);
        }
    }

    /**
     * 商家推荐相关
     */

    private void addActivity(List<ActivityInfo> activities) {
        // Same header-keeping rebuild as addArticle, applied to the recommended-activities
        // section.
        View vi = activity_layout.getChildAt(0);
        activity_layout.removeAllViews();
        activity_layout.addView(vi);
        // Lays items out two per row, capped at two rows: size is ceil(n / 2) when n < 4, else 2.
        // For n = 3, 3/2 = 1 plus 1 for the odd item gives 2 rows. n = 1 gives one row, n = 5
        // gives two rows and drops the fifth item, and n = 0 gives none.
        int size = 2;
        if (activities.size() / 2 < 2) {
            size = activities.size() / 2;
            if (activities.size() % 2 != 0) {
                size += 1;
            }
        }
        for (int i = 0; i < size; i++) {
            View view = getLayoutInflater().inflate(R.layout.activity_item_new, null);
            // Row i shows item 2i in the left cell and item 2i+1 in the right cell.
            int index = i * 2;
            LinearLayout layout1 = (LinearLayout) view.findViewById(R.id.layout_1);
            final ImageView act_img = (ImageView) view.findViewById(R.id.act_img1);

            // A blank left poster ends the loop before this row is added, so this row and all rows
            // after it are dropped.
            if (Utils.isBlank(activities.get(index).getPoster())) {
                break;
            }
            ImageLoader.getInstance().displayImage(activities.get(index).getPoster(), act_img,
                    ImageLoaderOptions.list_options_3x2, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            // Same rounding of the loaded image as in addArticle, applied to the
                            // left cell's image.
                            Bitmap bitmap_yuan = BitmapUtils.toRoundCorner(BitmapUtils.compressBit(bitmap, bit), 10);
                            act_img.setImageBitmap(bitmap_yuan);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
            TextView act_title = (TextView) view.findViewById(R.id.act_title1);
            TextView act_look = (TextView) view.findViewById(R.id.act_look1);
            TextView act_comm = (TextView) view.findViewById(R.id.act_comm1);
            TextView act_charge = (TextView) view.findViewById(R.id.act_charge1);
            final ActivityInfo activityInfo1 = activities.get(index);

            act_title.setText(activityInfo1.getName());
            act_look.setText("时间：" + activityInfo1.getBegin_datetime());
            act_comm.setText("地点：" + activityInfo1.getAddress());

            // A charge of 0 shows 免费. Any other value shows the ￥ sign followed by the number's
            // default string form.
            if (activityInfo1.getCharge() == 0) {
                act_charge.setText("免费");
            } else {
                act_charge.setText("￥" + activityInfo1.getCharge());
            }

            // Clicking the left cell opens ActivityDetailActivity with the full ActivityInfo of
            // that item.
            layout1.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(HomePageActivity.this, ActivityDetailActivity.class);
                    intent.putExtra("activity", activityInfo1);
                    startActivity(intent);
                }
            });

            int index2 = i * 2 + 1;
            LinearLayout layout2 = (LinearLayout) view.findViewById(R.id.layout_2);
            // The right cell is filled only when index2 falls inside the list. For n = 3, the
            // second row has index2 = 3, so its right cell is hidden.
            if (index2 < activities.size()) {
                final ImageView act_img2 = (ImageView) view.findViewById(R.id.act_img2);
                if (Utils.isBlank(activities.get(index2).getPoster())) {
                    // A right-cell activity without a poster leaves its cell empty; the row and
                    // the later rows stay.
                    layout2.setVisibility(View.INVISIBLE);
                    activity_layout.addView(view);
                    continue;
                }
                ImageLoader.getInstance().displayImage(activities.get(index2).getPoster(),
                        act_img2, ImageLoaderOptions.list_options_3x2, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                Bitmap bitmap_yuan = BitmapUtils.toRoundCorner(BitmapUtils.compressBit(bitmap, bit), 10);
                                act_img2.setImageBitmap(bitmap_yuan);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }
                        });
                TextView act_title2 = (TextView) view.findViewById(R.id.act_title2);
                TextView act_look2 = (TextView) view.findViewById(R.id.act_look2);
                TextView act_comm2 = (TextView) view.findViewById(R.id.act_comm2);
                TextView act_charge2 = (TextView) view.findViewById(R.id.act_charge2);
                final ActivityInfo activityInfo2 = activities.get(index2);

                act_title2.setText(activityInfo2.getName());
                act_look2.setText("时间：" + activityInfo2.getBegin_datetime());
                act_comm2.setText("地点：" + activityInfo2.getAddress());
                if (activityInfo2.getCharge() == 0) {
                    act_charge2.setText("免费");
                } else {
                    act_charge2.setText("￥" + activityInfo2.getCharge());
                }

                // Clicking the right cell opens the detail screen for the second item of the row.
                layout2.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(HomePageActivity.this, ActivityDetailActivity.class);
                        intent.putExtra("activity", activityInfo2);
                        startActivity(intent);
                    }
                });
            } else {
                // INVISIBLE rather than GONE, so the empty right cell keeps its space in the row.
                layout2.setVisibility(View.INVISIBLE);
            }
            // Rows reach the layout here or in the blank-right-poster branch. The break on a blank
            // left poster skips both.
            activity_layout.addView(view);
        }
    }

    /**
     * 最新活动
     */
    private void addActivityN(List<ActivityInfo> activities) {
        // Builds the latest-activities section into activityn_layout with the same header-keeping
        // rebuild and the same two-per-row, two-row layout as addActivity.
        View vi = activityn_layout.getChildAt(0);
        activityn_layout.removeAllViews();
        activityn_layout.addView(vi);
        // For example, n = 2 gives one full row, n = 1 gives one row with a hidden right cell, and
        // n = 4 or more gives two rows.
        int size = 2;
        if (activities.size() / 2 < 2) {
            size = activities.size() / 2;
            if (activities.size() % 2 != 0) {
                size += 1;
            }
        }
        for (int i = 0; i < size; i++) {
            View view = getLayoutInflater().inflate(R.layout.activity_item_new, null);
            int index = i * 2;
            LinearLayout layout1 = (LinearLayout) view.findViewById(R.id.layout_1);
            final ImageView act_img = (ImageView) view.findViewById(R.id.act_img1);
            // A blank left poster stops the loop here too, dropping this row and all later rows of
            // the section.
            if (Utils.isBlank(activities.get(index).getPoster())) {
                break;
            }
            ImageLoader.getInstance().displayImage(activities.get(index).getPoster(), act_img,
                    ImageLoaderOptions.list_options_3x2, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            Bitmap bitmap_yuan = BitmapUtils.toRoundCorner(BitmapUtils.compressBit(bitmap, bit), 10);
                            act_img.setImageBitmap(bitmap_yuan);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {
                        }
                    });
            TextView act_title = (TextView) view.findViewById(R.id.act_title1);
            TextView act_look = (TextView) view.findViewById(R.id.act_look1);
            TextView act_comm = (TextView) view.findViewById(R.id.act_comm1);
            TextView act_charge = (TextView) view.findViewById(R.id.act_charge1);
            final ActivityInfo activityInfo1 = activities.get(index);

            act_title.setText(activityInfo1.getName());
            act_look.setText("时间：" + activityInfo1.getBegin_datetime());
            act_comm.setText("地点：" + activityInfo1.getAddress());

            // Same free-or-priced label as in addActivity.
            if (activityInfo1.getCharge() == 0) {
                act_charge.setText("免费");
            } else {
                act_charge.setText("￥" + activityInfo1.getCharge());
            }

            layout1.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(HomePageActivity.this, ActivityDetailActivity.class);
                    intent.putExtra("activity", activityInfo1);
                    startActivity(intent);
                }
            });

            int index2 = i * 2 + 1;
            LinearLayout layout2 = (LinearLayout) view.findViewById(R.id.layout_2);
            if (index2 < activities.size()) {
                final ImageView act_img2 = (ImageView) view.findViewById(R.id.act_img2);
                // A blank right poster hides only the right cell, adds the row with its left item,
                // and moves on to the next row.
                if (Utils.isBlank(activities.get(index2).getPoster())) {
                    layout2.setVisibility(View.INVISIBLE);
                    activityn_layout.addView(view);
                    continue;
                }
                ImageLoader.getInstance().displayImage(activities.get(index2).getPoster(), act_img2,
                        ImageLoaderOptions.list_options_3x2, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                Bitmap bitmap_yuan = BitmapUtils.toRoundCorner(BitmapUtils.compressBit(bitmap, bit), 10);
                                act_img2.setImageBitmap(bitmap_yuan);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }
                        });
                TextView act_title2 = (TextView) view.findViewById(R.id.act_title2);
                TextView act_look2 = (TextView) view.findViewById(R.id.act_look2);
                TextView act_comm2 = (TextView) view.findViewById(R.id.act_comm2);
                TextView act_charge2 = (TextView) view.findViewById(R.id.act_charge2);
                final ActivityInfo activityInfo2 = activities.get(index2);

                act_title2.setText(activityInfo2.getName());
                act_look2.setText("时间：" + activityInfo2.getBegin_datetime());
                act_comm2.setText("地点：" + activityInfo2.getAddress());
                if (activityInfo2.getCharge() == 0) {
                    act_charge2.setText("免费");
                } else {
                    act_charge2.setText("￥" + activityInfo2.getCharge());
                }

                layout2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(HomePageActivity.this, ActivityDetailActivity.class);
                        intent.putExtra("activity", activityInfo2);
                        startActivity(intent);
                    }
                });
            } else {
                // On an odd count, the last row's right cell is hidden but keeps its space.
                layout2.setVisibility(View.INVISIBLE);
            }
            activityn_layout.addView(view);
        }
    }

    /**
     * 设置viewpager的数据
     */
    public void setViewPagerAds(List<Advertising> advertisings) {
        // A null or empty list returns without touching the pager, so the previous ads and dots
        // stay on screen.
        if (advertisings != null && advertisings.size() > 0) {
            // Both arrays are sized to the ad count. getYuanDian then fills imgViews in place with
            // new dot views.
            imgViews = new ImageView[advertisings.size()];
            advNames = new String[advertisings.size()];
            this.getYuanDian(imgViews);
            views = new ArrayList<View>();
            // The first ad's name is set up front, because the page listener only sets a name when
            // the page changes.
            adv_name.setText(advertisings.get(0).getName());
            for (int i = 0; i < advertisings.size(); i++) {
                advNames[i] = advertisings.get(i).getName();
                final Advertising advertisingf = advertisings.get(i);
                final ImageView imageViewf = new ImageView(this);
                // Each page is sized to the banner container: the display width, and two-thirds of
                // it as height.
                imageViewf.setLayoutParams(new LayoutParams(Constants.displayWidth, Constants.displayWidth * 2 / 3));
                ImageLoader.getInstance().displayImage(advertisings.get(i).getPoster(),
                        imageViewf, ImageLoaderOptions.pager_options_home, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                if (bitmap != null) {
                                    // A loaded bitmap is scaled by BitmapUtils.bitmapCompress to
                                    // the banner size before display. When the bitmap is null, the
                                    // loader's own result stays.
                                    Bitmap afterCompression = BitmapUtils.bitmapCompress(bitmap, Constants.displayWidth, Constants.displayWidth * 2 / 3);
                                    imageViewf.setImageBitmap(afterCompression);
                                }

                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }
                        });
                imageViewf.setScaleType(ScaleType.CENTER_CROP);
                imageViewf.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Only the object types activity and article navigate; any other type does
                        // nothing on click. The detail screen receives a new object that holds
                        // just the ad's object id and name.
                        if (advertisingf.getObject_type().equals("activity")) {
                            ActivityInfo info = new ActivityInfo();
                            info.setId(advertisingf.getObject_id());
                            info.setName(advertisingf.getName());
                            Intent intent = new Intent(HomePageActivity.this, ActivityDetailActivity.class);
                            intent.putExtra("activity", info);
                            startActivity(intent);
                        } else if (advertisingf.getObject_type().equals("article")) {
                            Article article = new Article();
                            article.setId(advertisingf.getObject_id());
                            article.setName(advertisingf.getName());
                            Intent intent = new Intent(HomePageActivity.this, ArticleDetailActivity.class);
                            intent.putExtra("new", article);
                            startActivity(intent);
                        }
                    }
                });
                views.add(imageViewf);
            }
            // The page listener is attached only after imgViews and advNames hold the new ads,
            // because onPageSelected indexes both.
            home_adv.init(views, null);
            home_adv.setOnPageChangeListener(pageChangeListener);
        }

    }

    /**
     * Removes every dot from dian and creates one new dot per slot of the given array, storing
     * each in that slot. Dot 0 starts selected. Each dot is added with wrap-content params and a
     * 10-pixel right margin.
     */
    public void getYuanDian(ImageView[] imgViews) {
        dian.removeAllViews();
        for (int i = 0; i < imgViews.length; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 10, 0);
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(15, 15));
            imgViews[i] = imageView;
            if (i == 0) {
                imgViews[i].setBackgroundResource(R.drawable.aimi_detail_dp);
            } else {
                imgViews[i].setBackgroundResource(R.drawable.aimi_detail_df);
            }
            dian.addView(imgViews[i], params);
        }
    }

    @Override
    public void onClick(View v) {
        // Sources are matched by reference against the bound views. A view that is not listed does
        // nothing.
        if (v == index_scan) {
            if (Family.getInstance().isLogin()) {
                Intent intent = new Intent(HomePageActivity.this, CaptureActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(HomePageActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        } else if (v == address) {
            // Refreshes the province list, then drops the picker below the title bar, offset 10 dp
            // down.
            provinceAdapter.notifyDataSetChanged();
            cityPop.showAsDropDown(home_title_layout, 0, Utils.Dp2Px(this, 10));
        } else if (v == more_live) {
            Intent intent = new Intent(this, RecommendActivity.class);
            startActivity(intent);
        } else if (v == more_live2) {
            // more_live2 and more_article switch tabs by broadcast. The static page index is
            // written before sendBroadcast, so it is already set when the broadcast goes out.
            Intent intent = new Intent();
            intent.setAction(Constants.HOMEACTTAB);
            Constants.activityPage = 1;
            sendBroadcast(intent);
        } else if (v == more_article) {
            Intent intent = new Intent();
            intent.setAction(Constants.HOMENEWTAB);
            Constants.newsPage = 1;
            sendBroadcast(intent);
        } else if (v == home_title_layout) {
            Intent intent = new Intent(this, SearchActivity.class);
            startActivity(intent);
        } else if (v == answer_layout) {
            if (Family.getInstance().isLogin()) {
                Intent intent = new Intent(this, AnswerStoreActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            }
        } else if (v == youxi_layout) {
            // Each of the three tag tiles opens HomeArticleListActivity with its own fixed
            // category id and name.
            Type type = new Type();
            type.setId(23);
            type.setName("家庭游戏");
            Intent intent = new Intent(HomePageActivity.this, HomeArticleListActivity.class);
            intent.putExtra("type", type);
            startActivity(intent);
        } else if (v == chengzhang_layout) {
            Type type = new Type();
            type.setId(22);
            type.setName("成长故事");
            Intent intent = new Intent(HomePageActivity.this, HomeArticleListActivity.class);
            intent.putExtra("type", type);
            startActivity(intent);
        } else if (v == chuantong_layout) {
            Type type = new Type();
            type.setId(21);
            type.setName("传统文化");
            Intent intent = new Intent(HomePageActivity.this, HomeArticleListActivity.class);
            intent.putExtra("type", type);
            startActivity(intent);
        } else if (v == yundong_layout) {
            // Each of the four shortcut tiles sets activityPage to 2 and a category in
            // Constants.actType, then sends the same HOMEACTTAB action that more_live2 sends with
            // page 1.
            Constants.activityPage = 2;
            Constants.actType.setId(3);
            Constants.actType.setName("运动");
            Intent intent = new Intent();
            intent.setAction(Constants.HOMEACTTAB);
            sendBroadcast(intent);
        } else if (v == jieqi_layout) {
            Constants.activityPage = 2;
            Constants.actType.setId(4);
            Constants.actType.setName("节气");
            Intent intent = new Intent();
            intent.setAction(Constants.HOMEACTTAB);
            sendBroadcast(intent);
        } else if (v == tuina_layout) {
            Constants.activityPage = 2;
            Constants.actType.setId(5);
            Constants.actType.setName("推拿");
            Intent intent = new Intent();
            intent.setAction(Constants.HOMEACTTAB);
            sendBroadcast(intent);
        } else if (v == huiben_layout) {
            Constants.activityPage = 2;
            Constants.actType.setId(6);
            Constants.actType.setName("绘本");
            Intent intent = new Intent();
            intent.setAction(Constants.HOMEACTTAB);
            sendBroadcast(intent);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both lists hold AddressData, so one cast serves either. The parent tells which list was
        // tapped.
        AddressData city = (AddressData) parent.getAdapter().getItem(position);
        if (parent == province_lv) {
            // Stores the province so that the city branch can find the chosen city's children
            // under it.
            pro = city;
            provinceAdapter.setSelectedPosition(position);
            // Redraws the province list with the tapped row marked as selected.
            provinceAdapter.notifyDataSetInvalidated();
            List<AddressData> list = new ArrayList<AddressData>();
            // For these names, and for Hong Kong and Macau in the next branch, the city list
            // offers the province entry itself as the only choice. Other provinces list their
            // child cities. The entry is found with indexOf, which matches by equals.
            if (city.getName().equals("北京市") || city.getName().equals("天津市") || city.getName().equals("重庆市") || city.getName().equals("上海市") || city.getName().equals("台湾省")) {
                list.clear();
                list.add(Constants.addressDatas.get(Constants.addressDatas.indexOf(city)));
                cityAdapter = new CityAdapter(this, list);
                city_lv.setAdapter(cityAdapter);
            } else if (city.getName().equals("香港特别行政区") || city.getName().equals("澳门特别行政区")) {
                list.clear();
                list.add(Constants.addressDatas.get(Constants.addressDatas.indexOf(city)));
                cityAdapter = new CityAdapter(this, list);
                city_lv.setAdapter(cityAdapter);
            } else {
                list.clear();
                list.addAll(Constants.addressDatas.get(Constants.addressDatas.indexOf(city)).getList());
                cityAdapter = new CityAdapter(this, list);
                city_lv.setAdapter(cityAdapter);
            }
        } else if (parent == city_lv) {
            // Closes the picker if it is open, then shows the chosen name in the title.
            if (cityPop.isShowing()) {
                cityPop.dismiss();
            }
            if (city != null) {
                address_tv.setText(city.getName());
            }
            // Rebuilds Constants.cityList for the choice. For municipality-style entries, it
            // flattens the children of each of the entry's children. For Hong Kong and Macau it
            // holds the entry itself. Otherwise it holds the children of the chosen city, found
            // under pro.
            Constants.cityList.clear();
            if (city.getName().equals("北京市") || city.getName().equals("天津市") || city.getName().equals("重庆市") || city.getName().equals("上海市") || city.getName().equals("台湾省")) {
                int index = Constants.addressDatas.indexOf(city);
                List<AddressData> cities = Constants.addressDatas.get(index).getList();
                for (int i = 0; i < cities.size(); i++) {
                    Constants.cityList.addAll(cities.get(i).getList());
                }
            } else if (city.getName().equals("香港特别行政区") || city.getName().equals("澳门特别行政区")) {
                Constants.cityList.add(city);
            } else {
                // city_lv gets an adapter only in the province branch, so pro is set by the time a
                // city here can be tapped.
                int index = Constants.addressDatas.indexOf(pro);
                List<AddressData> cities = Constants.addressDatas.get(index).getList();
                List<AddressData> counties = cities.get(cities.indexOf(city)).getList();
                Constants.cityList.addAll(counties);
            }
            //重置活动页并记录所选城市编号
            Constants.activityPage = 0;
            // Resets the activity page and records the chosen code both in Constants and in
            // addrcode. Nothing in this method refetches; the next latest-activities request sends
            // the new code.
            Constants.activityCityCode = city.getCode();
            addrcode = city.getCode();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismisses the loading popup once the screen is no longer visible.
        Utils.disPop(loadPop);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initView.
        unregisterReceiver(locationReceiver);
        // Stops HomePageThread, the source of the fresh-data replies that handler redraws.
        homePageThread.stopRunnable();
    }

    /**
     * Updates the title with the located city name, and the city code that the latest activities
     * are asked for, when a location broadcast arrives. The null check covers broadcasts that come
     * before the view is bound.
     */
    class LocationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the action, then reads both the city name and the code from
            // Constants.MYADDRESS as they are when the broadcast is received.
            if (intent != null && intent.getAction().equals(Constants.LOCATION)) {
                if (address_tv != null) {
                    address_tv.setText(Constants.MYADDRESS.getCity_name());
                }
                // The code is stored but nothing is fetched; it takes effect with the next
                // latest-activities request from onRefresh or a cache reply.
                addrcode = Constants.MYADDRESS.getCity_code();
            }
        }
    }
}

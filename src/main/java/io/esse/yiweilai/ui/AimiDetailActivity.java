/*
 * Shows one product's detail page. The product from the intent's "product" extra is fetched again
 * through AimiThread.getAimiDetailHttp, and the handler's what==0 branch passes the result to
 * setData and swaps the loading layout for the content. setData starts a thread that downloads the
 * description URL and posts the HTML back as what==1 for the WebView. Adding to the cart is a
 * two-step chain: addShoppingCar requests the current cart (what==2), and the handler appends the
 * product and sends the list back (what==3). The stock, product and summary fields are set here
 * and read by the click handlers, so stock stays 0 and blocks redeeming and adding until the
 * detail arrives.
 */
package io.esse.yiweilai.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.esse.yiweilai.R;
import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.entity.Family;
import io.esse.yiweilai.entity.Product;
import io.esse.yiweilai.httpUtils.HttpUtils;
import io.esse.yiweilai.thread.AimiThread;
import io.esse.yiweilai.utils.BitmapUtils;
import io.esse.yiweilai.utils.Utils;
import io.esse.yiweilai.view.AutoSlideViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

@TargetApi(11)
public class AimiDetailActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout aimi_detail_btnlayout;
	private LinearLayout aimi_detail_layout, aimidetail_load,redeem_layout;
	private TextView title_img, aimi_detail_name, aimi_detail_mibi,
			aimi_detail_stock_num, aimi_detail_p, aimi_detail_con_btn,
			aimi_detail_specifications_btn,
			aimi_detail_brand, aimi_detail_model, aimi_detail_color,
			aimi_detail_size, aimi_detail_material, aimi_detail_rank,
			aimi_detail_package, aimi_detail_madein, aimi_detail_note,
			aimi_detail_syn;
	private WebView aimi_detail_con_tv;

	/**
	 * Dispatches on msg.what: 0 is the fetched product, 1 the description HTML, 2 the current cart
	 * list and 3 the reply to the cart update. Background work posts its results here so that
	 * views change on the handler's thread.
	 */
	Handler handler = new BaseHandler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				if (msg.obj != null) {
					// The fetched copy replaces the intent's product, so redeeming and adding to
					// the cart use the server data.
					product = (Product) msg.obj;
					setData((Product) msg.obj);
					aimidetail_load.setVisibility(View.GONE);
					aimi_detail_layout.setVisibility(View.VISIBLE);
					aimi_detail_btnlayout.setVisibility(View.VISIBLE);
				}
			} else if (msg.what == 1) {
				if (msg.obj != null) {
					String con = (String) msg.obj;
					// Sets up the WebView for a single-column, fixed-zoom page before loading the
					// HTML string; the null base URL means no base is given for relative links.
					aimi_detail_con_tv.getSettings().setDefaultTextEncodingName("UTF-8");
					aimi_detail_con_tv.clearCache(true);
					aimi_detail_con_tv.clearHistory();
					aimi_detail_con_tv.getSettings().setLayoutAlgorithm(
							WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
					aimi_detail_con_tv.getSettings().setLoadWithOverviewMode(
							true);
					aimi_detail_con_tv.getSettings()
							.setJavaScriptEnabled(true);
					aimi_detail_con_tv.getSettings().setBuiltInZoomControls(
							false);
					aimi_detail_con_tv.getSettings().setSupportZoom(false);
					aimi_detail_con_tv.getSettings().setDisplayZoomControls(
							false);
					aimi_detail_con_tv.loadDataWithBaseURL(null, con,
							"text/html", "UTF-8", null);
				}
			} else if (msg.what == 2) {
				// A duplicate is found by comparing ids: if the cart holds ids 5 and 9 and this
				// product is 9, a toast is shown and no update request is sent.
				List<Product> list = (List<Product>) msg.obj;
				for (int i = 0; i < list.size(); i++) {
					if (product.getId().equals(list.get(i).getId())) {
						Utils.showToast(AimiDetailActivity.this, "此商品已在购物车，请不要重新添加");
						return;
					}
				}
				// A new entry always has quantity 1; the whole cart list with the product appended
				// is sent, and the reply comes back as what==3.
				product.setQuantity(1);
				list.add(product);
				AimiThread.addShoppingCarHttp(handler, 3, list);
			}else if(msg.what == 3){
				if(msg.obj!=null){
					JSONArray ja = (JSONArray) msg.obj;
					// A non-empty JSONArray reply counts as success and an empty one as failure; a
					// null reply shows no toast.
					if(ja!=null&&ja.length()>0){
						Utils.showToast(AimiDetailActivity.this, "添加成功");
					}else{
						Utils.showToast(AimiDetailActivity.this, "添加失败");
					}
				}
			}
		};
	};

	private ImageView left_img, f_img, s_img, aimi_detail_con_img,
			aimi_detail_specifications_img, aimi_detail_stock_img;
	private AutoSlideViewPager aimi_detail_v;
	private LinearLayout aimi_detail_vd, aimi_detail_conlayout,
			aimi_detail_specilayout, aimi_detail_brand_layout,
			aimi_detail_model_layout, aimi_detail_category_layout,
			aimi_detail_color_layout, aimi_detail_size_layout,
			aimi_detail_material_layout, aimi_detail_rank_layout,
			aimi_detail_package_layout, aimi_detail_madein_layout,
			aimi_detail_note_layout, aimi_detail_allsyn_layout,add_shoppcar;

	/**
	 * Available units, computed in setData as units in stock minus units on order; it is 0 before
	 * the detail arrives.
	 */
	private int stock;
	private SharedPreferences preferences;
	private String phone, pass;
	private Product product;

	private TextView aimi_detail_category;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aimi_detail);
		initView();
	}

	private void initView() {
		// If the intent carries no product, no detail request is made and the loading layout stays
		// visible.
		product = (Product) getIntent().getSerializableExtra("product");
		left_img = (ImageView) findViewById(R.id.left_img);
		f_img = (ImageView) findViewById(R.id.f_img);
		f_img.setVisibility(View.GONE);
		s_img = (ImageView) findViewById(R.id.s_img);
		title_img = (TextView) findViewById(R.id.title_img);
		title_img.setText("商品详情");
		aimi_detail_v = (AutoSlideViewPager) findViewById(R.id.aimi_detail_v);
		aimi_detail_vd = (LinearLayout) findViewById(R.id.aimi_detail_vd);
		aimi_detail_name = (TextView) findViewById(R.id.aimi_detail_name);
		aimi_detail_mibi = (TextView) findViewById(R.id.aimi_detail_mibi);
		aimi_detail_stock_num = (TextView) findViewById(R.id.aimi_detail_stock_num);
		aimi_detail_stock_img = (ImageView) findViewById(R.id.aimi_detail_stock_img);
		aimi_detail_p = (TextView) findViewById(R.id.aimi_detail_p);
		aimi_detail_syn = (TextView) findViewById(R.id.aimi_detail_syn);
		aimi_detail_allsyn_layout = (LinearLayout) findViewById(R.id.aimi_detail_allsyn_layout);
		aimi_detail_allsyn_layout.setVisibility(View.GONE);
		aimi_detail_con_btn = (TextView) findViewById(R.id.aimi_detail_con_btn);
		aimi_detail_con_img = (ImageView) findViewById(R.id.aimi_detail_con_img);
		aimi_detail_specifications_btn = (TextView) findViewById(R.id.aimi_detail_specifications_btn);
		aimi_detail_specifications_img = (ImageView) findViewById(R.id.aimi_detail_specifications_img);
		aimi_detail_conlayout = (LinearLayout) findViewById(R.id.aimi_detail_conlayout);
		aimi_detail_con_tv = (WebView) findViewById(R.id.aimi_detail_con_tv);
		aimi_detail_specilayout = (LinearLayout) findViewById(R.id.aimi_detail_specilayout);
		aimi_detail_brand_layout = (LinearLayout) findViewById(R.id.aimi_detail_brand_layout);
		aimi_detail_brand = (TextView) findViewById(R.id.aimi_detail_brand);
		aimi_detail_model_layout = (LinearLayout) findViewById(R.id.aimi_detail_model_layout);
		aimi_detail_model = (TextView) findViewById(R.id.aimi_detail_model);
		aimi_detail_category_layout = (LinearLayout) findViewById(R.id.aimi_detail_category_layout);
		aimi_detail_category = (TextView) findViewById(R.id.aimi_detail_category);
		aimi_detail_color_layout = (LinearLayout) findViewById(R.id.aimi_detail_color_layout);
		aimi_detail_color = (TextView) findViewById(R.id.aimi_detail_color);
		aimi_detail_size_layout = (LinearLayout) findViewById(R.id.aimi_detail_size_layout);
		aimi_detail_size = (TextView) findViewById(R.id.aimi_detail_size);
		aimi_detail_material_layout = (LinearLayout) findViewById(R.id.aimi_detail_material_layout);
		aimi_detail_material = (TextView) findViewById(R.id.aimi_detail_material);
		aimi_detail_rank_layout = (LinearLayout) findViewById(R.id.aimi_detail_rank_layout);
		aimi_detail_rank = (TextView) findViewById(R.id.aimi_detail_rank);
		aimi_detail_package_layout = (LinearLayout) findViewById(R.id.aimi_detail_package_layout);
		aimi_detail_package = (TextView) findViewById(R.id.aimi_detail_package);
		aimi_detail_madein_layout = (LinearLayout) findViewById(R.id.aimi_detail_madein_layout);
		aimi_detail_madein = (TextView) findViewById(R.id.aimi_detail_madein);
		aimi_detail_note_layout = (LinearLayout) findViewById(R.id.aimi_detail_note_layout);
		aimi_detail_note = (TextView) findViewById(R.id.aimi_detail_note);
		aimi_detail_layout = (LinearLayout) findViewById(R.id.aimi_detail_layout);
		aimi_detail_btnlayout = (RelativeLayout) findViewById(R.id.aimi_detail_btnlayout);
		aimidetail_load = (LinearLayout) findViewById(R.id.aimidetail_load);
		redeem_layout = (LinearLayout) findViewById(R.id.redeem_layout);
		add_shoppcar = (LinearLayout) findViewById(R.id.add_shoppcar);
		// The slideshow and its dots are built before the listeners are attached and before the
		// detail request is sent.
		setViewPagerAds();
		click();

		if (product != null) {
			AimiThread.getAimiDetailHttp(handler, 0, product.getId());
		}
	}

	/**
	 * Fills the name, points, price, stock state, summary and specification rows from the product,
	 * and starts the download of the description HTML.
	 */
	private void setData(final Product product) {
		aimi_detail_name.setText("　　" + product.getName());
		aimi_detail_mibi.setText(product.getWanbi_points_one() + "");
		// Stock state has three bands: above 10, from 1 to 10, and 0 or less. For example, 12 in
		// stock minus 3 on order gives 9, which shows the low-stock text and icon.
		stock = product.getUnits_in_stock() - product.getUnits_on_order();
		if (stock > 10) {
			aimi_detail_stock_num.setText("有货");
			aimi_detail_stock_img
					.setImageResource(R.drawable.aimi_detail_instock);
		} else if (stock > 0 && stock <= 10) {
			aimi_detail_stock_num.setText("库存告急");
			aimi_detail_stock_img
					.setImageResource(R.drawable.aimi_detail_stockemer);
		} else if (stock <= 0) {
			aimi_detail_stock_num.setText("无货");
			aimi_detail_stock_img
					.setImageResource(R.drawable.aimi_detail_stockout);
		}
		aimi_detail_p.setText(product.getPrice_one() + "");
		summary = product.getSummary();
		// A summary longer than 66 characters is cut to its first 64 plus "..." and the expand
		// toggle is shown. A 70-character summary becomes 64 characters plus "...", while one of
		// 65 or 66 is shown whole.
		if (summary.length() > 66) {
			aimi_detail_allsyn_layout.setVisibility(View.VISIBLE);
			aimi_detail_syn.setText(summary.subSequence(0, 64) + "...");
		} else {
			aimi_detail_syn.setText(summary);
			aimi_detail_allsyn_layout.setVisibility(View.GONE);
		}
		// The description is a URL; it is fetched on a separate thread so the network call stays
		// off this thread, and the result is posted as what==1, whose branch ignores null.
		if (Utils.isNotBlank(product.getDescription())) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					String url = product.getDescription();
					String data = HttpUtils.getDataForGet(url);
					handler.sendMessage(handler.obtainMessage(1, data));
				}
			}).start();
		}
		aimi_detail_brand.setText(product.getBrand());
		aimi_detail_model.setText(product.getModel());
		aimi_detail_category.setText(product.getCategory());
		aimi_detail_color.setText(product.getColor());
		aimi_detail_size.setText(product.getSize());
		aimi_detail_material.setText(product.getMaterial());
		aimi_detail_rank.setText(product.getRank());
		aimi_detail_package.setText(product.getPack());
		aimi_detail_madein.setText(product.getMadein());
		aimi_detail_note.setText(product.getNote());
		// Each specification row is hidden when its value is blank or the literal string "null".
		// Rows are only ever hidden here, never shown again.
		if (Utils.isBlank(product.getBrand()) || product.getBrand().equals("null")) {
			aimi_detail_brand_layout.setVisibility(View.GONE);
		}
		if (Utils.isBlank(product.getModel()) || product.getModel().equals("null")) {
			aimi_detail_model_layout.setVisibility(View.GONE);
		}
		if (Utils.isBlank(product.getCategory()) || product.getCategory().equals("null")) {
			aimi_detail_category_layout.setVisibility(View.GONE);
		}
		if (Utils.isBlank(product.getColor()) || product.getColor().equals("null")) {
			aimi_detail_color_layout.setVisibility(View.GONE);
		}
		if (Utils.isBlank(product.getSize()) || product.getSize().equals("null")) {
			aimi_detail_size_layout.setVisibility(View.GONE);
		}
		if (Utils.isBlank(product.getMaterial()) || product.getMaterial().equals("null")) {
			aimi_detail_material_layout.setVisibility(View.GONE);
		}
		if (Utils.isBlank(product.getRank()) || product.getRank().equals("null")) {
			aimi_detail_rank_layout.setVisibility(View.GONE);
		}
		if (Utils.isBlank(product.getPack()) || product.getPack().equals("null")) {
			aimi_detail_package_layout.setVisibility(View.GONE);
		}
		if (Utils.isBlank(product.getMadein()) || product.getMadein().equals("null")) {
			aimi_detail_madein_layout.setVisibility(View.GONE);
		}
		if (Utils.isBlank(product.getNote()) || product.getNote().equals("null")) {
			aimi_detail_note_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Dot indicators, one per slide, filled by getYuanDian.
	 */
	private ImageView[] imgViews;
	/**
	 * Drawable ids of the slides; their count sets the number of pages and dots.
	 */
	private int[] adv = new int[] { R.drawable.a, R.drawable.b, R.drawable.c,
			R.drawable.d };
	private List<View> views;

	/**
	 * Each slide is decoded and compressed to the screen width and two thirds of that height, for
	 * example 1080 x 720, then cropped to fill its view.
	 */
	public void setViewPagerAds() {
		imgViews = new ImageView[adv.length];
		getYuanDian(imgViews);
		views = new ArrayList<View>();
		for (int i = 0; i < adv.length; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(Constants.displayWidth,
					Constants.displayWidth * 2 / 3));
			Bitmap bit = BitmapFactory.decodeResource(this.getResources(),
					adv[i]);
			Bitmap afterCompression = BitmapUtils
					.bitmapCompress(bit, Constants.displayWidth,
							Constants.displayWidth * 2 / 3);
			imageView.setImageBitmap(afterCompression);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			views.add(imageView);
		}
		aimi_detail_v.init(views, null);
		aimi_detail_v.setOnPageChangeListener(pageChangeListener);
	}

	/**
	 * Creates one 15x15 dot per array slot, each with a 10-pixel left margin, highlights the first
	 * and adds them to aimi_detail_vd.
	 */
	public void getYuanDian(ImageView[] imgViews) {
		for (int i = 0; i < imgViews.length; i++) {
			LinearLayout.LayoutParams diLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			diLayoutParams.setMargins(10, 0, 0, 0);
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(15, 15));
			imgViews[i] = imageView;
			if (i == 0) {
				imgViews[i].setBackgroundResource(R.drawable.aimi_detail_dp);
			} else {
				imgViews[i].setBackgroundResource(R.drawable.aimi_detail_df);
			}
			aimi_detail_vd.addView(imgViews[i], diLayoutParams);
		}
	}

	int currentPos;
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		public void onPageSelected(int arg0) {
			// The page position is reduced modulo the dot count, so position 6 with 4 slides
			// highlights dot 2; all other dots get the normal background.
			currentPos = arg0 % imgViews.length;
			for (int i = 0; i < imgViews.length; i++) {
				imgViews[currentPos]
						.setBackgroundResource(R.drawable.aimi_detail_dp);
				if (currentPos != i) {
					imgViews[i]
							.setBackgroundResource(R.drawable.aimi_detail_df);
				}
			}
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageScrollStateChanged(int arg0) {

		}
	};

	private void click() {
		left_img.setOnClickListener(this);
		f_img.setOnClickListener(this);
		s_img.setOnClickListener(this);
		redeem_layout.setOnClickListener(this);
		aimi_detail_con_btn.setOnClickListener(this);
		aimi_detail_specifications_btn.setOnClickListener(this);
		aimi_detail_allsyn_layout.setOnClickListener(this);
		add_shoppcar.setOnClickListener(this);
	}

	/**
	 * True while the description tab is shown, false while the specifications tab is shown.
	 */
	private boolean isContent = true;

	@Override
	public void onClick(View v) {
		if (v == left_img) {
			finish();
		} else if (v == f_img) {

		} else if (v == add_shoppcar) {
			addShoppingCar();
		} else if (v == s_img) {
			if (Family.getInstance().isLogin()) {
				Intent intent = new Intent(this, ShopCarActiviy.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
		} else if (v == redeem_layout) {
			// Redeeming needs stock above 0 and a login. It opens the order screen with a one-item
			// list of quantity 1 and isShoppingcar set to false.
			if (stock <= 0) {
				Utils.showToast(this, "该商品暂时无货，请等有货后在兑换");
			} else {
				if (Family.getInstance().isLogin()) {
					Intent intent = new Intent(this, ConfirmOrderActivity.class);
					ArrayList<Product> lists = new ArrayList<Product>();
					product.setQuantity(1);
					lists.add(product);
					intent.putExtra("product", lists);
					intent.putExtra("isShoppingcar", false);
					startActivity(intent);
				} else {
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
				}
			}

		} else if (v == aimi_detail_con_btn) {
			// Acts only when switching tabs: it shows the chosen tab's layout and marker, colours
			// its label green (0xff6fb82c) and sets the other label to black.
			if (!isContent) {
				isContent = true;
				aimi_detail_con_img.setVisibility(View.VISIBLE);
				aimi_detail_specifications_img.setVisibility(View.INVISIBLE);
				aimi_detail_conlayout.setVisibility(View.VISIBLE);
				aimi_detail_specilayout.setVisibility(View.GONE);
				aimi_detail_con_btn.setTextColor(0xff6fb82c);
				aimi_detail_specifications_btn.setTextColor(0xff000000);
			}
		} else if (v == aimi_detail_specifications_btn) {
			if (isContent) {
				isContent = false;
				aimi_detail_specifications_img.setVisibility(View.VISIBLE);
				aimi_detail_con_img.setVisibility(View.INVISIBLE);
				aimi_detail_specilayout.setVisibility(View.VISIBLE);
				aimi_detail_conlayout.setVisibility(View.GONE);
				aimi_detail_specifications_btn.setTextColor(0xff6fb82c);
				aimi_detail_con_btn.setTextColor(0xff000000);
			}
		} else if (v == aimi_detail_allsyn_layout) {
			// toggle between the shortened and the full summary
			isAll = !isAll;
			// Collapsing uses the same 66/64 rule as setData; a short summary is left as it is.
			if (!isAll) {
				if (summary.length() > 66) {
					aimi_detail_syn.setText(summary.substring(0, 64) + "...");
				}
			} else {
				aimi_detail_syn.setText(summary);
			}
		}
	}

	/**
	 * False while the shortened summary is shown; each tap on the toggle flips it.
	 */
	private boolean isAll = false;
	private String summary;

	/**
	 * 添加到购物车
	 * */
	private void addShoppingCar() {
		// Starts the add-to-cart chain by fetching the current cart as what==2. It refuses when
		// out of stock and sends a logged-out user to login.
		if (stock <= 0) {
			Utils.showToast(this, "该商品暂时无货，请等有货后在添加");
		} else {
			if (Family.getInstance().isLogin()) {
				AimiThread.getShoppingCarHttp(handler, 2);
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}

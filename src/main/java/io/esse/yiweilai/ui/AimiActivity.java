/*
 * Shows a paged product list that can be narrowed by a category popup and by a popup of points and
 * price ranges. Every request goes through AimiThread with the current category id, the four range
 * bounds and a page number. The handler applies each reply by its what code: 0 replaces or appends
 * a page, 1 fills the category list, and 2 merges a pull-to-refresh first page. Choosing a
 * category, confirming the filter or resetting it sets pageNo to 1, shows the loading layout and
 * re-enables load-more. The layout field remembers which header opened a popup, so the shared
 * onDismiss can restore that header's arrow and color.
 */
package io.esse.yiweilai.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import io.esse.yiweilai.R;
import io.esse.yiweilai.adapter.AimiAdapter;
import io.esse.yiweilai.adapter.ProductCategoryAdapter;
import io.esse.yiweilai.entity.Product;
import io.esse.yiweilai.entity.ProductCategory;
import io.esse.yiweilai.thread.AimiThread;
import io.esse.yiweilai.utils.Utils;
import io.esse.yiweilai.view.XListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * @Description 商品列表
 */
public class AimiActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener,
		AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {

	private ImageView aimi_back, aimi_title_right;

	private EditText aimi_edit;

	private XListView aimi_lv;
	private LinearLayout type, sequ, filter;
	private LinearLayout aimilist_load;
	private PopupWindow categoryPop, filterPop;
	
	private ListView category_lv;

	private EditText wanbi_points_high_edit, wanbi_points_low_edit, price_high_edit, price_low_edit;

	private Button aimi_filter_reset, aimi_filter_confirm;
	
	/**
	 * -1 is the value for a bound that is not set. Reset returns all four bounds to -1. Confirm
	 * overwrites only the bounds whose field is non-blank, so a field left blank keeps its
	 * previous value.
	 */
	private int wanbipoints_low = -1, wanbipoints_high = -1, price_low = -1, price_high = -1;
	
	/**
	 * Null means no category. The "全部" entry built in the handler has a null id, so picking it
	 * clears the category.
	 */
	private String productCatagoryId = null;

	/**
	 * This is the page the next load asks for. When the handler gets a what 0 reply while this is
	 * 1, it clears allList first, so a page-1 reply replaces the list instead of appending to it.
	 */
	private int pageNo = 1;
	/**
	 * The handler compares page sizes against the literal 10, not against this value.
	 */
	private String pageSize = "10";
	
	/**
	 * onDismiss dereferences this field, so onClick must set it before it shows either popup.
	 */
	private LinearLayout layout;	// 标记哪个布局被点击

	private AimiAdapter adapter;
	
	/**
	 * This list holds every page loaded so far. Each adapter is built on it, and the refresh merge
	 * edits it in place.
	 */
	private List<Product> allList = new ArrayList<Product>();
	
	private SharedPreferences preferences;
	private String phone, pass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.aimi);
		
		initView();

	}
	
	// 初始化
	private void initView() {

		aimi_back = (ImageView) findViewById(R.id.aimi_back);
		aimi_back.setOnClickListener(this);
		aimi_title_right = (ImageView) findViewById(R.id.aimi_title_right);
		aimi_title_right.setOnClickListener(this);
		
		aimi_edit = (EditText) findViewById(R.id.aimi_edit);
		
		type = (LinearLayout) findViewById(R.id.type);
		sequ = (LinearLayout) findViewById(R.id.sequ);

		// The sort header is hidden, and its click branch does nothing.
		sequ.setVisibility(View.GONE);

		filter = (LinearLayout) findViewById(R.id.filter);
		
		// 分类
		View filter_layout = getLayoutInflater().inflate(R.layout.filter_time,
				null);
		// The category list lives inside the popup view and stays empty until the what 1 reply
		// fills it.
		category_lv = (ListView) filter_layout.findViewById(R.id.filter_time_lv);
		categoryPop = Utils.getPopupWindow2(filter_layout, this);
		
		// 筛选
		View filter_layout2 = getLayoutInflater().inflate(R.layout.aimi_filter,
				null);
		wanbi_points_high_edit = (EditText) filter_layout2.findViewById(R.id.wanbi_points_high_edit);
		wanbi_points_low_edit = (EditText) filter_layout2.findViewById(R.id.wanbi_points_low_edit);
		price_high_edit = (EditText) filter_layout2.findViewById(R.id.price_high_edit);
		price_low_edit = (EditText) filter_layout2.findViewById(R.id.price_low_edit);
		aimi_filter_reset = (Button) filter_layout2.findViewById(R.id.aimi_filter_reset);
		aimi_filter_confirm = (Button) filter_layout2.findViewById(R.id.aimi_filter_confirm);
		filterPop = Utils.getPopupWindow2(filter_layout2, this);
		
		// 初始商品列表
		aimi_lv = (XListView) findViewById(R.id.aimi_lv);
		aimilist_load = (LinearLayout) findViewById(R.id.aimilist_load);
		
		// These are the first page with no category and no bounds, plus the category request. Both
		// replies reach the same handler, and they are told apart only by their what code.
		AimiThread.getAimiHttp(handler, 0, pageNo + "", pageSize, productCatagoryId, wanbipoints_low, wanbipoints_high, price_low, price_high);
		// 产品分类
		AimiThread.getProductCategory(handler, 1);
		
		// Listeners are wired only after both popups and their child views exist, because click()
		// uses them.
		click();

	}

	// 添加点击事件
	private void click() {

		type.setOnClickListener(this);
		sequ.setOnClickListener(this);
		filter.setOnClickListener(this);
		aimi_filter_reset.setOnClickListener(this);
		aimi_filter_confirm.setOnClickListener(this);

		// Both popups share onDismiss, which resets whichever header the layout field points at.
		categoryPop.setOnDismissListener(this);
		filterPop.setOnDismissListener(this);
		
		aimi_lv.setPullLoadEnable(true);
		aimi_lv.setXListViewListener(this);
		
		category_lv.setOnItemClickListener(this);

	}

	@Override
	public void onClick(View v) {
		
		if (v == aimi_back) {
			
			finish();

		} else if (v == aimi_title_right) {
			
			Intent intent = new Intent(this, OrderActrivity.class);
			startActivity(intent);

		} else if (v == type) {

			((ImageView) type.getChildAt(1)).setImageResource(R.drawable.icon_up);// 背景设为向上
			((TextView) type.getChildAt(0)).setTextColor(0xff6fb82c);

			// The header is recorded before the popup shows, so its dismissal restores this
			// header.
			layout = type;
			categoryPop.showAsDropDown(type, 0, Utils.Dp2Px(this, 10));

		} else if (v == sequ) {

			// 排序已隐藏，不做处理

		} else if (v == filter) {

			((ImageView) filter.getChildAt(1)).setImageResource(R.drawable.icon_up);// 背景设为向上
			((TextView) filter.getChildAt(0)).setTextColor(0xff6fb82c);

			layout = filter;
			filterPop.showAsDropDown(filter, 0, Utils.Dp2Px(this, 10));

		} else if (v == aimi_filter_reset) {// 重置
			
			wanbi_points_high_edit.setText("");
			wanbi_points_low_edit.setText("");
			price_high_edit.setText("");
			price_low_edit.setText("");
			
			wanbipoints_high = -1;
			wanbipoints_low = -1;
			price_high = -1;
			price_low = -1;
			
			// The list is hidden until the handler's next message shows it again.
			aimilist_load.setVisibility(View.VISIBLE);
			aimi_lv.setVisibility(View.GONE);
			
			pageNo  = 1;
			aimi_lv.setPullLoadEnable(true);
			
			AimiThread.getAimiHttp(handler, 0, pageNo + "", pageSize, productCatagoryId, wanbipoints_low, wanbipoints_high, price_low, price_high);
			
			Utils.disPop(filterPop);
			((ImageView) filter.getChildAt(1))
					.setImageResource(R.drawable.ic_gray_down);// 背景设为向下
			((TextView) filter.getChildAt(0)).setTextColor(Color.BLACK);

		} else if (v == aimi_filter_confirm) {// 筛选
			
			String wanbi_high = wanbi_points_high_edit.getText().toString();
			String wanbi_low = wanbi_points_low_edit.getText().toString();
			String price_high = price_high_edit.getText().toString();
			String price_low = price_low_edit.getText().toString();
			
			
			// The toast appears unless at least one pair has both ends filled in. For example,
			// price 100 and 200 with points 500 and a blank lower bound passes, and points high
			// becomes 500.
			if ((Utils.isBlank(wanbi_high) || Utils.isBlank(wanbi_low)) && (Utils.isBlank(price_high) || Utils.isBlank(price_low))) {
				Utils.showToast(this, "请填写条件");
				return ;
			}
			
			
			if (Utils.isNotBlank(wanbi_high))
				wanbipoints_high = Integer.parseInt(wanbi_high);
			
			if (Utils.isNotBlank(wanbi_low))
				wanbipoints_low = Integer.parseInt(wanbi_low);

			if (Utils.isNotBlank(price_high))
				this.price_high = Integer.parseInt(price_high);

			if (Utils.isNotBlank(price_low))
				this.price_low = Integer.parseInt(price_low);
			
			
			aimilist_load.setVisibility(View.VISIBLE);
			aimi_lv.setVisibility(View.GONE);
			
			pageNo = 1;
			aimi_lv.setPullLoadEnable(true);
			
			AimiThread.getAimiHttp(handler, 0, pageNo + "", pageSize, productCatagoryId, wanbipoints_low, wanbipoints_high, this.price_low, this.price_high);
			
			Utils.disPop(filterPop);
			((ImageView) filter.getChildAt(1))
					.setImageResource(R.drawable.ic_gray_down);// 背景设为向下
			((TextView) filter.getChildAt(0)).setTextColor(Color.BLACK);
			
		} 
	}

	@Override
	public void onRefresh() {

		// 下拉刷新
		AimiThread.getAimiHttp(handler, 2, "1", pageSize, productCatagoryId, wanbipoints_low, wanbipoints_high, price_low, price_high);

	}

	@Override
	public void onLoadMore() {

		// 获取更多
		pageNo += 1;

		AimiThread.getAimiHttp(handler, 0, pageNo + "", pageSize, productCatagoryId, wanbipoints_low, wanbipoints_high, price_low, price_high);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		if (parent == category_lv) {
			
			ProductCategory productCategory = (ProductCategory) parent.getAdapter().getItem(position);
			
			if (productCategory != null) {
				
				((TextView) type.getChildAt(0)).setText(productCategory.getName());
				((TextView) type.getChildAt(0)).setTextColor(Color.BLACK);
				
				// The new category applies to every later request, including refresh and
				// load-more, until another category is picked.
				productCatagoryId = productCategory.getId();
				
				// 获取商品列表
				pageNo = 1;

				aimilist_load.setVisibility(View.VISIBLE);
				aimi_lv.setVisibility(View.INVISIBLE);
				aimi_lv.setPullLoadEnable(true);
				
				AimiThread.getAimiHttp(handler, 0, pageNo + "", pageSize, productCatagoryId, wanbipoints_low, wanbipoints_high, price_low, price_high);

				Utils.disPop(categoryPop);

			}

		}
		
		
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new BaseHandler() {

		// Every message, even one with a null obj, stops both list animations and swaps the
		// loading layout for the list.
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			
			aimi_lv.stopRefresh();
			aimi_lv.stopLoadMore();
			
			aimilist_load.setVisibility(View.GONE);
			aimi_lv.setVisibility(View.VISIBLE);
			
			if (msg.obj != null) {
				
				if (msg.what == 0) { // 添加更多

					if (pageNo == 1)
						allList.clear();
					
					allList.addAll((Collection<? extends Product>) msg.obj);
					
					// An empty page shows the toast and also falls below 10, so load-more is
					// switched off.
					if (((Collection<? extends Product>) msg.obj).size() <= 0)
						Utils.showToast(AimiActivity.this, "没有商品了");
					// Fewer than 10 items is taken as the last page. For example, a page of 7
					// items turns pull-to-load off until a new query turns it back on.
					if (((Collection<? extends Product>) msg.obj).size() < 10)
						aimi_lv.setPullLoadEnable(false);

					// A new adapter is built on allList for every page.
					adapter = new AimiAdapter(AimiActivity.this, allList);
					aimi_lv.setAdapter(adapter);

				} else if (msg.what == 1) { // 获取产品分类

					// The list always starts with "全部", whose null id clears the category filter
					// when it is picked.
					List<ProductCategory> list = new ArrayList<ProductCategory>();
					ProductCategory productCategory = new ProductCategory();
					
					productCategory.setId(null);
					productCategory.setName("全部");
					
					list.add(productCategory);
					list.addAll((List<? extends ProductCategory>) msg.obj);
					
					ProductCategoryAdapter adapter = new ProductCategoryAdapter(AimiActivity.this, list);
					category_lv.setAdapter(adapter);
					
				} else if (msg.what == 2) { // 商品下拉刷新
					
					List<Product> newList = (List<Product>) msg.obj;
					List<Product> addedProducts = new ArrayList<Product>();
					
					// A refreshed product whose id matches a loaded one replaces it in place, and
					// the others are gathered in the order they arrived. For example, allList
					// [A,B] with refresh [C,A'] becomes [C,A',B].
					for (Product product : newList) {
						
						boolean isExist = false;
						
						for (int i = 0 ; i < allList.size(); i++) {
							if (product.getId().equals(allList.get(i).getId())) {
								isExist = true;
								allList.set(i, product);
								break;
							}
						}
						
						if (!isExist) // 是新数据
							addedProducts.add(product);
					}
					
					// New products go to the top of the list.
					allList.addAll(0, addedProducts);
					// No page has made the adapter yet when the first one failed or is still pending.
					if (adapter == null) {
						adapter = new AimiAdapter(AimiActivity.this, allList);
						aimi_lv.setAdapter(adapter);
					}
					adapter.notifyDataSetChanged();

				}

			}


		};

	};

	/**
	 * It resets the header stored in the layout field, whichever popup closed.
	 */
	@Override
	public void onDismiss() {
		
		((ImageView) layout.getChildAt(1))
				.setImageResource(R.drawable.ic_gray_down);// 背景设为向下
		((TextView) layout.getChildAt(0)).setTextColor(Color.BLACK);
		
	}

}

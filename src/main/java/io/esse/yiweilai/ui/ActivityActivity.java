/*
 * Shows a paged, pull-to-refresh list of activities that the user narrows with four dropdown
 * filters: area, tag, time range and charge. Each filter choice writes a field (addrcode, tagName,
 * daterange or isFree), resets pageNo to 1 and calls getCache, which hands the handler and code 99
 * to DataCache with a key built from those four fields. The handler answers 99 by showing the
 * cached list and then fetching the page from ActivityInFoThread. Those replies come back as code
 * 0 (first page), 1 (refresh), 2 (next page) or 3 (tags). A first page is written back to the
 * cache under the same key, and onResume reloads once whenever another screen sets
 * Constants.activityPage.
 */
package io.esse.yiweilai.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import io.esse.yiweilai.R;
import io.esse.yiweilai.adapter.ActivityAdapterNew;
import io.esse.yiweilai.adapter.CityAdapter;
import io.esse.yiweilai.adapter.FilterRightAdapter;
import io.esse.yiweilai.adapter.TagAdapter;
import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.entity.ActivityInfo;
import io.esse.yiweilai.entity.AddressData;
import io.esse.yiweilai.entity.TagEntity;
import io.esse.yiweilai.thread.ActivityInFoThread;
import io.esse.yiweilai.utils.DataCache;
import io.esse.yiweilai.utils.Utils;
import io.esse.yiweilai.view.FlowLayout;
import io.esse.yiweilai.view.OnTagClickListener;
import io.esse.yiweilai.view.XListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/***
 * 活动列表
 */
@SuppressLint({ "NewApi", "CutPasteId" })
public class ActivityActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		XListView.IXListViewListener, PopupWindow.OnDismissListener {
	private ImageView left_img, right_img;
	private TextView title_img;
	private LinearLayout address, tag_act, seque, act_isfree;
	private XListView activity_lv;
	private LinearLayout activitylist_load;
	private LinearLayout activitylist_nd;
	private TextView no_data_tv;
	private TextView nodata;
	private LinearLayout activeFilter;
	// Kept as a string because it goes straight into the request; the handler's "fewer than 10"
	// checks assume this page size.
	private String pageSize = "10";
	// 1-based page of the last list request; every filter change sets it back to 1, and only
	// onLoadMore raises it.
	private int pageNo = 1;
	private ListView province_lv;// 城市列表
	/************** 城市列表的adapter ************/
	private CityAdapter provinceAdapter;
	/************** 城市列表的数据 ***************/
	private List<AddressData> cityList = new ArrayList<AddressData>();
	/************** 构造附近的pop *******************/
	private String nearby[] = { "智能范围", "0~500m", "500m~1.5km", "1.5km~3km" };
	private String dateShow[] = { "全部", "今天", "明天", "本周内", "本月内"};
	// Parallel to dateShow by index, so a row's position picks the request value; position 0 (全部)
	// gives null, and no date range is sent.
	private String dateApi[] = { null, "api_date_today", "api_date_tmr",
			"api_date_this_week", "api_date_this_month" };
	private String chargeShow[] = { "全部", "免费", "收费" };
	// Parallel to chargeShow by index; the chosen value is copied into isFree, where -1 stands for
	// 全部.
	private int chargeApi[] = { -1, 0, 1 };
	private List<AddressData> dateList = new ArrayList<AddressData>();
	private List<AddressData> chargeList = new ArrayList<AddressData>();
	private ListView date_lv;
	private ListView charge_lv;
	private FilterRightAdapter dateAdapter;
	private FilterRightAdapter chargeAdapter;
	/************** 活动的收费范围控制变量 ***********/
	private int isFree = -1;

	/*************** 活动的定位的控制变量 ***********/
	private LocationClientOption.LocationMode locationMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private String coorType = "gcj02";
	// Passed to setScanSpan as the interval between location requests.
	private int span = 600000;
	public LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;
	// Written by MyLocationListener; list requests read mLongitudeS and mLatitudeS instead.
	private double mLongitude = 0.0;
	private double mLatitude = 0.0;
	// Coordinates sent with every list request. They stay null until case 99 fills them from
	// Constants.lo and Constants.la, and choosing the area 全部 clears them again.
	private String mLongitudeS = null, mLatitudeS = null;
	/************** 活动的标签显示的变量 ************/
	private LinearLayout change_tag_pop;
	private TextView change_tag_uppop;
	private TextView change_tag_nextpop;
	private FlowLayout act_tag_art;
	private TagAdapter<TagEntity> tagAdapter;

	/************** 构造地区ID **********************/
	private String addrcode;
	/************** pop控制变量 *********************/
	private PopupWindow tagPop;
	// Each pop opens below its filter bar from onClick, and diss closes all of them before one
	// opens.
	private PopupWindow cityPop, datePop, chargePop;

	/*************** 活动列表类控制变变量 ***********/
	private List<ActivityInfo> allList = new ArrayList<ActivityInfo>();
	// null means no date filter; together with isFree, tagName and addrcode it forms the cache
	// key.
	private String daterange;
	private String tagName;
	private ActivityInFoThread activityInFoThread;
	/*************活动缓存变量**************/
	private SharedPreferences cachePreferences;
	
	/************** 请求活动列表与标签数据的返回处理 ********/
	Handler handler = new BaseHandler() {
		// Replaced on every first-page or cached load; cases 1 and 2 change allList in place and
		// only notify this adapter.
		private ActivityAdapterNew  activityAdapter;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every reply, whatever its code, ends both pull gestures and swaps the loading and
			// empty panels for the list, so each case starts from a visible list.
			activity_lv.stopRefresh();
			activity_lv.stopLoadMore();
			activitylist_load.setVisibility(View.GONE);
			activitylist_nd.setVisibility(View.GONE);
			activity_lv.setVisibility(View.VISIBLE);
			switch (msg.what) {
			case 0: {// ListView加载
				if (null != msg.obj) {
					allList.clear();
					allList.addAll((List<ActivityInfo>) msg.obj);
					// An empty page shows a toast and the empty panel; a non-empty one hides the
					// default image instead.
					if (allList.size() == 0) {
						Utils.showToast(ActivityActivity.this, "暂时没有活动");
						activitylist_nd.setVisibility(View.VISIBLE);
						no_data_tv.setText("暂时没有活动哦！");
					} else {
						nodata.setVisibility(View.GONE);// 缺省图
					}
					// A page shorter than pageSize is taken as the last one, so pulling for more
					// is turned off; a full page of 10 leaves it on.
					if (((List<ActivityInfo>) msg.obj).size() < 10)// 判断是否到底部加载到底
						activity_lv.setPullLoadEnable(false);
					else {
						activity_lv.setPullLoadEnable(true);
					}
					activityAdapter = new ActivityAdapterNew(
							ActivityActivity.this, allList);
					activity_lv.setAdapter(activityAdapter);
					// Saved under the same key getCache reads, so the next load with these filters
					// starts from this page. With isFree -1 and tagName and daterange null, the
					// key is "-1null", then the area code, then "null", because Java string
					// concatenation writes null as "null".
					DataCache.activityInfoCache(cachePreferences, allList,isFree+tagName+addrcode+daterange);
				} else {// msg.obj == null
					// A null result keeps allList as it was and only adds the empty panel over it.
					activitylist_nd.setVisibility(View.VISIBLE);
					no_data_tv.setText("暂时没有活动哦！");
				}
			}
				break;
			case 1: {
				if (null != msg.obj) {
					// A refresh merges the new page one into the shown list instead of replacing
					// it.
					List<ActivityInfo> RefList = (List<ActivityInfo>) msg.obj;
					ArrayList<ActivityInfo> containerList = new ArrayList<ActivityInfo>();
					int k = -1;
					// Items whose id already appears are replaced where they stand; the rest are
					// collected and put at the front in page order. Example: allList [A, B] and a
					// refresh of [C, A2], where A2 shares A's id, gives [C, A2, B].
					for (ActivityInfo activityInfoNew : RefList) {
						k = -1;
						for (int i = 0; (allList != null && i < allList.size()); i++) {
							if (activityInfoNew.getId().equals(
									allList.get(i).getId())) {
								allList.set(i, activityInfoNew);
								k = 0;
								break;
							} else
								k = -1;
						}
						if (k == -1)
							containerList.add(activityInfoNew);
					}
					allList.addAll(0,containerList);
					activityAdapter.notifyDataSetChanged();
				}
			}
				break;
			case 2: {
				if (null != msg.obj) {
					// The next page goes after what is shown; onLoadMore raised pageNo before
					// asking for it.
					allList.addAll((List<ActivityInfo>) msg.obj);
					if (((List<ActivityInfo>) msg.obj).size() < 10)// 判断是否到底部加载到底
						activity_lv.setPullLoadEnable(false);
					else
						activity_lv.setPullLoadEnable(true);
					activityAdapter.notifyDataSetChanged();
				}
			}
				break;
			case 3: {// 标签值
				if (null != msg.obj) {
					tagList.clear();
					tagList.addAll((Collection<? extends TagEntity>) msg.obj);
					// Puts a 全部 entry at index 0, so the first tag page always offers a way to
					// clear the tag filter.
					TagEntity actTag = new TagEntity();
					actTag.setName("全部");
					tagList.add(0,actTag);
					setTag(tagList);
				}
			}
				break;
			// Code 99 is the one getCache passes to DataCache. This case shows the cached list for
			// the current filters and then always asks the server for the current page.
			case 99:{
				allList.clear();
				allList.addAll((List<ActivityInfo>) msg.obj);
				if (((List<ActivityInfo>) msg.obj).size() < 10)// 判断是否到底部加载到底
					activity_lv.setPullLoadEnable(false);
				activityAdapter = new ActivityAdapterNew(
						ActivityActivity.this, allList);
				activity_lv.setAdapter(activityAdapter);
				// With no coordinates yet, the constants from Constants are used; they stay in the
				// fields for later refresh and next-page requests.
				if (Utils.isBlank(mLongitudeS)) {
					mLongitudeS = Constants.lo;
					mLatitudeS = Constants.la;
				}
				// The reply comes back as case 0 and replaces the cached list; callers of getCache
				// set pageNo to 1 first.
				getData(pageSize, pageNo + "", addrcode, daterange,
						mLongitudeS, mLatitudeS, tagName);
			}
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activitylist);
		initView();
	}

	// Order matters here. The thread must exist before getPop, because getPopData asks it for
	// tags. addrcode and cachePreferences must be set before getPop picks the selected city and
	// getCache builds its key. click runs last, because it registers on the lists and pops that
	// getPop creates.
	private void initView() {
		activityInFoThread = new ActivityInFoThread();
		/************** 公共头部 ************/
		left_img = (ImageView) findViewById(R.id.left_img);
		title_img = (TextView) findViewById(R.id.title_img);
		title_img.setText("活动中心");
		right_img = (ImageView) findViewById(R.id.right_img);
		right_img.setImageResource(R.drawable.act_search);
		/*********** 活动过滤 **************/
		address = (LinearLayout) findViewById(R.id.act_address);
		((TextView) address.getChildAt(0)).setText("地址");
		tag_act = (LinearLayout) findViewById(R.id.tag_act);
		seque = (LinearLayout) findViewById(R.id.seque);
		act_isfree = (LinearLayout) findViewById(R.id.act_isfree);
		/*********** 活动列表 **************/
		nodata = (TextView) findViewById(R.id.nodata);
		activity_lv = (XListView) findViewById(R.id.activity_lv);
		activitylist_load = (LinearLayout) findViewById(R.id.activitylist_load);
		// Starts from the user's county code; onResume and the area filter replace it later.
		addrcode = Constants.MYADDRESS.getCounty_code();
		cachePreferences = getSharedPreferences("activityInfoCache", MODE_PRIVATE);
		/************ 活动列表空页面 *************/
		activitylist_nd = (LinearLayout) findViewById(R.id.activitylist_nd);
		no_data_tv = (TextView) findViewById(R.id.no_data_tv);
		getPop();
		getCache();
		initLoca();
		click();
	}
	// The key concatenates the current filter values, so changing any one of them reads a
	// different cache entry.
	private void getCache(){
		DataCache.getActivityInfoCache(cachePreferences, handler, 99, isFree+tagName+addrcode+daterange);
	}
	private void getPop() {
		/*********** 选择的数据的list的构造 ******/
		getPopData();

		/*********** 活动列表的城市 *******************/
		View addressview = getLayoutInflater().inflate(R.layout.filter_time,
				null);
		province_lv = (ListView) addressview
				.findViewById(R.id.filter_time_lv);
		provinceAdapter = new CityAdapter(this, cityList);
		province_lv.setAdapter(provinceAdapter);
		// Index 0 is the 全部 row with a null code, so the search starts at 1; if nothing matches,
		// the 全部 row stays selected and the label keeps 地址.
		int selected = 0;
		for (int i = 1; i < cityList.size(); i++) {
			if (cityList.get(i).getCode().equals(addrcode)) {
				selected = i;
				((TextView) address.getChildAt(0)).setText(cityList.get(i)
						.getName());
				break;
			}
		}
		provinceAdapter.setSelectedPosition(selected);
		provinceAdapter.notifyDataSetChanged();
		// Sized to a third of the display's width and height.
		cityPop = Utils.getPopupWindow5(addressview, this,
				Constants.displayWidth / 3, Constants.displayHeight / 3);

		/*********** 活动列表的分类 ***************/
		View tagview = getLayoutInflater().inflate(R.layout.articletagpop, null);
		change_tag_pop = (LinearLayout) tagview
				.findViewById(R.id.change_tag_pop);
		change_tag_uppop = (TextView) tagview
				.findViewById(R.id.change_tag_uppop);
		// The previous-page arrow starts hidden because tagPage starts at 1.
		change_tag_uppop.setVisibility(View.INVISIBLE);
		change_tag_nextpop = (TextView) tagview
				.findViewById(R.id.change_tag_nextpop);
		act_tag_art = (FlowLayout) tagview.findViewById(R.id.act_tag_art);
		((TextView) tagview.findViewById(R.id.tagpop_name)).setText("活动标签");
		tagPop = Utils.getPopupWindow2(tagview, mContext);

		/********* 活动列表的时间 **************/
		View dateview = getLayoutInflater().inflate(R.layout.filter_time, null);
		date_lv = (ListView) dateview.findViewById(R.id.filter_time_lv);
		datePop = Utils.getPopupWindow5(dateview, mContext,
				Constants.displayWidth / 3,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		dateAdapter = new FilterRightAdapter(this, dateList);
		date_lv.setAdapter(dateAdapter);
		/********** 活动列表的收费 **************/
		View chargeview = getLayoutInflater().inflate(R.layout.filter_time,
				null);
		charge_lv = (ListView) chargeview
				.findViewById(R.id.filter_time_lv);
		// A quarter of the display wide, against a third for the area and date pops.
		chargePop = Utils.getPopupWindow5(chargeview, mContext,
				Constants.displayWidth / 4,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		chargeAdapter = new FilterRightAdapter(this, chargeList);
		charge_lv.setAdapter(chargeAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Constants.activityPage is a one-shot signal from other screens: 0 means the city
		// changed, 1 resets every filter, and 2 (a Home type shortcut) resets the area to 全部 (the
		// whole city, as the area popup's 全部 sets it) and the date, and takes the name of
		// Constants.actType, when it has one, as the tag filter.
		// It is cleared to -1 so the reload runs once per signal.
		if (Constants.activityPage == 0) {// 选择地址
			// Code 0 rebuilds the area rows from Constants.cityList behind a fresh 全部 row and
			// takes the area from Constants.activityCityCode.
			cityList.clear();
			AddressData addressData = new AddressData();
			addressData.setName("全部");
			addressData.setCode(null);
			cityList.add(addressData);
			cityList.addAll(Constants.cityList);
			if (null != provinceAdapter)
				provinceAdapter.notifyDataSetChanged();
			((TextView) address.getChildAt(0)).setText("地址");
			addrcode = Constants.activityCityCode;
		} else if (Constants.activityPage == 1) {// 选择tag
			// Code 1 clears tag, charge and date and moves the area selection to row 0, while
			// addrcode keeps its value.
			tagName = "";
			((TextView) tag_act.getChildAt(0)).setText("标签");
			isFree = -1;
			if (null != chargeAdapter) {
				chargeAdapter.setSelectedPosition(0);
				chargeAdapter.notifyDataSetChanged();
			}
			if (null != provinceAdapter) {
				provinceAdapter.setSelectedPosition(0);
				provinceAdapter.notifyDataSetChanged();
			}
			daterange = null;
			((TextView) seque.getChildAt(0)).setText("时段");
			if (null != dateAdapter) {
				dateAdapter.setSelectedPosition(0);
				dateAdapter.notifyDataSetChanged();
			}
		} else if (Constants.activityPage == 2) {// 从活动搜索返回
			if (Utils.isNotBlank(Constants.actType.getName())) {
				tagName = Constants.actType.getName();
				((TextView) tag_act.getChildAt(0)).setText(tagName);
			}
			((TextView) address.getChildAt(0)).setText("地址");
			// Code 2 takes the same area value that the area list's 全部 row gives.
			addrcode = wholeCity();
			if (null != provinceAdapter) {
				provinceAdapter.setSelectedPosition(0);
				provinceAdapter.notifyDataSetChanged();
			}
			daterange = null;
			((TextView) seque.getChildAt(0)).setText("时段");
			if (null != dateAdapter) {
				dateAdapter.setSelectedPosition(0);
				dateAdapter.notifyDataSetChanged();
			}
		}
		// Any of the three signals reloads from page 1 through the cache.
		if (Constants.activityPage != -1){
			pageNo = 1;
			getCache();
		}
		Constants.activityPage = -1;
	}

	/**
	 * 以String[]为资源构造各筛选项的list，并请求活动标签
	 */
	public void getPopData() {
		List<AddressData> Nearby = new ArrayList<AddressData>();
		for (int i = 0; i < nearby.length; i++) {
			AddressData data = new AddressData();
			data.setName(nearby[i]);
			Nearby.add(data);
		}
		// This 全部 row with a null code becomes index 0 of the area list, which onItemClick treats
		// as position 0.
		AddressData addressData = new AddressData();
		addressData.setName("全部");
		addressData.setCode(null);
		cityList.add(addressData);
		cityList.addAll(Constants.cityList);
		// Rows are built in the order of dateShow and chargeShow, so a row's position also indexes
		// dateApi and chargeApi.
		for (int i = 0; i < dateShow.length; i++) {
			AddressData data = new AddressData();
			data.setName(dateShow[i]);
			dateList.add(data);
		}
		for (int i = 0; i < chargeShow.length; i++) {
			AddressData data = new AddressData();
			data.setName(chargeShow[i]);
			chargeList.add(data);
		}
		// 初始化活动的分类信息
		activityInFoThread.getActTag(handler, 3);
	}

	private void click() {
		left_img.setOnClickListener(this);
		right_img.setOnClickListener(this);
		address.setOnClickListener(this);
		tag_act.setOnClickListener(this);
		seque.setOnClickListener(this);
		act_isfree.setOnClickListener(this);
		change_tag_uppop.setOnClickListener(this);
		change_tag_nextpop.setOnClickListener(this);
		// Enabled at first; the handler turns it off once a page of fewer than 10 arrives.
		activity_lv.setPullLoadEnable(true);
		activity_lv.setXListViewListener(this);
		province_lv.setOnItemClickListener(this);
		date_lv.setOnItemClickListener(this);
		charge_lv.setOnItemClickListener(this);
		cityPop.setOnDismissListener(this);
		tagPop.setOnDismissListener(this);
		datePop.setOnDismissListener(this);
		chargePop.setOnDismissListener(this);
	}

	// Shows the loading panel until the reply comes; the handler hides it again for any reply.
	// isFree comes from the field, not a parameter, and the reply uses code 0.
	private void getData(String pageSize, String pageNo, String addrcode,
			String daterange, String longitude, String latitude, String tag) {// 初次加载
		activitylist_load.setVisibility(View.VISIBLE);
		activitylist_nd.setVisibility(View.GONE);
		activity_lv.setVisibility(View.GONE);
		activityInFoThread.getActivityHttp(handler, 0, pageSize, pageNo,
				isFree, addrcode, daterange, null, longitude, latitude, tag);
	}

	/*********************** 定位 *****************************/
	private void initLoca() {
		mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener); // 注册监听函数

		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(locationMode);// 设置定位模式
		option.setCoorType(coorType);// 返回的定位结果坐标类型为gcj02
		option.setScanSpan(span);// 设置发起定位请求的间隔时间
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.requestLocation();
		mLocationClient.start();// 调用此方法开始定位
	}

	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null location is switched on 0 instead, so getLocType is not called on null. Only
			// the four listed result types update the coordinates; any other type leaves the last
			// values.
			switch (location == null ? 0 : location.getLocType()) {
			case BDLocation.TypeGpsLocation:// GPS定位结果
			case BDLocation.TypeNetWorkLocation:// 网络定位结果
			case BDLocation.TypeCacheLocation:// 缓存定位
			case BDLocation.TypeOffLineLocation:// 离线定位结果
				mLongitude = location.getLongitude();
				mLatitude = location.getLatitude();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == left_img) {
			// 左侧按钮无操作
		} else if (v == right_img) {
			Intent intent = new Intent(this, ActivitySearchActivity.class);
			startActivity(intent);
		} else if (v == address) {// 地址
			// Each filter bar first calls diss to close any open pop and mark itself active, then
			// turns its label green and shows its pop 10 dp below it.
			diss(address);
			((TextView) address.getChildAt(0))
					.setTextColor(0xFF6FB82C);
			cityPop.showAsDropDown(address, 10, Utils.Dp2Px(this, 10));
		} else if (v == tag_act) {// 标签
			diss(tag_act);
			((TextView) tag_act.getChildAt(0))
					.setTextColor(0xFF6FB82C);
			tagPop.showAsDropDown(tag_act, 0, Utils.Dp2Px(this, 10));
		} else if (v == seque) {// 时段
			diss(seque);
			((TextView) seque.getChildAt(0))
					.setTextColor(0xFF6FB82C);
			// Shifted left by a 24th of the display width.
			datePop.showAsDropDown(seque, -Constants.displayWidth / 24,
					Utils.Dp2Px(this, 10));
		} else if (v == act_isfree) {// 费用
			diss(act_isfree);
			((TextView) act_isfree.getChildAt(0))
					.setTextColor(0xFF6FB82C);
			chargePop.showAsDropDown(act_isfree, -Constants.displayWidth / 24,
					Utils.Dp2Px(this, 10));
		} else if (v == change_tag_uppop) {
			// Page 1 is the floor; reaching it hides the previous arrow again.
			if (tagPage > 1) {
				tagPage--;
				setTag(tagList);
				if (tagPage == 1)
					change_tag_uppop.setVisibility(View.INVISIBLE);
			}
		} else if (v == change_tag_nextpop) {
			// setTag hides this arrow on the last tag page, so paging forward stops there.
			change_tag_uppop.setVisibility(View.VISIBLE);
			tagPage++;
			setTag(tagList);
		}
	}

	// Sets the bar's arrow to icon_up and records the bar in activeFilter, so onDismiss knows
	// which bar to restore. All four pops are closed, including the one about to be shown again.
	private void diss(LinearLayout layout) {
		((ImageView) layout.getChildAt(1))
				.setImageResource(R.drawable.icon_up);
		this.activeFilter = layout;
		Utils.disPop(cityPop);
		Utils.disPop(tagPop);
		Utils.disPop(datePop);
		Utils.disPop(chargePop);
	}

	private int tagPage = 1;
	private List<TagEntity> tagList = new ArrayList<TagEntity>();

	// Shows one page of 15 tags from tagList, starting at index (tagPage - 1) * 15. With 20 tags,
	// page 1 shows indexes 0 to 14 and the next arrow. On page 2, 20 <= 30, so num becomes 20 - 15
	// = 5; it shows 15 to 19 and hides the next arrow. With 15 tags or fewer on page 1, the whole
	// paging bar is hidden.
	private void setTag(List<TagEntity> list) {
		if (null != list && list.size() > 0) {
			int num = 15;
			// 当前页第一个标签的下标
			int start = (tagPage - 1) * num;
			if (tagList.size() <= (tagPage * num)) {
				num = tagList.size() - (tagPage - 1) * num;
				if (tagPage == 1)
					change_tag_pop.setVisibility(View.INVISIBLE);
				change_tag_nextpop.setVisibility(View.INVISIBLE);
			} else {
				change_tag_nextpop.setVisibility(View.VISIBLE);
			}
			List<TagEntity> showList = new ArrayList<TagEntity>();
			for (int i = 0; i < num; i++) {
				TagEntity actTag = tagList.get(start + i);
				showList.add(actTag);
			}
			// A new adapter and click listener are set for every page shown.
			tagAdapter = new TagAdapter<>(this);
			act_tag_art.setAdapter(tagAdapter);
			act_tag_art.setOnTagClickListener(new OnTagClickListener() {

				@Override
				public void onItemClick(FlowLayout parent, View view,
						int position) {
					TagEntity tagEntity = (TagEntity) parent.getAdapter()
							.getItem(position);
					// Closes the tag pop through diss, using whichever bar is active.
					diss(activeFilter);
					if (null != tagEntity) {
						tagName = tagEntity.getName();
						((TextView) tag_act.getChildAt(0)).setText(tagName);
						// The label keeps 全部 but the filter becomes "", which gives a different
						// cache key than the null tagName at start.
						if (tagName.equals("全部"))
							tagName = "";
						pageNo = 1;
						getCache();
					}
				}
			});
			tagAdapter.onlyAddAll(showList);
		} else {
			// With no tags, the tag filter bar is hidden.
			tag_act.setVisibility(View.GONE);
		}
	}

	/** The area's 全部: the chosen city, or the user's own city when none was chosen. */
	private String wholeCity() {
		if(Utils.isBlank(Constants.activityCityCode)){
			return Constants.MYADDRESS.getCity_code();
		}
		return Constants.activityCityCode;
	}

	@Override
	public void onRefresh() {
		// Always asks for page "1" and leaves pageNo as it is; the reply is code 1, merged by id.
		activityInFoThread.getActivityHttp(handler, 1, pageSize, "1", isFree,
				addrcode, daterange, null, mLongitudeS, mLatitudeS, tagName);
	}

	@Override
	public void onLoadMore() {
		// Raised before the request, so the reply, code 2, is appended as that page.
		pageNo++;
		activityInFoThread.getActivityHttp(handler, 2, pageSize, pageNo + "",
				isFree, addrcode, daterange, null, mLongitudeS, mLatitudeS,
				tagName);
	}

	@Override
	public void onItemClick(AdapterView<?> parents, View arg1, int position,
			long arg3) {
		if (parents == province_lv) {
			AddressData City = (AddressData) parents.getAdapter()
					.getItem(position);
			provinceAdapter.setSelectedPosition(position);
			provinceAdapter.notifyDataSetInvalidated();
			((TextView) address.getChildAt(0)).setText(City.getName());
			((TextView) address.getChildAt(0))
					.setTextColor(0xFF000000);
			diss(address);
			// Position 0 is the 全部 row. It drops the coordinate strings and uses wholeCity, so
			// case 99 falls back to Constants.lo and Constants.la.
			if (position == 0) {
				mLatitudeS = null;
				mLongitudeS = null;
				addrcode = wholeCity();
			} else
				addrcode = City.getCode();
			pageNo = 1;
			activitylist_load.setVisibility(View.VISIBLE);
			activitylist_nd.setVisibility(View.GONE);
			activity_lv.setVisibility(View.INVISIBLE);
			activity_lv.setPullLoadEnable(true);
			getCache();
		} else if (parents == date_lv) {
			AddressData param = (AddressData) parents.getAdapter()
					.getItem(position);
			dateAdapter.setSelectedPosition(position);
			dateAdapter.notifyDataSetChanged();
			if (null != param) {
				((TextView) seque.getChildAt(0)).setText(param.getName());
				((TextView) seque.getChildAt(0))
						.setTextColor(0xFF000000);
				pageNo = 1;
				// Position 2 (明天) gives "api_date_tmr"; position 0 gives null.
				daterange = dateApi[position];
				activitylist_load.setVisibility(View.VISIBLE);
				activitylist_nd.setVisibility(View.GONE);
				activity_lv.setVisibility(View.INVISIBLE);
				getCache();
			}
			diss(seque);
		} else if (parents == charge_lv) {
			AddressData param = (AddressData) parents.getAdapter()
					.getItem(position);
			chargeAdapter.setSelectedPosition(position);
			chargeAdapter.notifyDataSetChanged();
			if (null != param) {
				((TextView) act_isfree.getChildAt(0)).setText(param.getName());
				((TextView) act_isfree.getChildAt(0))
						.setTextColor(0xFF000000);
				pageNo = 1;
				// Position 1 (免费) gives 0, and position 2 (收费) gives 1.
				if (chargeApi[position] == -1) {
					isFree = -1;
				} else if (chargeApi[position] == 0) {
					isFree = 0;
				} else {
					isFree = 1;
				}
				activitylist_load.setVisibility(View.VISIBLE);
				activitylist_nd.setVisibility(View.GONE);
				activity_lv.setVisibility(View.INVISIBLE);
				getCache();
			}
			diss(act_isfree);
		}
	}

	// activeFilter is always set by diss before a pop is shown, so it is non-null here.
	@Override
	public void onDismiss() {
		((ImageView) activeFilter.getChildAt(1))
				.setImageResource(R.drawable.ic_gray_down);
		((TextView) activeFilter.getChildAt(0))
				.setTextColor(0xFF000000);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Location updates and the request thread are stopped when the screen is destroyed.
		mLocationClient.stop();
		activityInFoThread.stopRunnable();
	}
}

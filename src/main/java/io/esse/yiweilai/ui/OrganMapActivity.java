/*
 * Shows an organization's location on a Baidu map and plans a route to it from the device's
 * current position. setMap reads the coordinates from the organization in the intent and places a
 * marker. Only when both coordinates are present does it start location updates. Each successful
 * fix stores the device position in mLatitude and mLongitude and calls getRoute, which creates the
 * RoutePlanSearch and sends one driving search on the first fix. The travel-mode buttons in
 * onClick send walking, transit or driving searches, and the shared listener draws the first route
 * line, its total time and its steps, dismissing the loading popup.
 */
package io.esse.yiweilai.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;

import io.esse.yiweilai.R;
import io.esse.yiweilai.adapter.ActMapLIneAdapter;
import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.entity.Organization;
import io.esse.yiweilai.mapUtils.DrivingRouteOverlay;
import io.esse.yiweilai.mapUtils.TransitRouteOverlay;
import io.esse.yiweilai.mapUtils.WalkingRouteOverlay;
import io.esse.yiweilai.utils.Utils;
import io.esse.yiweilai.view.WrapSlidingDrawer;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 描述：组织地图
 */
public class OrganMapActivity extends Activity implements View.OnClickListener, 
		SlidingDrawer.OnDrawerCloseListener, SlidingDrawer.OnDrawerOpenListener {

	/** 返回 **/
	private ImageView back_none ;
	/** 名字 **/
	private TextView name_none ;

	/** 地图view**/
	private MapView mMapView ; 
	/** 百度地图 **/
	private BaiduMap mBaiduMap ;
	/** 路线查询 **/
	RoutePlanSearch mSearch ;
	/**
	 * Drawer holding the mode buttons, the route time and the step list; its open and close
	 * callbacks change the handle text.
	 */
	private WrapSlidingDrawer slidingdrawer ;
	/** 出行方式 **/
	private LinearLayout left_walk ;
	private LinearLayout left_bus ;
	private LinearLayout left_driv ;
	/** 路线 **/
	private LinearLayout right_bus ;
	private LinearLayout right_driv ;
	/** 上滑抽屉 **/
	private TextView handle_tv;
	/**
	 * Starts null, so the first tap on any mode button passes its repeat check.
	 */
	private View chosenMode ;
	/**
	 * Read once from the intent; setMap takes its coordinates as the route's end point.
	 */
	private Organization organization ;
	/**
	 * Cleared on each mode tap and refilled with the estimated time by the listener.
	 */
	private TextView line_time ;
	/**
	 * Shows the steps of the latest route; each successful result replaces its adapter.
	 */
	private ListView line_lv ;
	private PopupWindow loadPop ;

	public MyLocationListener mMyLocationListener;
	public LocationClient mLocationClient;
	private LocationClientOption.LocationMode locationMode = LocationClientOption.LocationMode.Hight_Accuracy;
	/**
	 * Coordinate system requested from the location SDK; the fixes are used unchanged as the route
	 * start point.
	 */
	private String coorType = "gcj02";//gcj02
	/**
	 * Interval passed to setScanSpan in milliseconds, so 600000 means a new fix about every ten
	 * minutes, each of which updates the start point.
	 */
	private int span = 600000;
	/** 组织经度**/
	private double lo;
	/** 组织纬度，自己经度纬度**/
	private double la, mLongitude = 0.0, mLatitude = 0.0;
	/** 组织经纬度是否为空**/
	private boolean noCoordinates = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Baidu map SDK has to be initialized before setContentView inflates the MapView in
		// the actmap layout.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.actmap);
		initView();
	}

	private void initView() {
		Intent intent = getIntent();
		organization = (Organization) intent.getSerializableExtra("organization");

		mMapView = (MapView)findViewById(R.id.bmapView);
		back_none = (ImageView)findViewById(R.id.back_none);
		back_none.setOnClickListener(this);
		name_none  = (TextView)findViewById(R.id.name_none);
		name_none.setText("组织地图");

		handle_tv = (TextView)findViewById(R.id.handle_tv);

		left_walk = (LinearLayout)findViewById(R.id.left_walk);
		left_bus = (LinearLayout)findViewById(R.id.left_bus);
		left_driv = (LinearLayout)findViewById(R.id.left_driv);
		line_time = (TextView)findViewById(R.id.line_time);
		right_bus = (LinearLayout)findViewById(R.id.right_bus);
		right_driv = (LinearLayout)findViewById(R.id.right_driv);
		slidingdrawer = (WrapSlidingDrawer)findViewById(R.id.slidingdrawer);
		slidingdrawer.setTouchableIds(new int[]{R.id.left_walk,R.id.left_bus,R.id.left_driv,
		R.id.line_time,R.id.right_bus,R.id.right_driv});
		slidingdrawer.setHandleId(R.id.handle_tv);

		line_lv  = (ListView)findViewById(R.id.line_lv);
		// One loading popup is shared by all searches; it is shown when a mode is tapped and
		// dismissed by the listener on both the failure and the success path.
		loadPop = Utils.getLoadPop(OrganMapActivity.this);

		click();

		// Without an organization setMap is skipped, so lo and la stay 0 and mSearch stays null,
		// which leaves every route button in onClick inactive.
		if(organization != null)
			setMap(organization);
	}
	private void click() {
		left_walk.setOnClickListener(this);
		left_bus.setOnClickListener(this);
		left_driv.setOnClickListener(this);
		right_bus.setOnClickListener(this);
		right_driv.setOnClickListener(this);
		slidingdrawer.setOnDrawerCloseListener(this);
		slidingdrawer.setOnDrawerOpenListener(this);
	}
	/**
	 * 初始化定位信息
	 */
	private void initLoca() {
		// 定位初始化
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);

		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(locationMode);// 设置定位模式
		option.setCoorType(coorType);// 设置返回的坐标类型
		option.setScanSpan(span);// 设置发起定位请求的间隔时间
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息

		// After start, the client delivers fixes to MyLocationListener about every span, and the
		// first successful one triggers the initial driving search through getRoute.
		mLocationClient.setLocOption(option);
		mLocationClient.requestLocation();
		mLocationClient.start();
	}
	/**
	 * 
	 * 描述：地图显示设置
	 * @param organization
	 */
	private void setMap(Organization organization) {
		String longitude = organization.getLongitude();
		String latitude = organization.getLatitude();
		//判断组织经度纬度是否为空，否则不定位
		if(Utils.isBlank(longitude) || Utils.isBlank(latitude) || longitude.equals("null") || latitude.equals("null")){
			Utils.showToast(OrganMapActivity.this, "组织经纬度为空， 定位失败");
			noCoordinates = true;
		}else {
			// mBaiduMap is assigned only on this branch, and route searches are sent only after
			// initLoca below yields a fix, so results reach the listener only once it is set.
			mBaiduMap = mMapView.getMap();
			// 普通地图
			mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

			initLoca();

			// parseDouble throws NumberFormatException on text that is not a number; LatLng takes
			// latitude first, so la comes before lo.
			lo = Double.parseDouble(longitude);
			la = Double.parseDouble(latitude);
			// 组织地址
			LatLng pt = new LatLng(la, lo);

			// 构建Marker图标
			BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
			// 构建MarkerOption，用于在地图上添加Marker
			OverlayOptions option = new MarkerOptions().position(pt).icon(bitmap);
			// 在地图上添加Marker，并显示
			mBaiduMap.addOverlay(option);

			//定位到组织位置
			MapStatus mMapStatus = new MapStatus.Builder().target(pt).zoom(17).build();
			// Centers the camera on the marker at zoom 17; a route overlay's zoomToSpan later
			// replaces this view.
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
			mBaiduMap.setMapStatus(mMapStatusUpdate);
		}

	}
	/**
	 * 
	 * 描述：路线查询结果监听
	 */
	OnGetRoutePlanResultListener listener = new OnGetRoutePlanResultListener() {
		@Override
		public void onGetWalkingRouteResult(WalkingRouteResult result) {
			// A null result or any error code other than NO_ERROR dismisses the loading popup and
			// shows a not-found toast, leaving the current map and list as they are.
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				Utils.disPop(loadPop);
				Toast.makeText(OrganMapActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
				return;
			}
			if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				return;
			}
			if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				Utils.disPop(loadPop);
				// Clearing the map removes the organization marker and any earlier route before
				// the new overlay is drawn.
				mBaiduMap.clear();
				WalkingRouteOverlay overlay = new WalkingRouteOverlay(mBaiduMap);
				// The new overlay becomes the marker click handler, replacing the previous route's
				// overlay.
				mBaiduMap.setOnMarkerClickListener(overlay);
				// Only the first route line is drawn, though the result may hold several.
				overlay.setData(result.getRouteLines().get(0));
				overlay.addToMap();
				overlay.zoomToSpan();
				// Walking time is the sum of step durations, e.g. steps of 120 and 300 give 420,
				// which Utils.DateToStringM formats for the label.
				int s = 0 ;
				for(int i = 0; i<result.getRouteLines().get(0).getAllStep().size() ;i++){
					s = s+result.getRouteLines().get(0).getAllStep().get(i).getDuration();
				}

				line_time.setText("约" + Utils.DateToStringM(s));
				// Steps are copied into a List<Object> for ActMapLIneAdapter, so walking, transit
				// and driving steps all share one adapter.
				List<Object> list = new ArrayList<Object>();
				list.addAll(result.getRouteLines().get(0).getAllStep());
				ActMapLIneAdapter actMapLIneAdapter = new ActMapLIneAdapter(OrganMapActivity.this, list);
				line_lv.setAdapter(actMapLIneAdapter);
			}
		}
		@Override
		public void onGetTransitRouteResult(TransitRouteResult result) {
			// A null here also comes from getBus when no city code is known.
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				Utils.disPop(loadPop);
				Toast.makeText(OrganMapActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
				return;
			}
			if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				return;
			}
			if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				Utils.disPop(loadPop);
				mBaiduMap.clear();
				TransitRouteOverlay overlay = new TransitRouteOverlay(mBaiduMap);
				mBaiduMap.setOnMarkerClickListener(overlay);
				overlay.setData(result.getRouteLines().get(0));
				overlay.addToMap();
				overlay.zoomToSpan();
				// Transit time is likewise summed over the steps of the first line.
				int s = 0 ;
				for(int i = 0; i<result.getRouteLines().get(0).getAllStep().size() ;i++){
					s = s+result.getRouteLines().get(0).getAllStep().get(i).getDuration();
				}
				line_time.setText("约" + Utils.DateToStringM(s));
				List<Object> list = new ArrayList<Object>();
				list.addAll(result.getRouteLines().get(0).getAllStep());
				ActMapLIneAdapter actMapLIneAdapter = new ActMapLIneAdapter(OrganMapActivity.this, list);
				line_lv.setAdapter(actMapLIneAdapter);
			}
		}
		@Override
		public void onGetDrivingRouteResult(DrivingRouteResult result) {
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				Utils.disPop(loadPop);
				Toast.makeText(OrganMapActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
				return;
			}
			if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				return;
			}
			if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				Utils.disPop(loadPop);
				mBaiduMap.clear();
				DrivingRouteOverlay overlay = new DrivingRouteOverlay(mBaiduMap);
				mBaiduMap.setOnMarkerClickListener(overlay);
				overlay.setData(result.getRouteLines().get(0));
				overlay.addToMap();
				overlay.zoomToSpan();
				// Driving time is taken from the route line's own duration rather than summed over
				// steps.
				int s = result.getRouteLines().get(0).getDuration();
				line_time.setText("约" + Utils.DateToStringM(s));
				List<Object> list = new ArrayList<Object>();
				list.addAll(result.getRouteLines().get(0).getAllStep());
				ActMapLIneAdapter actMapLIneAdapter = new ActMapLIneAdapter(OrganMapActivity.this, list);
				line_lv.setAdapter(actMapLIneAdapter);
			}
		}
	};
	/**
	 * Counts route searches started from location fixes. Only the first fix (searchCount == 0)
	 * sends a driving search; later fixes every span only update mLatitude and mLongitude.
	 */
	int searchCount = 0 ;
	/**
	 * 
	 * 描述：初始化路线查询
	 */
	public void getRoute(){
		// 初始化搜索模块，注册事件监听
		// Made on the first fix and kept for later ones, so onDestroy destroys the only instance.
		if (mSearch == null)
			mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(listener);

		// The start point is the latest fix; the end point is the organization's coordinates
		// parsed in setMap.
		PlanNode stNode = PlanNode.withLocation(new LatLng(mLatitude, mLongitude));
		PlanNode enNode = PlanNode.withLocation(new LatLng(la, lo));
		//注意：只在第一次循环获取最佳路线，后续选择路线方式则不重新获取
		if(searchCount == 0){
			searchCount++ ;
			getDriving(stNode, enNode);
		}
	}
	/**
	 * 
	 * 描述：步行路线的获取
	 * @param enNode 
	 * @param stNode 
	 */
	private void getWalk(PlanNode stNode, PlanNode enNode) {
		// The result arrives asynchronously in listener.onGetWalkingRouteResult.
		mSearch.walkingSearch((new WalkingRoutePlanOption())
				.from(stNode)
				.to(enNode));
	}
	/**
	 * 
	 * 描述：公交路线的获取
	 * @param enNode 
	 * @param stNode 
	 */
	private void getBus(PlanNode stNode, PlanNode enNode) {
		// With no city code no transit search is sent; the callback is told there is no result.
		if(Utils.isNotBlank(Constants.MYADDRESS.getCity_code()))
		mSearch.transitSearch((new TransitRoutePlanOption()).from(stNode).city(Constants.MYADDRESS.getCity_code())
		.to(enNode));
		else
			listener.onGetTransitRouteResult(null);
	}
	/**
	 *描述：实现开车路线的获取
	 * @param enNode 
	 * @param stNode 
	 */
	private void getDriving(PlanNode stNode, PlanNode enNode) {
		// Used both for the automatic first search and for the driving buttons; results go to
		// onGetDrivingRouteResult.
		mSearch.drivingSearch((new DrivingRoutePlanOption())
				.from(stNode)
				.to(enNode));
	}
	@Override
	public void onClick(View v) {
		// finish does not return from this method, but back_none then matches none of the route
		// branches below, so nothing more happens.
		if(v == back_none){//返回
			finish();
		}

		//经纬度不为空进行跟跟新
		if(lo != 0 && la != 0 && mSearch != null){
			// Reached only when setMap parsed nonzero coordinates and a location fix has made
			// mSearch. Blank coordinates leave lo and la at 0, and until the first fix there is no
			// start point, so every route button does nothing.
			PlanNode stNode = PlanNode.withLocation(new LatLng(mLatitude, mLongitude));
			PlanNode enNode = PlanNode.withLocation(new LatLng(la, lo));
			if(v == left_walk){//步行
				// chosenMode holds the last selected travel mode. Tapping the same mode again sends
				// no new search and keeps the current route.
				if(chosenMode != left_walk){
					// The popup is shown before the search so it covers the wait until the
					// listener dismisses it.
					loadPop.showAtLocation(v, Gravity.CENTER, 0, 0);
					line_time.setText("");
					chosenMode = left_walk ;
					// After walking, the left column offers only walking and the right column
					// offers bus and driving as the other modes.
					left_bus.setVisibility(View.GONE);
					left_driv.setVisibility(View.GONE);
					right_bus.setVisibility(View.VISIBLE);
					right_driv.setVisibility(View.VISIBLE);
					if(!noCoordinates)
						getWalk(stNode, enNode);
					else
						Utils.showToast(OrganMapActivity.this, "活动经纬度为空， 定位失败");
				}
			}else if(v == left_bus){//公交
				// Skipped when the last mode was either bus button, since transit was already
				// requested.
				if(chosenMode != left_bus && chosenMode != right_bus){
					loadPop.showAtLocation(v, Gravity.CENTER, 0, 0);
					line_time.setText("");
					chosenMode = left_bus ;
					// After bus, right_bus and left_driv hide, leaving driving on the right as the
					// other choice.
					right_bus.setVisibility(View.GONE);
					left_driv.setVisibility(View.GONE);
					right_driv.setVisibility(View.VISIBLE);
					if(!noCoordinates)
						getBus(stNode, enNode);
					else
						Utils.showToast(OrganMapActivity.this, "活动经纬度为空， 定位失败");
				}
			}else if(v == left_driv){//驾车
				// Skipped when the last mode was either driving button.
				if(chosenMode != left_driv && chosenMode != right_driv){
					loadPop.showAtLocation(v, Gravity.CENTER, 0, 0);
					line_time.setText("");
					chosenMode = left_driv ;
					// Driving restores the left bus and driving buttons and hides both right-hand
					// alternatives.
					left_bus.setVisibility(View.VISIBLE);
					left_driv.setVisibility(View.VISIBLE);
					right_bus.setVisibility(View.GONE);
					right_driv.setVisibility(View.GONE);
					if(!noCoordinates)
						getDriving(stNode, enNode);
					else
						Utils.showToast(OrganMapActivity.this, "活动经纬度为空， 定位失败");
				}
			}else if(v == right_bus){//公交
				// The right-hand buttons have no repeat check; each hides itself when tapped, so
				// it cannot be tapped again until another mode shows it.
				loadPop.showAtLocation(v, Gravity.CENTER, 0, 0);
				line_time.setText("");
				chosenMode = right_bus ;
				left_bus.setVisibility(View.VISIBLE);
				right_bus.setVisibility(View.GONE);
				if(!noCoordinates)
					getBus(stNode, enNode);
				else
					Utils.showToast(OrganMapActivity.this, "活动经纬度为空， 定位失败");
			}else if(v == right_driv){//驾车
				loadPop.showAtLocation(v, Gravity.CENTER, 0, 0);
				line_time.setText("");
				chosenMode = right_driv ;
				left_bus.setVisibility(View.VISIBLE);
				left_driv.setVisibility(View.VISIBLE);
				right_bus.setVisibility(View.GONE);
				right_driv.setVisibility(View.GONE);
				if(!noCoordinates)
					getDriving(stNode, enNode);
				else
					Utils.showToast(OrganMapActivity.this, "活动经纬度为空， 定位失败");
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mSearch exists only after a first fix and mLocationClient only after valid coordinates,
		// hence the null checks; stopping the client ends the fixes that would call getRoute.
		if(mSearch != null){
			mSearch.destroy();
		}
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		// The MapView is destroyed last, after the search and location client that feed it are
		// released.
		mMapView.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		//activity 恢复时同时恢复地图控件
		mMapView.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		//activity 暂停时同时暂停地图控件
		mMapView.onPause();
	}
	//定位SDK监听函数
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {

			// -1 matches no success type, so a null location is ignored.
			int tempType = -1 ;
			if( location != null){
				tempType = location.getLocType();
			}
			//当定位成功时 61：GPS定位结果
			//161：网络定位结果
			//65: 定位缓存的结果
			//66：离线定位结果
			if(tempType == BDLocation.TypeGpsLocation || tempType == BDLocation.TypeNetWorkLocation ||tempType == BDLocation.TypeCacheLocation || tempType == BDLocation.TypeOffLineLocation){
				mLongitude = location.getLongitude();// 经度
				mLatitude = location.getLatitude();// 纬度
				getRoute();
			}
		}
	}
	@Override
	public void onDrawerOpened() {
		// The handle text names the slide direction: down to see the map when open, up for route
		// details when closed.
		handle_tv.setText("下滑查看地图");
	}
	@Override
	public void onDrawerClosed() {
		handle_tv.setText("上滑查看路线详情");
	}
}

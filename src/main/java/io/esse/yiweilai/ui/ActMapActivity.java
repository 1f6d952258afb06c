/*
 * Shows an event's location on a Baidu map and plans a walking, transit or driving route to it
 * from the device's position, with the route's steps and total time in a sliding drawer. onCreate
 * calls initView, which reads the ActivityInfo extra and hands it to setMap. setMap checks the
 * coordinates, places a marker, creates the route search and starts location updates. The first
 * good location fix stores the device position and triggers a single driving search through
 * getRoute. Mode button taps start further searches, and the shared result listener draws the
 * first route line, fills the step list and closes the loading popup that each tap opened.
 */
package io.esse.yiweilai.ui;

import android.app.Activity;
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
import io.esse.yiweilai.entity.ActivityInfo;
import io.esse.yiweilai.mapUtils.DrivingRouteOverlay;
import io.esse.yiweilai.mapUtils.TransitRouteOverlay;
import io.esse.yiweilai.mapUtils.WalkingRouteOverlay;
import io.esse.yiweilai.utils.Utils;
import io.esse.yiweilai.view.WrapSlidingDrawer;

import java.util.ArrayList;
import java.util.List;

public class ActMapActivity extends Activity implements View.OnClickListener,
		SlidingDrawer.OnDrawerCloseListener, SlidingDrawer.OnDrawerOpenListener {
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private ImageView back_none;
	private TextView name_none;
	private TextView handle_tv;
	private LinearLayout left_walk;
	private LinearLayout left_bus;
	private LinearLayout left_driv;
	private LinearLayout right_bus;
	private LinearLayout right_driv;
	private WrapSlidingDrawer slidingdrawer;
	private ActivityInfo activityInfo;
	/**
	 * Event latitude and longitude, parsed from ActivityInfo in setMap; used as the end node of
	 * every search.
	 */
	private double la;
	private double lo;
	private TextView line_time;
	private ListView line_lv;
	private PopupWindow loadPop;
	/**
	 * The mode button tapped last; onClick uses it to ignore a repeat tap on the left buttons.
	 */
	private View chosenMode;
	private LocationClientOption.LocationMode locationMode = LocationClientOption.LocationMode.Hight_Accuracy;
	/**
	 * Coordinate system asked of the location client for its results.
	 */
	private String coorType = "gcj02";
	public LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;
	/**
	 * Interval between location requests: 10 * 60 * 1000 = 600,000 ms, so about one fix every ten
	 * minutes.
	 */
	private int span = 10 * 60 * 1000;
	/**
	 * Device position, written by MyLocationListener; it stays 0.0, 0.0 until a fix arrives, and
	 * any button tapped before then searches from that point.
	 */
	private double mLongitude = 0.0;
	private double mLatitude = 0.0;
	private boolean noCoordinates = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Baidu SDK must be initialized before setContentView inflates the layout that holds
		// the MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.actmap);
		initView();
	}

	private void initView() {
		// When the extra is missing, activityInfo is null and setMap is skipped, so neither the
		// map nor the search is set up.
		activityInfo = (ActivityInfo) getIntent().getSerializableExtra(
				"activityInfo");
		mMapView = (MapView) findViewById(R.id.bmapView);
		back_none = (ImageView) findViewById(R.id.back_none);
		back_none.setOnClickListener(this);
		name_none = (TextView) findViewById(R.id.name_none);
		name_none.setText("活动地图");

		handle_tv = (TextView) findViewById(R.id.handle_tv);
		left_walk = (LinearLayout) findViewById(R.id.left_walk);
		left_bus = (LinearLayout) findViewById(R.id.left_bus);
		left_driv = (LinearLayout) findViewById(R.id.left_driv);
		line_time = (TextView) findViewById(R.id.line_time);
		right_bus = (LinearLayout) findViewById(R.id.right_bus);
		right_driv = (LinearLayout) findViewById(R.id.right_driv);
		slidingdrawer = (WrapSlidingDrawer) findViewById(R.id.slidingdrawer);
		// The drawer receives the ids of the mode buttons and the time label, plus the id of its
		// handle on the next line.
		slidingdrawer.setTouchableIds(new int[] { R.id.left_walk,
				R.id.left_bus, R.id.left_driv, R.id.line_time, R.id.right_bus,
				R.id.right_driv });
		slidingdrawer.setHandleId(R.id.handle_tv);
		line_lv = (ListView) findViewById(R.id.line_lv);
		// One popup is shared by every search: onClick shows it and the result callbacks or the
		// failure branches close it.
		loadPop = Utils.getLoadPop(this);
		click();
		if (activityInfo != null) {
			setMap(activityInfo);
		}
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

	private void initLoca() {
		mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(locationMode);
		option.setCoorType(coorType);// 设置返回的定位结果坐标系
		option.setScanSpan(span);// 设置发起定位请求的间隔，int类型，单位ms
		/** 可选选项 **/
		option.setIsNeedAddress(true);// 设置需要地址信息
		mLocationClient.setLocOption(option);
		mLocationClient.requestLocation();
		mLocationClient.start();
	}

	/**
	 * A marker can only be placed if both coordinates are present. Blank strings and the literal
	 * text "null" count as missing.
	 */
	private void setMap(ActivityInfo activityInfo) {
		String longitude = activityInfo.getLongitude();
		String latitude = activityInfo.getLatitude();
		if (Utils.isBlank(longitude) || Utils.isBlank(latitude)
				|| longitude.equals("null") || latitude.equals("null")) {
			Utils.showToast(this, "活动经纬度为空， 定位失败");
			// noCoordinates makes every later route button show the toast instead of searching. On
			// this path mBaiduMap stays unset and location updates are never started.
			noCoordinates = true;
			return;
		}
		// Search and location are set up before the coordinates are parsed, so a fix can arrive
		// only after this method has returned on the main thread.
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(listener);
		initLoca();
		// parseDouble throws NumberFormatException for text that is not a number; the checks above
		// catch only blank and "null".
		lo = Double.parseDouble(longitude);
		la = Double.parseDouble(latitude);
		// LatLng takes latitude first, so la comes before lo here and in every PlanNode built
		// later.
		LatLng point = new LatLng(la, lo);
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_gcoding);
		OverlayOptions option = new MarkerOptions().position(point).icon(
				bitmap);
		mBaiduMap.addOverlay(option);
		// Centres the camera on the event marker at zoom level 17.
		MapStatus mMapStatus = new MapStatus.Builder().target(point).zoom(17)
				.build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mMapStatusUpdate);
	}

	/**
	 * Receives each location fix from the client started in initLoca. Only fixes of the four
	 * accepted types update the device position and call getRoute; after the first one, getRoute
	 * no longer searches.
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Receive Location
			int code = 0;
			// A null location leaves code at 0, which matches none of the accepted types, so it is
			// ignored.
			if (location != null) {
				code = location.getLocType();
			}
			if (code == BDLocation.TypeGpsLocation
					|| code == BDLocation.TypeNetWorkLocation
					|| code == BDLocation.TypeCacheLocation
					|| code == BDLocation.TypeOffLineLocation) {
				mLongitude = location.getLongitude();
				mLatitude = location.getLatitude();
				getRoute();
			}
		}
	}

	/**
	 * One listener serves all three search kinds. Each callback first closes the loading popup and
	 * shows a toast when the result is null or has an error. On NO_ERROR it replaces the map
	 * content with the first route line and lists that line's steps.
	 */
	OnGetRoutePlanResultListener listener = new OnGetRoutePlanResultListener() {
		@Override
		public void onGetWalkingRouteResult(WalkingRouteResult result) {
			Utils.disPop(loadPop);
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				Toast.makeText(ActMapActivity.this, "抱歉，未找到结果",
						Toast.LENGTH_SHORT).show();
			}
			// An ambiguous-address error returns early. Any other error falls through, but the
			// NO_ERROR check below skips it.
			if (result == null
					|| result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
				// 无结果，或起终点或途经点地址有岐义
				return;
			}
			if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				// clear removes every overlay, including the event marker from setMap and any
				// earlier route, before the new route is drawn.
				mBaiduMap.clear();
				WalkingRouteOverlay overlay = new WalkingRouteOverlay(mBaiduMap);// 创建WalkingRouteOverlay实例
				// The new overlay replaces any marker click listener set by an earlier result.
				mBaiduMap.setOnMarkerClickListener(overlay);
				// Only the first route line is drawn and listed, even when the search returns
				// several.
				overlay.setData(result.getRouteLines().get(0));// 设置一条步行路线方案
				overlay.addToMap();
				overlay.zoomToSpan();
				// The total time is the sum of the step durations; for example, steps of 120, 300
				// and 60 give s = 480, which Utils.DateToStringM turns into the label text.
				int s = 0;
				for (int i = 0; i < result.getRouteLines().get(0).getAllStep()
						.size(); i++) {
					s = s
							+ result.getRouteLines().get(0).getAllStep().get(i)
									.getDuration();
				}
				line_time.setText("约" + Utils.DateToStringM(s));
				// The list is typed as Object so that one adapter can take walking, transit and
				// driving steps.
				List<Object> list = new ArrayList<Object>();
				list.addAll(result.getRouteLines().get(0).getAllStep());
				ActMapLIneAdapter actMapLIneAdapter = new ActMapLIneAdapter(
						ActMapActivity.this, list);
				line_lv.setAdapter(actMapLIneAdapter);
			}
		}

		@Override
		public void onGetTransitRouteResult(TransitRouteResult result) {
			Utils.disPop(loadPop);
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				Toast.makeText(ActMapActivity.this, "抱歉，未找到结果",
						Toast.LENGTH_SHORT).show();
			}
			if (result == null
					|| result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
				// 无结果，或起终点或途经点地址有岐义
				return;
			}
			// Same flow as the walking callback, with a transit overlay and the transit line's
			// steps.
			if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				mBaiduMap.clear();
				TransitRouteOverlay overlay = new TransitRouteOverlay(mBaiduMap);// 创建TransitRouteOverlay实例
				mBaiduMap.setOnMarkerClickListener(overlay);
				overlay.setData(result.getRouteLines().get(0));// 设置一条公交路线方案
				overlay.addToMap();
				overlay.zoomToSpan();
				int s = 0;
				for (int i = 0; i < result.getRouteLines().get(0).getAllStep()
						.size(); i++) {
					s = s
							+ result.getRouteLines().get(0).getAllStep().get(i)
									.getDuration();
				}
				line_time.setText("约" + Utils.DateToStringM(s));
				List<Object> list = new ArrayList<Object>();
				list.addAll(result.getRouteLines().get(0).getAllStep());
				ActMapLIneAdapter actMapLIneAdapter = new ActMapLIneAdapter(
						ActMapActivity.this, list);
				line_lv.setAdapter(actMapLIneAdapter);
			}
		}

		@Override
		public void onGetDrivingRouteResult(DrivingRouteResult result) {
			Utils.disPop(loadPop);
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				Toast.makeText(ActMapActivity.this, "抱歉，未找到结果",
						Toast.LENGTH_SHORT).show();
			}
			if (result == null
					|| result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
				// 无结果，或起终点或途经点地址有岐义
				return;
			}
			if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				mBaiduMap.clear();
				DrivingRouteOverlay overlay = new DrivingRouteOverlay(mBaiduMap);// 创建DrivingRouteOverlay实例
				mBaiduMap.setOnMarkerClickListener(overlay);
				overlay.setData(result.getRouteLines().get(0));// 设置一条驾车路线方案
				overlay.addToMap();
				overlay.zoomToSpan();
				// Unlike walking and transit, the driving time is the duration of the whole line
				// rather than a sum over its steps.
				int s = result.getRouteLines().get(0).getDuration();
				line_time.setText("约" + Utils.DateToStringM(s));
				List<Object> list = new ArrayList<Object>();
				list.addAll(result.getRouteLines().get(0).getAllStep());
				ActMapLIneAdapter actMapLIneAdapter = new ActMapLIneAdapter(
						ActMapActivity.this, list);
				line_lv.setAdapter(actMapLIneAdapter);
			}
		}
	};
	/**
	 * Created in setMap, so it is null when the coordinates were missing; onDestroy checks for
	 * that.
	 */
	RoutePlanSearch mSearch;
	// 只在第一次定位成功时自动发起驾车路线搜索
	int searchCount = 0;

	public void getRoute() {
		PlanNode stNode = PlanNode.withLocation(new LatLng(mLatitude,
				mLongitude));
		PlanNode enNode = PlanNode.withLocation(new LatLng(la, lo));
		// Only the first successful fix starts a search automatically, and it is always a driving
		// search. Every search goes through the one mSearch made in setMap.
		if (searchCount==0) {
			searchCount++;
			getDriving(stNode,enNode);
		}
	}

	/**
	 * Each search returns at once. Its result arrives later in the matching callback of listener.
	 */
	private void getWalk(PlanNode stNode, PlanNode enNode) {
		mSearch.walkingSearch((new WalkingRoutePlanOption()).from(stNode).to(
				enNode));
	}

	private void getBus(PlanNode stNode, PlanNode enNode) {
		// A transit search needs a city. When the stored city code is blank, no request is sent
		// and no callback fires, so the loading popup is closed here.
		if (Utils.isNotBlank(Constants.MYADDRESS.getCity_code()))
			mSearch.transitSearch((new TransitRoutePlanOption()).from(stNode)
					.city(Constants.MYADDRESS.getCity_code()).to(enNode));
		else
			Utils.disPop(loadPop);
	}

	/**
	 * Used both by the first automatic search in getRoute and by the two driving buttons.
	 */
	private void getDriving(PlanNode stNode, PlanNode enNode) {
		mSearch.drivingSearch((new DrivingRoutePlanOption()).from(stNode).to(
				enNode));
	}

	@Override
	public void onClick(View v) {
		// The nodes are built on every click, the back button included, from whatever device
		// position is stored at that moment.
		PlanNode stNode = PlanNode.withLocation(new LatLng(mLatitude,
				mLongitude));
		PlanNode enNode = PlanNode.withLocation(new LatLng(la, lo));
		if (v == back_none) {
			this.finish();
		} else if (v == left_walk) {
			// chosenMode holds the mode last chosen, and a second tap on it is ignored. For bus and
			// driving, the left and right buttons count as the same mode. right_bus and right_driv
			// have no such check.
			if (chosenMode == left_walk) {
				return;
			}
			// The popup is shown before the search starts; if no callback follows, the else branch
			// or getBus closes it.
			loadPop.showAtLocation(
					getLayoutInflater().inflate(R.layout.actmap, null),
					Gravity.CENTER, 0, 0);
			line_time.setText("");
			chosenMode = left_walk;
			// After walking is chosen, bus and driving are offered only as the right-hand buttons.
			left_bus.setVisibility(View.GONE);
			left_driv.setVisibility(View.GONE);
			right_bus.setVisibility(View.VISIBLE);
			right_driv.setVisibility(View.VISIBLE);
			if (!noCoordinates) {
				getWalk(stNode, enNode);
			} else {
				Utils.disPop(loadPop);
				Utils.showToast(this, "活动经纬度为空， 定位失败");
			}
		} else if (v == left_bus) {
			if (chosenMode == left_bus || chosenMode == right_bus) {
				return;
			}
			loadPop.showAtLocation(
					getLayoutInflater().inflate(R.layout.actmap, null),
					Gravity.CENTER, 0, 0);
			line_time.setText("");
			chosenMode = left_bus;
			// After bus is chosen, only right_driv stays visible among the other mode buttons;
			// left_walk is not touched.
			right_bus.setVisibility(View.GONE);
			left_driv.setVisibility(View.GONE);
			right_driv.setVisibility(View.VISIBLE);
			if (!noCoordinates) {
				getBus(stNode, enNode);
			} else {
				Utils.disPop(loadPop);
				Utils.showToast(this, "活动经纬度为空， 定位失败");
			}
		} else if (v == left_driv) {
			if (chosenMode == left_driv || chosenMode == right_driv) {
				return;
			}
			loadPop.showAtLocation(
					getLayoutInflater().inflate(R.layout.actmap, null),
					Gravity.CENTER, 0, 0);
			line_time.setText("");
			chosenMode = left_driv;
			// Driving shows both left mode buttons again and hides both right ones.
			left_bus.setVisibility(View.VISIBLE);
			left_driv.setVisibility(View.VISIBLE);
			right_bus.setVisibility(View.GONE);
			right_driv.setVisibility(View.GONE);
			if (!noCoordinates) {
				getDriving(stNode, enNode);
			} else {
				Utils.disPop(loadPop);
				Utils.showToast(this, "活动经纬度为空， 定位失败");
			}
		} else if (v == right_bus) {
			loadPop.showAtLocation(
					getLayoutInflater().inflate(R.layout.actmap, null),
					Gravity.CENTER, 0, 0);
			line_time.setText("");
			chosenMode = right_bus;
			// Only the bus buttons are swapped here; the driving buttons keep the visibility they
			// had.
			left_bus.setVisibility(View.VISIBLE);
			right_bus.setVisibility(View.GONE);
			if (!noCoordinates) {
				getBus(stNode, enNode);
			} else {
				Utils.disPop(loadPop);
				Utils.showToast(this, "活动经纬度为空， 定位失败");
			}
		} else if (v == right_driv) {
			loadPop.showAtLocation(
					getLayoutInflater().inflate(R.layout.actmap, null),
					Gravity.CENTER, 0, 0);
			line_time.setText("");
			// Leaves the buttons in the same state as left_driv does, so either driving button
			// counts as the same mode for the repeat check.
			chosenMode = right_driv;
			left_bus.setVisibility(View.VISIBLE);
			left_driv.setVisibility(View.VISIBLE);
			right_bus.setVisibility(View.GONE);
			right_driv.setVisibility(View.GONE);
			if (!noCoordinates) {
				getDriving(stNode, enNode);
			} else {
				Utils.disPop(loadPop);
				Utils.showToast(this, "活动经纬度为空， 定位失败");
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mSearch != null) {
			mSearch.destroy();
		}
		// The location client exists only when setMap found coordinates, hence the null check. The
		// same applies to mSearch.
		if (mLocationClient != null) mLocationClient.stop(); 
		// MapView needs the activity's lifecycle calls forwarded to it; the same is done in
		// onResume and onPause.
		mMapView.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	public void onDrawerOpened() {
		// The handle text tells the user which way to slide, and onDrawerClosed swaps it back.
		handle_tv.setText("下滑查看地图");
	}

	@Override
	public void onDrawerClosed() {
		handle_tv.setText("上滑查看路线详情");
	}
}

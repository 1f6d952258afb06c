/*
 * Draws one route on a BaiduMap and frames the map on it. setData must come before addToMap or
 * zoomToSpan, since both read mRouteLine; points() flattens every step's way points, in step
 * order, into one list that both the polyline and the bounds use. Overlays are only added, never
 * removed, so each addToMap call draws the route again.
 */
package io.esse.yiweilai.mapUtils;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.ArrayList;
import java.util.List;

/**
 * 三种路线图层共用的部分：在地图上画出一条路线（起点、终点两个标记和经过各步途经点的折线），
 * 并把地图调整到正好显示整条路线
 */
abstract class RouteOverlay<L extends RouteLine<? extends RouteStep>> implements
		BaiduMap.OnMarkerClickListener {
	private final BaiduMap mBaiduMap;
	private L mRouteLine;

	RouteOverlay(BaiduMap baiduMap) {
		this.mBaiduMap = baiduMap;
	}

	/**
	 * 要画的路线，addToMap 之前设置
	 */
	public void setData(L routeLine) {
		this.mRouteLine = routeLine;
	}

	/**
	 * 依次加上起点标记、终点标记和路线折线
	 */
	public void addToMap() {
		// Dereferences the starting and terminal nodes directly, so a route missing either fails
		// here with a NullPointerException.
		mBaiduMap.addOverlay(new MarkerOptions().position(mRouteLine.getStarting().getLocation()));
		mBaiduMap.addOverlay(new MarkerOptions().position(mRouteLine.getTerminal().getLocation()));
		mBaiduMap.addOverlay(new PolylineOptions().points(points()));
	}

	/**
	 * 以路线的外接范围为地图状态：居中显示并缩放到能看到整条路线
	 */
	public void zoomToSpan() {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		// Both end nodes are included explicitly, so the bounds cover them even where no step
		// lists them among its way points.
		builder.include(mRouteLine.getStarting().getLocation());
		builder.include(mRouteLine.getTerminal().getLocation());
		for (LatLng point : points()) {
			builder.include(point);
		}
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
	}

	/**
	 * 点路线上的标记不做任何事，交给地图按默认处理
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}

	/**
	 * 各步的途经点按顺序连起来
	 */
	private List<LatLng> points() {
		List<LatLng> points = new ArrayList<LatLng>();
		for (RouteStep step : mRouteLine.getAllStep()) {
			points.addAll(step.getWayPoints());
		}
		return points;
	}
}

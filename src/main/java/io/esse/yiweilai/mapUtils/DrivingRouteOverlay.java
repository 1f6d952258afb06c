/*
 * Specialises RouteOverlay to driving routes; setData, addToMap and zoomToSpan all come from it
 * unchanged.
 */
package io.esse.yiweilai.mapUtils;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.DrivingRouteLine;

/**
 * 驾车路线图层：setData 设一条驾车路线，addToMap 画到地图上，zoomToSpan 把地图调整到整条路线
 */
public class DrivingRouteOverlay extends RouteOverlay<DrivingRouteLine> {
	public DrivingRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}
}

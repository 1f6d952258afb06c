/*
 * Specialises RouteOverlay to transit routes, adding no behaviour; all drawing and framing come
 * from it.
 */
package io.esse.yiweilai.mapUtils;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.TransitRouteLine;

/**
 * 公交路线图层：setData 设一条公交路线，addToMap 画到地图上，zoomToSpan 把地图调整到整条路线
 */
public class TransitRouteOverlay extends RouteOverlay<TransitRouteLine> {
	public TransitRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}
}

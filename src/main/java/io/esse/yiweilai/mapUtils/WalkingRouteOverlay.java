/*
 * Specialises RouteOverlay to walking routes without adding anything; drawing and framing are
 * inherited.
 */
package io.esse.yiweilai.mapUtils;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.WalkingRouteLine;

/**
 * 步行路线图层：setData 设一条步行路线，addToMap 画到地图上，zoomToSpan 把地图调整到整条路线
 */
public class WalkingRouteOverlay extends RouteOverlay<WalkingRouteLine> {
	public WalkingRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}
}

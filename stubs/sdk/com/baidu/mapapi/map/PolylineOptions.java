// Stand-in for Baidu's line description (no registry serves the SDK).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions extends OverlayOptions {
	private List<LatLng> points = new ArrayList<LatLng>();

	public PolylineOptions points(List<LatLng> points) {
		// Not checked in this stub, whereas the Baidu SDK rejects null or fewer than two points.
		this.points = points;
		return this;
	}

	@Override
	Overlay create() {
		return new Polyline(points);
	}
}

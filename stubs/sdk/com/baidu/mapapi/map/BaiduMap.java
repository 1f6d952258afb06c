// Stand-in for Baidu's map controller (no registry serves the SDK): instead of drawing, it keeps
// the map type, the overlays and the map status set on it. getOverlays() lists what would be drawn.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;

	private final MapView view;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private int mapType = MAP_TYPE_NORMAL;
	private MapStatus mapStatus;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public void setMapType(int mapType) {
		this.mapType = mapType;
	}

	public int getMapType() {
		return mapType;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.create();
		overlays.add(overlay);
		return overlay;
	}

	/** What is on the map, in the order it was added. */
	public List<Overlay> getOverlays() {
		return new ArrayList<Overlay>(overlays);
	}

	public void clear() {
		overlays.clear();
	}

	/** A status fitted to an area is fitted to the map view's size at the time of the call. */
	public void setMapStatus(MapStatusUpdate update) {
		mapStatus = update.statusFor(view.getWidth(), view.getHeight());
	}

	/** Null until a status is set. */
	public MapStatus getMapStatus() {
		return mapStatus;
	}

	/** Nothing is drawn, so no marker can be tapped and the listener is never called. */
	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}
}

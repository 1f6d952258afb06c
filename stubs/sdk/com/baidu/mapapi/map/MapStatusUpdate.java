// Stand-in for Baidu's map camera change (no registry serves the SDK): either a given status, or an
// area to fit. Zoom levels are those of web maps: at level z the world is 256 * 2^z pixels wide.
// The map goes from level 3 to level 21.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {
	private static final double TILE_SIZE = 256;
	private static final double MIN_ZOOM = 3;
	private static final double MAX_ZOOM = 21;

	private final MapStatus status;
	private final LatLngBounds bounds;

	MapStatusUpdate(MapStatus status, LatLngBounds bounds) {
		this.status = status;
		this.bounds = bounds;
	}

	/** The status this update gives a map of the given size in pixels. */
	MapStatus statusFor(int width, int height) {
		if (bounds == null) {
			return status;
		}
		// Spans as fractions of the world's width and height (Mercator projection).
		double spanX = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
		double spanY = (mercator(bounds.northeast.latitude) - mercator(bounds.southwest.latitude))
				/ (2 * Math.PI);
		double zoom = Math.min(fit(width, spanX), fit(height, spanY));
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		return new MapStatus(bounds.getCenter(), (float) zoom, bounds);
	}

	private static double mercator(double latitude) {
		double phi = Math.toRadians(latitude);
		return Math.log(Math.tan(Math.PI / 4 + phi / 2));
	}

	/** The highest zoom at which the span fits in the given number of pixels. */
	private static double fit(int pixels, double span) {
		if (span == 0) {
			return MAX_ZOOM;
		}
		return Math.log(pixels / (TILE_SIZE * span)) / Math.log(2);
	}
}

// Stand-in for Baidu's map coordinate (no registry serves the SDK): a latitude and a longitude in
// degrees, latitude first.
package com.baidu.mapapi.model;

public final class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}

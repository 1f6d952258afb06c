// Stand-in for Baidu's marker image (no registry serves the SDK): nothing is drawn, so it only
// records which drawable it was made from.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	public int getResourceId() {
		return resourceId;
	}
}

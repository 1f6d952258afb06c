// Stand-in for Baidu's location callback interface (no registry serves the SDK).
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}

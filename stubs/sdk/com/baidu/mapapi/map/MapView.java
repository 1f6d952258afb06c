// Stand-in for Baidu's map view (no registry serves the SDK, and there are no map tiles to draw): a
// blank view holding the BaiduMap that keeps what the app puts on the map.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
	private final BaiduMap map = new BaiduMap(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	/** Nothing is drawn or fetched, so there is nothing to resume, pause or release. */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}

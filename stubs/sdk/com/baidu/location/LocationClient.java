// Stand-in for Baidu's location client, a device: it reports the position that the setting
// (system property) "stub.location" names as "longitude,latitude,province,city,district", or a
// result without a fix when that setting is absent. Results reach the listeners on the main
// thread, after the call that asked for them has returned.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler main = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/** Asks for one fix; answered only while the client is started. */
	public void requestLocation() {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (started) {
					report();
				}
			}
		});
	}

	public void start() {
		started = true;
		// Reports once only. The Baidu SDK repeats the report every scan span of at least 1000 ms,
		// but this stub reads only the option's address flag.
		requestLocation();
	}

	public void stop() {
		started = false;
	}

	private void report() {
		BDLocation location = locate();
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
	}

	private BDLocation locate() {
		String setting = System.getProperty("stub.location");
		String[] parts = setting == null ? new String[0] : setting.split(",", -1);
		if (parts.length != 5) {
			return new BDLocation(BDLocation.TypeServerError, 0, 0, null, null, null);
		}
		return new BDLocation(BDLocation.TypeGpsLocation, Double.parseDouble(parts[0]),
				Double.parseDouble(parts[1]), option.needAddress ? parts[2] : null,
				option.needAddress ? parts[3] : null, option.needAddress ? parts[4] : null);
	}
}

// Stand-in for Baidu's map SDK initialiser (no registry serves the SDK). The stand-in map needs no
// set-up, so there is nothing to do.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	/**
	 * Empty in this stub, whereas the Baidu SDK needs this call to set itself up before any
	 * MapView is made.
	 */
	public static void initialize(Context context) {
	}
}

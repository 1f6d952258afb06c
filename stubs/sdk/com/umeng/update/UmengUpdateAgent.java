// Stand-in for Umeng's update agent (no registry serves the SDK, and there is no update server):
// a check answers "no update" (status 1) through the listener, on the main thread, after the call
// that asked for it has returned.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static UmengUpdateListener listener;

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void forceUpdate(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onUpdateReturned(1, null);
				}
			}
		});
	}

	/** Never reached: no update is ever offered. */
	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
	}
}

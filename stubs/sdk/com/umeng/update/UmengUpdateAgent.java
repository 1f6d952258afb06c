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

	/** The check that runs at start: answered like forceUpdate. */
	public static void update(Context context) {
		forceUpdate(context);
	}

	/** Whether to check the SDK's own set-up first; there is none here. */
	public static void setUpdateCheckConfig(boolean check) {
	}

	public static void forceUpdate(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					// Always 1, no update, here; Umeng's agent reports what its update server
					// answers.
					listener.onUpdateReturned(1, null);
				}
			}
		});
	}

	/** Never reached: no update is ever offered. */
	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
	}
}

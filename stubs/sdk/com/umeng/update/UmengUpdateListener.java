// Stand-in for Umeng's update callback (no registry serves the SDK).
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}

// Stand-in for Umeng's share platform keys (no registry serves the SDK). No social app is reached
// from here, so the keys are not needed and not kept.
package com.umeng.socialize;

public class PlatformConfig {
	public static void setWeixin(String appId, String appSecret) {
	}

	public static void setSinaWeibo(String appKey, String appSecret) {
	}

	public static void setQQZone(String appId, String appKey) {
	}
}

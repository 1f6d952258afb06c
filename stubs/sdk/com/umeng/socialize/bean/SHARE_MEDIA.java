// Stand-in for Umeng's list of share platforms (no registry serves the SDK): the platforms the
// app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, SINA, QQ, QZONE
}

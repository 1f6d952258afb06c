// Stand-in for Umeng's WeChat callback screen (no registry serves the SDK, and WeChat never calls
// back here): it closes as soon as it is opened.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}

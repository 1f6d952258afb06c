// Stand-in for Umeng's Sina Weibo share callback screen (no registry serves the SDK, and Weibo
// never calls back here): it closes as soon as it is opened.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}

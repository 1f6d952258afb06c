/*
 * Empty subclass; every callback behaviour comes from the library's WXCallbackActivity.
 */
package io.esse.yiweilai.umapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}

/*
 * Empty subclass; all share-callback handling is inherited from WBShareCallBackActivity.
 */
package io.esse.yiweilai.umapi;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends  WBShareCallBackActivity{

}

/*
 * Reports a completed share of an activity on the shared executor; on retcode 0 the whole reply
 * JSONObject goes to the Handler as msg.obj under what, otherwise to ErrorCode.judge.
 */
package io.esse.yiweilai.thread;

import android.os.Handler;
import android.os.Message;

import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.constants.ErrorCode;
import io.esse.yiweilai.httpUtils.HttpUtils;
import io.esse.yiweilai.myApplication.MyApplication;
import io.esse.yiweilai.utils.DataSplice;
import io.esse.yiweilai.utils.Utils;

import org.json.JSONObject;

public class ShareThread {

    /**
     * Static, and the Future returned by submit is dropped, so unlike the other request classes
     * this task cannot be cancelled.
     */
    public static void shareCompleteHttp(final Handler handle, final int what, final String activityId) {
        MyApplication.executorService.submit(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = DataSplice.shareComplete(activityId);
                String data = HttpUtils.getDataForPost(Constants.HTTPURLV1,jsonObject);
                JSONObject object = Utils.string2JsonObject(data);
                // A reply missing retcode also counts as success, because optInt defaults to 0.
                if (object!= null && object.optInt("retcode") == 0){
                    Message msg = handle.obtainMessage(what,object);
                    handle.sendMessage(msg);
                }else {
                    ErrorCode.judge(handle,object);
                }
            }
        });
    }
}

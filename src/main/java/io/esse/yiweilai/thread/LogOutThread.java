/*
 * Sends the sign-out request for sid on the shared executor and always reports to the Handler with
 * what 0 and the raw reply string. On a failed or unparsable reply ErrorCode.judge runs first, and
 * the what-0 message still follows it.
 */
package io.esse.yiweilai.thread;

import android.os.Handler;

import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.constants.ErrorCode;
import io.esse.yiweilai.httpUtils.HttpUtils;
import io.esse.yiweilai.myApplication.MyApplication;
import io.esse.yiweilai.utils.DataSplice;
import io.esse.yiweilai.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class LogOutThread {
    public List<Future<?>> futureList = new ArrayList<>();
    //退出app
    public void logOutHttp(final Handler handler, final String sid) {
        Future<?> future = MyApplication.executorService.submit(new Runnable() {
            @Override
            public void run() {
                JSONObject obj = DataSplice.loginOut(sid);
                // The Handler later receives this string, not the parsed object.
                String str = HttpUtils.getDataForPost(Constants.HTTPURLV1, obj);
                JSONObject jb = Utils.string2JsonObject(str);
                //接收返回数据存到返回对象里
                if (jb == null || jb.optInt("retcode") != 0){
                    // The failure is not returned here, so execution continues to the
                    // unconditional message below.
                    ErrorCode.judge(handler, jb);
                }
                // 无论结果如何都通知主线程
                handler.sendMessage(handler.obtainMessage(0, str));
            }
        });
        futureList.add(future);
    }

    //关闭线程
    public void stopRunnable() {
        // cancel(true) drops a queued logout; one that is already posting may still send its
        // message, because run() never checks the interrupt flag.
        for (int i = 0; i < futureList.size(); i++) {
            futureList.get(i).cancel(true);
        }
    }
}

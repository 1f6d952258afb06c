/*
 * Sends phone, code and pass through DataSplice.findPsd as one post to Constants.HTTPURLV1 on the
 * shared executor, reports the outcome to a Handler, and keeps each Future so stopRunnable can
 * cancel it.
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

public class FindPsdThread {
    public List<Future<?>> futureList = new ArrayList<>();
    //修改密码
    public void findPsdHttp(final Handler handler, final String phone, final String code, final String pass) {
        // Success sends what 0 with the response object, and everything else goes to
        // ErrorCode.judge.
        Future<?> future = MyApplication.executorService.submit(new Runnable() {
            @Override
            public void run() {
                JSONObject obj = DataSplice.findPsd(phone, code, pass);
                String str = HttpUtils.getDataForPost(Constants.HTTPURLV1, obj);
                // A null parse result reaches ErrorCode.judge as null, while a reply without
                // retcode reads as 0 through optInt and counts as success.
                JSONObject jb = Utils.string2JsonObject(str);
                //接收返回数据存到返回对象里
                if (jb != null && jb.optInt("retcode") == 0) {
                    //把子线程的返回数据发送给主线程
                    handler.sendMessage(handler.obtainMessage(0, jb));
                } else {
                    ErrorCode.judge(handler, jb);
                }
            }
        });
        futureList.add(future);
    }

    //关闭线程
    public void stopRunnable() {
        // cancel(true) on a task that is already running only interrupts its thread, and run()
        // never checks that flag itself.
        for (int i = 0; i < futureList.size(); i++) {
            futureList.get(i).cancel(true);
        }
    }
}

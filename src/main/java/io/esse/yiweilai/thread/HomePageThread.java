/*
 * Loads the home screen data: activities for an address code, recommended activities, articles for
 * a tag and the carousel adverts. Each method submits one task to MyApplication.executorService
 * that builds its request with DataSplice and posts it to Constants.HTTPURLV1. On retcode 0 it
 * sends the DataResolve result to the Handler under the caller's what, and other replies go to
 * ErrorCode.judge. The futures are private here, so stopRunnable is the only way to cancel them.
 */
package io.esse.yiweilai.thread;

import android.os.Handler;
import android.os.Message;

import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.constants.ErrorCode;
import io.esse.yiweilai.entity.ActivityInfo;
import io.esse.yiweilai.entity.Advertising;
import io.esse.yiweilai.entity.Article;
import io.esse.yiweilai.httpUtils.HttpUtils;
import io.esse.yiweilai.myApplication.MyApplication;
import io.esse.yiweilai.utils.DataResolve;
import io.esse.yiweilai.utils.DataSplice;
import io.esse.yiweilai.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomePageThread {
    private List<Future<?>> futureList = new ArrayList<>();
    //进入app获取activity数据
    public void getActivityHttp(final Handler handler, final int what, final String addrcode) {
        Future<?> future = MyApplication.executorService.submit(new Runnable() {
            @Override
            public void run() {
                // The fixed "4", "1", -1 and the five nulls are passed through unchanged; only
                // addrcode comes from the caller.
                JSONObject jsonObject = DataSplice.activity_get_list("4", "1", -1,
                        addrcode, null, null,
                        null, null, null);
                String s = HttpUtils.getDataForPost(Constants.HTTPURLV1, jsonObject);
                JSONObject obj = Utils.string2JsonObject(s);
                if (obj != null && obj.optInt("retcode") == 0) {
                    JSONArray ja = obj.optJSONArray("retbody");
                    // Same resolver as getRecommendActivity, so both methods hand the Handler a
                    // List<ActivityInfo>, and a Handler can only tell them apart by what.
                    List<ActivityInfo> list = DataResolve.resolveRecomActivityList(ja);
                    Message msg = handler.obtainMessage(what, list);
                    handler.sendMessage(msg);
                } else {
                    ErrorCode.judge(handler, obj);
                }
            }
        });
        futureList.add(future);
    }
    //先获取推荐活动
    public void getRecommendActivity(final Handler handler, final  int what){
        Future<?> future = MyApplication.executorService.submit(new Runnable() {
            @Override
            public void run() {
                // Uses the same "4" and "1" as getActivityHttp, but no address code.
                JSONObject jsonObject = DataSplice.activity_get_recommend("4", "1");
                String s = HttpUtils.getDataForPost(Constants.HTTPURLV1, jsonObject);
                JSONObject obj = Utils.string2JsonObject(s);
                if (obj != null && obj.optInt("retcode") == 0) {
                    JSONArray ja = obj.optJSONArray("retbody");
                    List<ActivityInfo> list = DataResolve.resolveRecomActivityList(ja);
                    Message msg = handler.obtainMessage(what, list);
                    handler.sendMessage(msg);
                } else {
                    ErrorCode.judge(handler, obj);
                }
            }
        });
        futureList.add(future);
    }

    /**
     * Fetches the articles for tag; the Handler receives a List<Article> under what.
     */
    public void getArticleHttp(final Handler handler, final int what, final String tag) {
        Future<?> future = MyApplication.executorService.submit(new Runnable() {
            @Override
            public void run() {
                // Only tag varies; "4", "1" and the trailing null are fixed, as in the activity
                // requests.
                JSONObject jsonObject = DataSplice.getNewList("4", "1", tag,
                        null);
                String s = HttpUtils.getDataForPost(Constants.HTTPURLV1, jsonObject);
                JSONObject obj = Utils.string2JsonObject(s);
                if (obj != null && obj.optInt("retcode") == 0) {
                    JSONArray ja = obj.optJSONArray("retbody");
                    List<Article> list = DataResolve.resolveNewList(ja);
                    Message msg = handler.obtainMessage(what, list);
                    handler.sendMessage(msg);
                } else {
                    ErrorCode.judge(handler, obj);
                }
            }
        });
        futureList.add(future);
    }

    //获取广告列表
    public void getAdvHttp(final Handler handler, final int what) {
        Future<?> future = MyApplication.executorService.submit(new Runnable() {
            @Override
            public void run() {
                // The advert request takes no arguments, so it is the same on every call.
                JSONObject jsonObject = DataSplice.carousel_get_list();
                String s = HttpUtils.getDataForPost(Constants.HTTPURLV1, jsonObject);
                JSONObject obj = Utils.string2JsonObject(s);
                if (obj != null && obj.optInt("retcode") == 0) {
                    JSONArray ja = obj.optJSONArray("retbody");
                    List<Advertising> ads = DataResolve.resolveAdvertisingList(ja);
                    //接收子线程返回的数据
                    handler.sendMessage(handler.obtainMessage(what, ads));
                } else {
                    ErrorCode.judge(handler, obj);
                }
            }
        });
        futureList.add(future);
    }

    public void stopRunnable() {
        // Cancels every queued or running task started by this instance; cancel on a finished
        // Future returns false and leaves it alone.
        for (int i = 0; i < futureList.size(); i++) {
            futureList.get(i).cancel(true);
        }
    }

}

/*
 * Posts a new activity comment and fetches an activity's comment list on
 * MyApplication.executorService, in the same pattern as the other request classes. DataSplice
 * builds the request and HttpUtils posts it to Constants.HTTPURLV1. A retcode of 0 sends the
 * caller's what to the Handler, and any other reply goes to ErrorCode.judge. Futures are kept so
 * stopRunnable can cancel them.
 */
package io.esse.yiweilai.thread;

import android.os.Handler;

import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.constants.ErrorCode;
import io.esse.yiweilai.entity.Comment;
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

public class CommentThread {
    public List<Future<?>> futureList = new ArrayList<>();
    //活动评论提交
    public void activityInfoCommentHttp(final Handler handler, final int what, final String activity_id, final String comment,
                                          final int rank, final List<String> thumbnail, final int photo_number) {
        Future<?> future = MyApplication.executorService.submit(new Runnable() {
            @Override
            public void run() {
                // rank, the thumbnail list and photo_number are passed to DataSplice separately,
                // so keeping photo_number in step with the list is up to the caller or DataSplice.
                JSONObject obj = DataSplice.activityCommentSplice(activity_id, comment, rank,
                        thumbnail, photo_number);
                String str = HttpUtils.getDataForPost(Constants.HTTPURLV1, obj);
                // A reply lacking retcode reads as 0 through optInt, so it is handled as a
                // successful submission.
                JSONObject jb = Utils.string2JsonObject(str);
                //接收返回数据存到返回对象里
                if (jb != null && jb.optInt("retcode") == 0){
                    //接收子线程返回的数据
                    handler.sendMessage(handler.obtainMessage(what, jb));
                } else {
                    ErrorCode.judge(handler, jb);
                }
            }
        });
        futureList.add(future);
    }

    //活动评论列表
    public void getActivityInfoCommentHttp(final Handler handler, final int what, final String activity_id) {
        Future<?> future = MyApplication.executorService.submit(new Runnable() {
            @Override
            public void run() {
                JSONObject obj = DataSplice.getActivityCommentSplice(activity_id);
                String str = HttpUtils.getDataForPost(Constants.HTTPURLV1, obj);
                JSONObject jb = Utils.string2JsonObject(str);
                //接收返回数据存到返回对象里
                if (jb != null && jb.optInt("retcode") == 0){
                    //接收子线程返回的数据
                    JSONArray ja =  jb.optJSONArray("retbody");
                    // The Handler receives a List<Comment>; when retbody is missing, optJSONArray
                    // gives null and DataResolve gets that null.
                    List<Comment> comments = DataResolve.resolveCommentList(ja);
                    handler.sendMessage(handler.obtainMessage(what, comments));
                } else {
                    ErrorCode.judge(handler, jb);
                }
            }
        });
        futureList.add(future);
    }
    //关闭线程
    public void stopRunnable() {
        // Cancels every future this instance has queued; already finished ones are unaffected.
        for (int i = 0; i < futureList.size(); i++) {
            futureList.get(i).cancel(true);
        }
    }
}

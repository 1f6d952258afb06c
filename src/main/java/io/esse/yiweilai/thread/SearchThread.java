/*
 * Runs the home-page search requests on the shared MyApplication executor. Each public method
 * submits a task that builds a request JSON with DataSplice, posts it to Constants.HTTPURLV1,
 * parses the reply and, when retcode is 0, resolves retbody into a typed list sent to the caller's
 * Handler under the given what code. Any other reply, including a null parse result, goes to
 * ErrorCode.judge. Every submitted Future is kept in futureList so that stopRunnable can cancel
 * them all.
 */
package io.esse.yiweilai.thread;

import android.os.Handler;
import android.os.Message;

import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.constants.ErrorCode;
import io.esse.yiweilai.entity.ActivityInfo;
import io.esse.yiweilai.entity.Article;
import io.esse.yiweilai.entity.TagEntity;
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

/**
 * 主页搜索
 */
public class SearchThread {
    /**
     * Futures of the tasks this instance submitted, in submission order; entries are only
     * appended, and stopRunnable cancels them without removing them.
     */
    public List<Future<?>> futureList = new ArrayList<>();


    /**
     * Forwards to DataSplice.activity_get_list as pageSize, pageNo, -1, null, null, name, null,
     * null, tagName; name comes before tagName here, while getNewHttp takes tag before name, so
     * callers must watch the argument order.
     */
    public void getActivityHttp(final Handler handle, final int what, final String pageSize,final String pageNo,  final String name,final String tagName) {
        Future<?> future = MyApplication.executorService.submit(new Runnable() {
            @Override
            public void run() {
                JSONObject requestJson = DataSplice.activity_get_list(pageSize,pageNo,-1,null,null,name,null,null,tagName);
                String data = HttpUtils.getDataForPost(Constants.HTTPURLV1, requestJson);
                JSONObject jsonObject = Utils.string2JsonObject(data);
                // optInt returns 0 when retcode is absent, so a reply object without that key also
                // counts as success; a null result from string2JsonObject falls to the error
                // branch.
                if (jsonObject!= null && jsonObject.optInt("retcode") == 0) {  //request请求success 获取到数据
                    JSONArray jsonArray = jsonObject.optJSONArray("retbody");
                    List<ActivityInfo> list = DataResolve.resolveRecomActivityList(jsonArray);
                    // obtainMessage sets msg.what to what and msg.obj to the resolved list, and
                    // sendMessage queues it for the Handler's own thread, so results are read
                    // there rather than on the pool thread.
                    Message msg = handle.obtainMessage(what, list);
                    handle.sendMessage(msg);
                }else  {   //code!=0  失败
                    // ErrorCode.judge also receives null here when string2JsonObject returned
                    // null.
                    ErrorCode.judge(handle,jsonObject);
                }
            }
        });
        // The Future is tracked only after submit returns, so the task may already be running or
        // done; cancelling it later cannot recall a message it has already sent.
        futureList.add(future);
    }
    /**
     * Same request flow as getActivityHttp, but the reply's retbody is resolved into Article
     * objects by DataResolve.resolveNewList.
     */
    public void getNewHttp(final Handler handle, final int what, final String pageSize, final String pageNo, final String tag,final String name) {
        Future<?> future = MyApplication.executorService.submit(new Runnable() {
            @Override
            public void run() {
                JSONObject requestJson = DataSplice.getNewList(pageSize,pageNo,tag,name);
                String data = HttpUtils.getDataForPost(Constants.HTTPURLV1, requestJson);
                JSONObject jsonObject = Utils.string2JsonObject(data);
                if (jsonObject!=null&&jsonObject.optInt("retcode") == 0) {  //request请求success 获取到数据
                    JSONArray jsonArray = jsonObject.optJSONArray("retbody");
                    List<Article> list = DataResolve.resolveNewList(jsonArray);
                    Message msg = handle.obtainMessage(what, list);
                    handle.sendMessage(msg);
                }else  {
                    ErrorCode.judge(handle,jsonObject);
                }
            }
        });
        futureList.add(future);
    }
    //根据活动类型获取子标签
    public  void getActTag(final Handler handle, final  int what, final String type){
        // Sends only the type to DataSplice.getTagList, and on success posts the TagEntity list
        // built from retbody.
        Future<?> future = MyApplication.executorService.submit(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = DataSplice.getTagList(type);
                String data = HttpUtils.getDataForPost(Constants.HTTPURLV1, jsonObject);
                JSONObject jsonData = Utils.string2JsonObject(data);
                if (jsonData!=null&&jsonData.optInt("retcode") == 0) {  //request请求success 获取到数据
                    JSONArray jsonArray = jsonData.optJSONArray("retbody");
                    List<TagEntity> list = DataResolve.resolveActTagList(jsonArray);
                    Message msg = handle.obtainMessage(what, list);
                    handle.sendMessage(msg);
                }else  {
                    ErrorCode.judge(handle,jsonData);
                }
            }
        });
        futureList.add(future);
    }
    /**
     * cancel(true) keeps queued tasks from ever running and interrupts running ones; a task
     * already past its HTTP call may still deliver its message after this returns.
     */
    public void stopRunnable(){
        for (int i=0;i<futureList.size();i++){
            futureList.get(i).cancel(true);
        }
    }
}

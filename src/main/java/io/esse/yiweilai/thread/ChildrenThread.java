/*
 * Runs each child-profile request (list, create, detail, update, delete, growth data) as a task on
 * the shared MyApplication.executorService and reports back through the caller's Handler. Every
 * task follows the same path: DataSplice builds the JSON request, HttpUtils posts it to
 * Constants.HTTPURLV1 and Utils parses the reply. A retcode of 0 sends a message whose obj is
 * either a DataResolve entity or the raw reply object. Any other reply, including a null parse
 * result, goes to ErrorCode.judge. Each Future is kept in futureList so stopRunnable can cancel
 * every task started through this instance.
 */
package io.esse.yiweilai.thread;

import android.os.Handler;

import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.constants.ErrorCode;
import io.esse.yiweilai.entity.ChildData;
import io.esse.yiweilai.entity.Children;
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

public class ChildrenThread {
    /**
     * Every method appends here and no method in this class removes entries, so the list also
     * holds finished futures; cancelling those in stopRunnable returns false and has no other
     * effect.
     */
    public List<Future<?>> futureList = new ArrayList<>();
    //孩子列表
    public void getChildrenHttp(final Handler handler, final int what) {
        // The network call runs off the calling thread, and the result reaches the Handler's own
        // thread through sendMessage, so UI work belongs in the Handler, not in run().
        Future<?> future = MyApplication.executorService.submit(new Runnable() {
            @Override
            public void run() {
                // Only the action name goes into the request, while the other requests here also
                // carry a child id or profile fields.
                JSONObject obj = DataSplice.getMCAList("family_child_list");
                String str = HttpUtils.getDataForPost(Constants.HTTPURLV1, obj);
                // If parsing yields null, the check below fails and ErrorCode.judge receives null.
                JSONObject jb = Utils.string2JsonObject(str);
                //接收返回数据存到返回对象里
                if (jb != null && jb.optInt("retcode") == 0){
                    // optInt yields 0 when retcode is absent, so a reply without that key also
                    // takes the success branch; retbody may then be null and is passed on as is.
                    JSONArray ja = jb.optJSONArray("retbody");
                    // The message's what is the caller's value, so one Handler can tell this list
                    // reply from the other requests it receives.
                    List<Children> children = DataResolve.resolveChildrenList(ja);
                    //接收子线程返回的数据
                    handler.sendMessage(handler.obtainMessage(what, children));
                } else {
                    ErrorCode.judge(handler, jb);
                }
            }
        });
        futureList.add(future);
    }
    //完善孩子信息
    public void perfectChildrenInfoHttp(final Handler handler, final String name, final String nickName, final String sex,
                                        final String age, final String birthday, final double height, final double weight,
                                        final String school, final String description, final String avatar) {
        // This method takes no what argument, so success always arrives as what 0 with the raw
        // reply object; a Handler that also uses 0 for another request cannot tell the two apart.
        Future<?> future = MyApplication.executorService.submit(new Runnable() {
            @Override
            public void run() {
                // Height and weight are sent as doubles, and the remaining fields are passed to
                // DataSplice as given, nulls included.
                JSONObject obj = DataSplice.childSplice(name, nickName, sex, age, birthday, height,
                weight, school, description, avatar);
                String str = HttpUtils.getDataForPost(Constants.HTTPURLV1, obj);
                JSONObject jb = Utils.string2JsonObject(str);
                //接收返回数据存到返回对象里
                if (jb != null && jb.optInt("retcode") == 0){
                    //接收子线程返回的数据
                    handler.sendMessage(handler.obtainMessage(0, jb));
                } else {
                    ErrorCode.judge(handler, jb);
                }
            }
        });
        futureList.add(future);
    }
    //获取孩子详细信息
    public void getChildrenDetailHttp(final Handler handler, final int what, final String id) {
        Future<?> future = MyApplication.executorService.submit(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = DataSplice.getChildrenDetail(id);
                String str = HttpUtils.getDataForPost(Constants.HTTPURLV1, jsonObject);
                JSONObject jsonObject1 = Utils.string2JsonObject(str);
                if (jsonObject1 != null && jsonObject1.optInt("retcode") == 0){
                    // optJSONObject returns null when retbody is missing or is not an object, and
                    // that null goes straight to resolveChildren.
                    Children children = DataResolve.resolveChildren(jsonObject1.optJSONObject("retbody"));
                    handler.sendMessage(handler.obtainMessage(what, children));
                } else {
                    ErrorCode.judge(handler, jsonObject1);
                }
            }
        });
        futureList.add(future);
    }
    //更新孩子信息
    public void updateChildrenInfoHttp(final Handler handler, final int what, final String id, final String name, final String nickName, final String sex,
                                       final String age, final String birthday, final double height, final double weight,
                                       final String school, final String description, final String avatar) {
        Future<?> future = MyApplication.executorService.submit(new Runnable() {
            @Override
            public void run() {
                // id goes between description and avatar in this call, not first as in this
                // method's own parameter list.
                JSONObject obj = DataSplice.updateChildSplice(name, nickName, sex, age, birthday, height,
                        weight, school, description,id, avatar);
                String str = HttpUtils.getDataForPost(Constants.HTTPURLV1, obj);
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
    //删除孩子
    public void deleteChildrenHttp(final Handler handler, final String id, final int what) {
        Future<?> future = MyApplication.executorService.submit(new Runnable() {
            @Override
            public void run() {
                // Only the child id is sent, and on success the Handler gets the raw reply under
                // what rather than a parsed entity.
                JSONObject jsonObject = DataSplice.deleteChildrenSplice(id);
                String str = HttpUtils.getDataForPost(Constants.HTTPURLV1, jsonObject);
                JSONObject jsonObject1 = Utils.string2JsonObject(str);
                if (jsonObject1 != null && jsonObject1.optInt("retcode") == 0){
                    handler.sendMessage(handler.obtainMessage(what, jsonObject1));
                } else {
                    ErrorCode.judge(handler, jsonObject1);
                }
            }
        });
        futureList.add(future);
    }
    //获取孩子成长数据
    public void getChildGrowth(final Handler handler, final int what, final String id){
        Future<?> future = MyApplication.executorService.submit(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = DataSplice.getChildrenData(id);
                String str = HttpUtils.getDataForPost(Constants.HTTPURLV1, jsonObject);
                JSONObject jsonObject1 = Utils.string2JsonObject(str);
                if (jsonObject1 != null && jsonObject1.optInt("retcode") == 0){
                    //返回接受成长数据
                    JSONArray jsonArray = jsonObject1.optJSONArray("retbody");
                    // Growth records reach the Handler as a List<ChildData> built from the retbody
                    // array.
                    List<ChildData> childData = DataResolve.resolveChildData(jsonArray);
                    handler.sendMessage(handler.obtainMessage(what, childData));
                } else {
                    ErrorCode.judge(handler, jsonObject1);
                }
            }
        });
        futureList.add(future);
    }
    //关闭线程
    public void stopRunnable() {
        // cancel(true) drops tasks that have not started and interrupts running ones; run() never
        // checks the interrupt flag, so whether an in-flight post stops early depends on
        // HttpUtils, and a task past that point can still send its message.
        for (int i = 0; i < futureList.size(); i++) {
            futureList.get(i).cancel(true);
        }
    }
}

/*
 * Submits activity and volunteer sign-ups and fetches the family's children and member lists on
 * MyApplication's shared executor. Each method builds its request with DataSplice, posts it to
 * Constants.HTTPURLV1 and parses the reply with Utils.string2JsonObject. On retcode 0 the two
 * sign-up calls pass the raw reply JSONObject to the Handler, while the two list calls resolve
 * retbody into Children or Member lists; anything else goes to ErrorCode.judge. Every Future is
 * stored in futureList so that stopRunnable can cancel the pending or running tasks of this
 * instance.
 */
package io.esse.yiweilai.thread;

import android.os.Handler;
import android.os.Message;

import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.constants.ErrorCode;
import io.esse.yiweilai.entity.Children;
import io.esse.yiweilai.entity.Member;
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
 * 报名
 */
public class SignUpThread {
    /**
     * Only appended to, one entry per request call; stopRunnable cancels every entry but leaves
     * them in the list.
     */
    public List<Future<?>> futureList = new ArrayList<>();

    //提交报名信息
    public void signUpActivityHttp(final Handler handle, final int what, final String activity_id, final String family_id, final String contact_name, final String contact_phone, final List<Children> list_children) {
        // list_children is captured by reference and read only when the task runs on the pool
        // thread, so changing that list after this call but before signUpSplice runs changes what
        // is sent.
        Future<?> future = MyApplication.executorService.submit(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = DataSplice.signUpSplice(activity_id, family_id, contact_name, contact_phone, list_children);
                String data = HttpUtils.getDataForPost(Constants.HTTPURLV1,jsonObject);
                JSONObject object = Utils.string2JsonObject(data);
                // A reply without retcode counts as success, since optInt defaults to 0; a null
                // parse result goes to the else branch.
                if (object!= null && object.optInt("retcode") == 0){
                    // The success message carries the whole reply object rather than a resolved
                    // list, so the Handler has to read retbody or other fields itself.
                    Message msg = handle.obtainMessage(what,object);
                    handle.sendMessage(msg);
                }else {
                    ErrorCode.judge(handle,object);
                }
            }
        });
        futureList.add(future);
    }

    //提交报名信息 志愿者
    public void signUpVolHttp(final Handler handle, final int what, final String activity_id, final String family_id, final String contact_name, final String contact_phone) {
        // Same flow as signUpActivityHttp without a children list, with the body built by
        // DataSplice.signUpVolSplice.
        Future<?> future = MyApplication.executorService.submit(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = DataSplice.signUpVolSplice(activity_id, family_id, contact_name, contact_phone);
                String data = HttpUtils.getDataForPost(Constants.HTTPURLV1,jsonObject);
                JSONObject object = Utils.string2JsonObject(data);
                if (object!= null && object.optInt("retcode") == 0){
                    Message msg = handle.obtainMessage(what,object);
                    handle.sendMessage(msg);
                }else {
                    ErrorCode.judge(handle,object);
                }
            }
        });
        futureList.add(future);
    }
    //获取子列表
    public void getChildrenHttp(final Handler handle, final int what) {
        // getChildrenHttp and getMemberHttp differ only in the key given to DataSplice.getMCAList
        // and the resolver used on retbody.
        Future<?> future = MyApplication.executorService.submit(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = DataSplice.getMCAList("family_child_list");
                String data = HttpUtils.getDataForPost(Constants.HTTPURLV1,jsonObject);
                JSONObject object = Utils.string2JsonObject(data);
                if (object!= null && object.optInt("retcode") == 0){
                    // optJSONArray yields null when retbody is missing or not an array, and that
                    // null is passed to the resolver as is.
                    JSONArray jsonArray =  object.optJSONArray("retbody");
                    List<Children> list = DataResolve.resolveChildrenList(jsonArray);
                    Message msg = handle.obtainMessage(what,list);
                    handle.sendMessage(msg);
                }else {
                    ErrorCode.judge(handle,object);
                }
            }
        });
        futureList.add(future);
    }
 //获取成员列表
 public void getMemberHttp(final Handler handle, final int what) {
     Future<?> future = MyApplication.executorService.submit(new Runnable() {
         @Override
         public void run() {
             JSONObject jsonObject = DataSplice.getMCAList("family_member_list");
             String data = HttpUtils.getDataForPost(Constants.HTTPURLV1,jsonObject);
             JSONObject object = Utils.string2JsonObject(data);
             if (object!= null && object.optInt("retcode") == 0){
                 JSONArray jsonArray =  object.optJSONArray("retbody");
                 List<Member> list = DataResolve.resolveMemberList(jsonArray);
                 Message msg = handle.obtainMessage(what,list);
                 handle.sendMessage(msg);
             }else {
                 ErrorCode.judge(handle,object);
             }
         }
     });
     futureList.add(future);
 }

    /**
     * cancel(true) stops queued tasks from running and interrupts running ones, but a message
     * already sent to the Handler still arrives.
     */
    public void stopRunnable(){
        for (int i=0;i<futureList.size();i++){
            futureList.get(i).cancel(true);
        }
    }

}

/*
 * Uploads images on the shared executor and reports to the Handler. One overload sends a single
 * caller-supplied content string, passing "avatar" to DataSplice.uploadImg, and posts the raw
 * reply JSONObject. The other converts each Bitmap to a base64 data URI and uploads them one at a
 * time with "comment", collecting the returned retbody strings. Failures go to ErrorCode.judge,
 * and every Future is kept in futureList for stopRunnable.
 */
package io.esse.yiweilai.thread;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.constants.ErrorCode;
import io.esse.yiweilai.httpUtils.HttpUtils;
import io.esse.yiweilai.myApplication.MyApplication;
import io.esse.yiweilai.utils.BitmapUtils;
import io.esse.yiweilai.utils.DataSplice;
import io.esse.yiweilai.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import org.json.JSONObject;

/**
 * 上传图片
 */
public class UploadThread {

    public List<Future<?>> futureList = new ArrayList<>();

    /**
     * content goes to DataSplice.uploadImg unchanged, unlike the Bitmap overload, which adds the
     * data URI prefix itself.
     */
    public void uploadImg(final Handler handle, final int what, final String resource,final String content) {
        Future<?> future = MyApplication.executorService.submit(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = DataSplice.uploadImg(resource,"avatar",content);
                String data = HttpUtils.getDataForPost(Constants.HTTPURLV1,jsonObject);
                JSONObject object = Utils.string2JsonObject(data);
                if (object!= null && object.optInt("retcode") == 0){  //request请求success 获取到数据
                    Message msg = handle.obtainMessage(what,object);
                    handle.sendMessage(msg);
                }else {
                    ErrorCode.judge(handle,object);
                }
            }
        });
        futureList.add(future);
    }
    /**
     * Runs every upload in order inside one task, so the URLs in msg.obj follow the order of list;
     * with three bitmaps where the second fails, the first is already stored, the third is never
     * sent and only the error reaches the Handler. An empty list posts an empty URL list without
     * making any request.
     */
    public void uploadImg(final Handler handle, final int what, final String resource,final List<Bitmap> list) {
        Future<?> future = MyApplication.executorService.submit(new Runnable() {
            @Override
            public void run() {
                List<String> urls = new ArrayList<>();
                for(Bitmap  bitmap : list){
                    String content = BitmapUtils.bitmap2base64(bitmap);
                    // Prefixing turns the base64 text into a data URI that declares image/jpeg.
                    content = "data:image/jpeg;base64,"+content;
                    JSONObject jsonObject = DataSplice.uploadImg(resource,"comment",content);
                    String data = HttpUtils.getDataForPost(Constants.HTTPURLV1,jsonObject);
                    JSONObject object = Utils.string2JsonObject(data);
                    if (object == null || object.optInt("retcode") != 0){
                        // 任一张上传失败则放弃整个上传
                        ErrorCode.judge(handle,object);
                        return;
                    }
                    // optString returns an empty string, not null, when retbody is missing, so
                    // such a reply still adds an entry.
                    urls.add(object.optString("retbody"));
                }
                Message msg = handle.obtainMessage(what,urls);
                handle.sendMessage(msg);
            }
        });
        futureList.add(future);
    }
    /**
     * The Bitmap loop never checks the interrupt flag, so an interrupt between images ends it only
     * if a blocking call inside it responds to interruption.
     */
    public void stopRunnable(){
        for (int i=0;i<futureList.size();i++){
            futureList.get(i).cancel(true);
        }
    }
}
